package com.lanvirio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdResponseHandlerTest {

    private static AdResponse parse(String xml) throws Exception {
        return new AdResponseXmlParser().parseXML("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml + "\n");
    }

    @Test
    public void imageAnswerGivesImageDimensionsClickAndExtras() throws Exception {
        AdResponse response = parse("<request result=\"OK\" responstype=\"image\">\n"
                + "<image_ad><type id=\"3\" name=\"gif\" extension=\"gif\" contenttype=\"image/gif\" animated=\"YES\" desc=\"d\"/>\n"
                + "  <dimensions width=\"300\" height=\"50\"/>\n  <url>http://ads/img.gif</url>\n"
                + "  <clickbehaviour type=\"httpclick\" url=\"http://ads/landing\"/></image_ad>\n"
                + "<ad_title>Title</ad_title>\n"
                + "<additional_text><position id=\"1\" name=\"below ad\"><text>Call now</text>"
                + "<clickbehaviour type=\"click2call\" phonenumber=\"555\"/></position></additional_text>\n"
                + "<customfields><field name=\"age\" type=\"list\"><value>18</value><value>30</value></field></customfields>\n"
                + "</request>");

        assertEquals("OK", response.getResult());
        assertEquals("image", response.getResponseType());
        assertEquals("http://ads/img.gif", response.getImageAd().getUrl());
        assertEquals(300, response.getImageAd().getDimension().getWidth());
        assertEquals(50, response.getImageAd().getDimension().getHeight());
        assertEquals("httpclick", response.getImageAd().getClickBehaviour().getType());
        assertEquals("http://ads/landing", response.getImageAd().getClickBehaviour().getProtocolWithUrl());
        assertEquals("Title", response.getAdTitle());
        assertEquals("tel:555", response.getPositionedTexts().get(0).getClickBehaviour().getProtocolWithUrl());
        assertEquals(1, response.getCustomFields().size());
        assertNull(response.getTextAd());
    }

    @Test
    public void textAnswerGivesTextAndPhoneNumber() throws Exception {
        AdResponse response = parse("<request result=\"OK\" responstype=\"text\"><text_ad><text>Storm alerts</text>"
                + "<clickbehaviour type=\"click2call\" phonenumber=\"5550100\"/></text_ad></request>");

        assertEquals("Storm alerts", response.getTextAd().getText());
        assertEquals("tel:5550100", response.getTextAd().getClickBehaviour().getProtocolWithUrl());
        assertNull(response.getImageAd());
    }

    @Test
    public void noAdAnswerGivesTrackingPixel() throws Exception {
        AdResponse response = parse("<request result=\"NOAD\"><url>http://ads/pixel.gif</url></request>");

        assertEquals("NOAD", response.getResult());
        assertEquals("http://ads/pixel.gif", response.getTransparentPixelAd().getPixelUrl());
        assertNull(response.getImageAd());
    }

    @Test
    public void brokenAnswersGiveError() throws Exception {
        assertEquals(AdResponse.RESULT_ERROR, parse("<request result=\"OK\"><image_ad>").getResult());
        assertEquals(AdResponse.RESULT_ERROR, parse("<request responstype=\"image\"/>").getResult());
        assertEquals(AdResponse.RESULT_ERROR, parse("<other/>").getResult());
    }
}
