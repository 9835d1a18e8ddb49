package com.lanvirio.sdk;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses the XML answer of MADS into an {@link AdResponse} with {@link AdResponseHandler}. An answer that can't be
 * parsed gives a response with result {@link AdResponse#RESULT_ERROR}.
 */
public class AdResponseXmlParser {

	/**
	 * Never returns null. A SAX, configuration or runtime failure, or a parse that built no
	 * response, gives a RESULT_ERROR response. Only the parse's IOException reaches the caller.
	 */
	public AdResponse parseXML(String xml) throws IOException {
		AdResponseHandler handler = new AdResponseHandler();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// the handler matches local names
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
		} catch (SAXException e) {
			return errorResponse(e);
		} catch (ParserConfigurationException e) {
			return errorResponse(e);
		} catch (RuntimeException e) {
			// missing or malformed attributes the handler needs
			return errorResponse(e);
		}
		AdResponse response = handler.getAdResponse();
		// A well-formed document that held no response counts as an error too; it is logged with
		// no exception.
		return response != null ? response : errorResponse(null);
	}

	private AdResponse errorResponse(Exception e) {
		Log.w(MadsAdManager.DEBUGTAG_MADS_ANDROID_SDK, "unparsable ad response", e);
		AdResponse response = new AdResponse();
		response.setResult(AdResponse.RESULT_ERROR);
		return response;
	}
}
