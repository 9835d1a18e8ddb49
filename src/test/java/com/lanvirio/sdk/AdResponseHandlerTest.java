/*
 * Tests, under Robolectric, three parts of the SDK: parsing XML ad answers into AdResponse
 * objects, fetching a URL with MadsHttpClient, and caching a location with LocationDetector. The
 * parser tests cover image, text and no-ad answers, plus broken input that is expected to give
 * RESULT_ERROR. The client test starts a real HTTP server on the loopback interface that answers
 * after a delay. The location test feeds a fix through the shadowed LocationManager and checks
 * that the detector caches it and stops listening.
 */
package com.lanvirio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdResponseHandlerTest {

    private static AdResponse parse(String xml) throws Exception {
        // Prepends the XML declaration and appends a newline, so each test passes only the request
        // element.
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
        // A click2call behaviour with phonenumber 555 is expected to come back as the URL
        // "tel:555".
        assertEquals("tel:555", response.getPositionedTexts().get(0).getClickBehaviour().getProtocolWithUrl());
        assertEquals(1, response.getCustomFields().size());
        // An image answer carries no text ad.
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
        // A NOAD answer carries only a tracking pixel URL, read here from the url element.
        AdResponse response = parse("<request result=\"NOAD\"><url>http://ads/pixel.gif</url></request>");

        assertEquals("NOAD", response.getResult());
        assertEquals("http://ads/pixel.gif", response.getTransparentPixelAd().getPixelUrl());
        assertNull(response.getImageAd());
    }

    @Test
    public void brokenAnswersGiveError() throws Exception {
        // The three cases are an unclosed image_ad element, a request with no result attribute,
        // and a root element other than request.
        assertEquals(AdResponse.RESULT_ERROR, parse("<request result=\"OK\"><image_ad>").getResult());
        assertEquals(AdResponse.RESULT_ERROR, parse("<request responstype=\"image\"/>").getResult());
        assertEquals(AdResponse.RESULT_ERROR, parse("<other/>").getResult());
    }

    @Test
    public void defaultClientWaitsItsSecondsForASlowServer() throws Exception {
        // a server that answers after 100 ms, well within the default timeout of 4 seconds
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The handler may only throw IOException, so an interrupted sleep is wrapped in one.
        slow.createContext("/", exchange -> {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // The body "ad" is sent without a trailing newline.
            StandInServer.respond(exchange, 200, "text/plain", "ad".getBytes(StandardCharsets.UTF_8));
        });
        slow.start();
        try {
            // Binding to port 0 lets the system choose a free port, which is read back from the
            // server's address.
            MadsHttpResponse response = new MadsHttpClient().getUrl("http://127.0.0.1:" + slow.getAddress().getPort() + "/", 0);
            assertEquals(200, response.getStatus());
            // The body had no newline, so the test expects the string form of the response to end
            // each line with one.
            assertEquals("ad\n", response.getResponseAsString());
        } finally {
            // Stopping with no delay in finally releases the port even when an assertion fails.
            slow.stop(0);
        }
    }

    @Test
    public void locationUpdatesEndOnceALocationIsCached() {
        Context context = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        LocationDetector detector = new LocationDetector();
        // Before any fix is simulated, the cache is expected to be empty.
        assertNull(detector.getLocationFromCache(context));

        // Empty Criteria with enabledOnly false lets getBestProvider return any provider name,
        // which only labels the fix.
        Location location = new Location(lm.getBestProvider(new Criteria(), false));
        location.setLatitude(40.75);
        location.setLongitude(-73.5);
        shadowOf(lm).simulateLocation(location);
        // Idling the main looper delivers the simulated fix to the listeners that run on it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        // The cached form joins latitude and longitude with a comma, so 40.75 and -73.5 give
        // "40.75,-73.5".
        assertEquals("40.75,-73.5", detector.getLocationFromCache(context));
    }
}
