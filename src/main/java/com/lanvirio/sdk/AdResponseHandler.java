/*
 * Builds an AdResponse from ad XML as the SAX parser reports elements. startElement creates the
 * objects and records in modus which part of the ad is being read. characters collects each
 * element's text. endElement stores that text in the object that modus selects. The request
 * element must come first, because every other branch dereferences adResponse. Likewise image_ad
 * must precede type and dimensions, position must precede its text and click behaviour, and field
 * must precede its values. getAdResponse returns null until a request element has been seen.
 */
package com.lanvirio.sdk;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AdResponseHandler extends DefaultHandler {
	
	//=========================================================================
	// Element and attributes
	//=========================================================================
	public static final String ATT_ID = "id";
	/**
	 * Same attribute name as ATT_ID: positions are identified by their id attribute.
	 */
	public static final String ATT_POSITIONID = "id";
	public static final String ATT_RESPONSETYPE = "responstype";
	public static final String ATT_TYPE = "type";
	public static final String ATT_NAME = "name";
	public static final String ATT_EXTENSION = "extension";
	public static final String ATT_CONTTENTTYPE = "contenttype";
	public static final String ATT_ANIMATED = "animated";
	public static final String ATT_DESCRIPTION = "desc";
	public static final String ATT_HEIGHT = "height";
	public static final String ATT_WIDTH = "width";
	public static final String ATT_URL = "url";
	public static final String ATT_PHONENUMBER = "phonenumber";
	public static final String ATT_RESULT = "result";
	public static final String EL_REQUEST = "request";
	public static final String EL_POSITION = "position";
	public static final String EL_FIELD = "field";
	public static final String EL_TYPE = "type";
	public static final String EL_IMAGE_AD = "image_ad";
	public static final String EL_TEXT_AD = "text_ad";
	public static final String EL_TEXT = "text";
	public static final String EL_ADDITIONALTEXT = "additional_text";
	public static final String EL_ADTITLE = "ad_title";
	public static final String EL_DIMENSIONS = "dimensions";
	public static final String EL_CLICKBEHAVIOUR = "clickbehaviour";
	public static final String EL_URL = "url";
	public static final String EL_CUSTOMFIELDS = "customfields";
	public static final String EL_VALUE = "value";
	/**
	 * Only this exact result value switches to no-ad mode. Any other value, including
	 * AdResponse.RESULT_NOXML_ADS, reads the response type instead.
	 */
	public static final String RESULT_NOAD = "NOAD";
	
	/**
	 * modus is set only when a request with result NOAD, image_ad, text_ad or additional_text
	 * starts, and nothing resets it. It therefore persists across later elements until the next of
	 * these.
	 */
	public static final int MODUS_IMAGEAD = 1;
	public static final int MODUS_ADDITIONALTEXT = 2;
	public static final int MODUS_TEXT_AD = 3;
	public static final int MODUS_NO_AD = 4;
	
	private AdResponse adResponse;
	
	//=========================================================================
    // Other members
    //=========================================================================
    private StringBuffer currentElementContent = new StringBuffer();
    private CustomField currentCustomField;
    private PositionedText currentPositionedText;
    /**
     * Starts at 0, which matches none of the modes, so click behaviour and text are ignored until
     * a mode is set.
     */
    private int modus;
    
    public AdResponseHandler() {
		
	}
    //=========================================================================
    // Class methods
    //=========================================================================

	public AdResponse getAdResponse() {
		return adResponse;
	}
	
    //=========================================================================
    // ContentHandler methods
    //=========================================================================
	
    public void startElement(String namespaceURI, String localName,
            String qName, Attributes atts) throws SAXException 
    {
    	// A fresh buffer at every start tag means endElement sees only the text read since the
    	// most recent start tag.
    	currentElementContent = new StringBuffer();
    	if (localName.equals(EL_REQUEST)) {
    		adResponse = new AdResponse();
    		adResponse.setResult(atts.getValue(ATT_RESULT));
    		// A request without a result attribute leaves getResult null, and equals then throws
    		// NullPointerException, ending the parse.
    		if (adResponse.getResult().equals(RESULT_NOAD)) {
    			modus = MODUS_NO_AD;
    			adResponse.setTransparentPixelAd(new TransparentPixelAd());
    		} else {
    			adResponse.setResponseType(atts.getValue(ATT_RESPONSETYPE));
    		}
    	} else if (localName.equals(EL_IMAGE_AD)) {
    		adResponse.setImageAd(new ImageAd());
    		modus=MODUS_IMAGEAD;
    	} else if (localName.equals(EL_TEXT_AD)) {
    		adResponse.setTextAd(new TextAd());
    		modus=MODUS_TEXT_AD;
    	} else if (localName.equals(EL_TYPE)) {
    		// Fills the image ad's type info, so image_ad must have started. A non-numeric id
    		// throws NumberFormatException, and a missing animated attribute throws on
    		// toLowerCase.
    		String idAdString = atts.getValue(ATT_ID);
    		
    		adResponse.getImageAd().getImageTypeInfo().setImageTypeId(Integer.parseInt(idAdString));
    		adResponse.getImageAd().getImageTypeInfo().setName(atts.getValue(ATT_NAME));
    		adResponse.getImageAd().getImageTypeInfo().setExtension(atts.getValue(ATT_EXTENSION));
    		adResponse.getImageAd().getImageTypeInfo().setContentType(atts.getValue(ATT_CONTTENTTYPE));
    		boolean animated = false;
    		String animatedAttribute = atts.getValue(ATT_ANIMATED).toLowerCase();
    		// The check ignores case: "YES" lowers to "yes" and gives true, while "1" or "no" give
    		// false.
    		if(animatedAttribute.equals("yes") || animatedAttribute.equals("true")) {
    			animated= true;
    		}
    		adResponse.getImageAd().getImageTypeInfo().setAnimated(animated);
    		adResponse.getImageAd().getImageTypeInfo().setDescription(atts.getValue(ATT_DESCRIPTION));
    		
    	} else if (localName.equals(EL_DIMENSIONS)) {
    		String widthAsString = atts.getValue(ATT_WIDTH);
    		String heightAsString = atts.getValue(ATT_HEIGHT);
    		// For width="320" and height="50" the image ad gets Dimension(320, 50); both
    		// attributes must be integers.
    		int width = Integer.parseInt(widthAsString);
    		int height = Integer.parseInt(heightAsString);
    		adResponse.getImageAd().setDimension(new Dimension(width, height));
    		
    	} else if (localName.equals(EL_CLICKBEHAVIOUR)) {
    		// The type and url attributes are read through the element-name constants, which hold
    		// the same strings as ATT_TYPE and ATT_URL. A "click2call" type takes its target from
    		// the phonenumber attribute instead of url.
    		if(modus == MODUS_IMAGEAD) {
	    		adResponse.getImageAd().getClickBehaviour().setType(atts.getValue(EL_TYPE));
	    		if(adResponse.getImageAd().getClickBehaviour().getType().equals("click2call")) {
	    			adResponse.getImageAd().getClickBehaviour().setUrl(atts.getValue(ATT_PHONENUMBER));
	    		} else {
	    			adResponse.getImageAd().getClickBehaviour().setUrl(atts.getValue(EL_URL));
	    		}
    		} else if (modus == MODUS_ADDITIONALTEXT) {
    			currentPositionedText.getClickBehaviour().setType(atts.getValue(EL_TYPE));
	    		// Written constant-first, so a missing type falls to the url branch here, while
	    		// the image and text branches throw on a null type.
	    		if("click2call".equals(currentPositionedText.getClickBehaviour().getType())) {
	    			currentPositionedText.getClickBehaviour().setUrl(atts.getValue(ATT_PHONENUMBER));
	    		} else {
	    			currentPositionedText.getClickBehaviour().setUrl(atts.getValue(EL_URL));
	    		}
    		} else if (modus == MODUS_TEXT_AD) {
    			adResponse.getTextAd().getClickBehaviour().setType(atts.getValue(EL_TYPE));
	    		if(adResponse.getTextAd().getClickBehaviour().getType().equals("click2call")) {
	    			adResponse.getTextAd().getClickBehaviour().setUrl(atts.getValue(ATT_PHONENUMBER));
	    		} else {
	    			adResponse.getTextAd().getClickBehaviour().setUrl(atts.getValue(EL_URL));
	    		}
    		}
    		
    	} else if (localName.equals(EL_ADDITIONALTEXT)) {
    		// Only switches mode; each position inside gathers its own text and click behaviour.
    		modus = MODUS_ADDITIONALTEXT;
    		
    	} else if (localName.equals(EL_POSITION)) {
    		// Starts a positioned text that later text and clickbehaviour elements fill and the
    		// position end tag adds to the response.
    		currentPositionedText = new PositionedText();
    		String pidAsString = atts.getValue(ATT_POSITIONID);
    		currentPositionedText.setPid(Integer.parseInt(pidAsString));
    		currentPositionedText.setName(atts.getValue(ATT_NAME));
    	} else if (localName.equals(EL_FIELD)) {
    		currentCustomField = new CustomField();
    		currentCustomField.setName(atts.getValue(ATT_NAME));
    		currentCustomField.setType(atts.getValue(ATT_TYPE));
    	} 
    }

    /**
     * Consumes the collected text for the element just closed. Most branches then set the buffer
     * to null, so characters starts a new one for any later text.
     */
    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException 
    {
    	// With no text inside the url element the buffer is still the empty one from startElement,
    	// so the URL becomes "".
    	if (localName.equals(EL_URL) && modus == MODUS_IMAGEAD) {
    			adResponse.getImageAd().setUrl(currentElementContent.toString());
    			currentPositionedText = null;
    	} else if(localName.equals(EL_URL) && modus == MODUS_NO_AD ) {
    		adResponse.getTransparentPixelAd().setPixelUrl(currentElementContent.toString());
    		currentElementContent = null;
    	} else if (localName.equals(EL_ADTITLE)) {
    		adResponse.setAdTitle(currentElementContent.toString());
    		currentElementContent = null;
    	} else if (localName.equals(EL_POSITION)) {
    			adResponse.addPositionedText(currentPositionedText);
    			currentPositionedText = null;
    	} else if (localName.equals(EL_TEXT)) {
    		// Text goes to the current positioned text or to the text ad depending on modus; in
    		// any other mode it is dropped.
    		if (modus == MODUS_ADDITIONALTEXT) {
    			currentPositionedText.setText(currentElementContent.toString());
        		currentElementContent = null;
    		}
    		
    		if (modus == MODUS_TEXT_AD) {
    			adResponse.getTextAd().setText(currentElementContent.toString());
    			currentElementContent = null;
    		}
    		    		
    	} else if (localName.equals(EL_FIELD)) {
    		// A field holding only text gets it as its value, and an empty field gets "". When
    		// value children have run, their end tags nulled the buffer, so the value stays unset
    		// unless text follows the last value.
    		if (currentElementContent != null) {
    			currentCustomField.setValue(currentElementContent.toString());
    			currentElementContent  = null;
    		}
    		adResponse.addCustomField(currentCustomField);
    	} else if (localName.equals(EL_VALUE)) {
    		// Each value element appends one entry to the field currently open.
    		currentCustomField.addValue(currentElementContent.toString());
    		currentElementContent  = null;
    	}
    } 
    
    
    /**
     * SAX may deliver one text in several chunks, so chunks are appended. Any chunk that is only
     * whitespace is skipped, even between words: chunks "Buy", " ", "now" collect as "Buynow".
     */
    public void characters(char[] ch,int start,int length) {
    	
        String content = new String(ch, start, length);

        if (!content.trim().equals("")) {    
            if (currentElementContent == null) {
                currentElementContent = new StringBuffer(content);
            }
            else {
                currentElementContent.append(content);
            }
        }
    }
    
}
