package com.belronor.android.weather;

import android.util.Xml;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * Host gap, not an app class: Robolectric lacks Android's native Expat behind {@link Xml#parse}, so this shadow
 * parses with the JDK's namespace-aware SAX parser. Named in robolectric.properties.
 */
@Implements(Xml.class)
public class ShadowXml {

    @Implementation
    protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler contentHandler)
            throws IOException, SAXException {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Namespace-aware, so the handler receives namespace URIs and local names.
            factory.setNamespaceAware(true);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setContentHandler(contentHandler);
            InputSource source = new InputSource(in);
            // Enum names become charset names, e.g. UTF_8 becomes "UTF-8" and ISO_8859_1 becomes
            // "ISO-8859-1". A set encoding takes precedence over the document's declaration.
            source.setEncoding(encoding.name().replace('_', '-'));
            reader.parse(source);
        } catch (ParserConfigurationException e) {
            // A parser configuration failure is wrapped, so the method throws only what Xml.parse
            // declares.
            throw new SAXException(e);
        }
    }
}
