/*
 * Reads an XML configuration document whose root is Configuration and writes each value it finds
 * into the AppSettings instance given to the constructor. The constructor builds an android.sax
 * element tree once. Each init method registers start and end listeners on one section's path.
 * parseConfigFile then streams a UTF-8 document through that tree, so listeners fire in document
 * order as elements open and close. Compound sections create a settings object in a holder when
 * their element starts, let child listeners fill it, and hand it to AppSettings or to the
 * enclosing object when the element ends.
 */
package com.belronor.android.weather.utils.settings;

import android.sax.Element;
import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.sax.TextElementListener;
import android.util.Xml;

import com.belronor.android.framework.settings.Advertising;
import com.belronor.android.framework.settings.ConfigParameters;
import com.belronor.android.framework.settings.GeoOverlay;
import com.belronor.android.framework.settings.GeoOverlayFilter;
import com.belronor.android.framework.settings.GeoOverlays;
import com.belronor.android.framework.settings.Layer;
import com.belronor.android.framework.settings.LayerTransparency;
import com.belronor.android.framework.settings.LoopingRestrictions;
import com.belronor.android.framework.settings.MRSSVideoSettings;
import com.belronor.android.framework.settings.OverlayCategory;
import com.belronor.android.framework.settings.Polling;
import com.belronor.android.framework.settings.RasterLayers;
import com.belronor.android.framework.settings.SponsorImageConfig;
import com.belronor.android.framework.settings.Tab;
import com.belronor.android.framework.settings.Tabs;
import com.belronor.android.framework.settings.UGCSettings;
import com.belronor.android.framework.settings.helpers.AdvertisingType;
import com.belronor.android.framework.settings.helpers.AnalyticsSettings;
import com.belronor.android.framework.settings.helpers.AnalyticsType;
import com.belronor.android.framework.settings.helpers.PollingUnit;
import com.belronor.android.framework.settings.helpers.SpeedUnit;
import com.belronor.android.framework.settings.helpers.TemperatureUnit;
import com.belronor.android.framework.settings.helpers.TransparencyUnit;
import com.belronor.android.framework.ui.utils.ResourceUtils;
import com.belronor.android.framework.wxdata.geodata.helpers.GeoDataType;
import com.belronor.android.framework.wxdata.utils.ParserUtils;
import com.belronor.android.framework.wxdata.utils.Statics;
import com.belronor.android.weather.utils.TypedWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Each instance owns one listener tree and the holders its listeners share, so one instance
 * processes one stream at a time. Calling parseConfigFile again applies the next document over the
 * same AppSettings, and sections absent from it keep their earlier values.
 */
public class AppConfigParser {
    private static final String E_CONFIGURATION = "Configuration";

    private static final String E_TOKEN_SERVICE = "TokenService";
    private static final String E_SHARED_KEY = "SharedKey";
    private static final String E_MEMBER_ID = "MemberID";

    private static final String E_TABS = "Tabs";
    private static final String E_TAB = "Tab";
    private static final String E_TAB_ID = "TabID";
    private static final String E_NAME = "Name";
    private static final String E_TITLE = "Title";
    private static final String E_PARAMETER = "Parameter";
    private static final String E_PARAMETERS = "Parameters";
    private static final String A_NAME = "name";
    /**
     * Passed to the Tabs constructor each time a Tabs element starts; nothing else here uses it.
     */
    private static final int INITIAL_TABS_CAPACITY = 6;
    private static final String E_XML_SERVICE = "XMLService";
    private static final String E_SERVICE_ID = "ServiceID";
    private static final String E_USE_SHORT_PHRASE = "UseShortPhrase";
    private static final String E_TEMPERATURE_UNIT = "TemperatureUnit";
    private static final String E_WIND_UNIT = "WindUnit";
    private static final String E_DISPLAY_ADVERTISING = "DisplayAdvertising";
    private static final String E_CLIENT_ADVERTISING_ID = "ClientAdvertisingID";
    private static final String E_WSI_ADVERTISING_ID = "WSIAdvertisingID";
    private static final String E_AD = "Ad";
    private static final String E_TYPE = "Type";
    private static final String E_ID = "ID";
    private static final String E_FLURRY_API_KEY = "FlurryAPIKey";
    private static final String E_ANALYTICS = "Analytics";
    private static final String A_TYPE = "type";
    private static final String PARAM_KEY = "key";
    /**
     * The M/d pattern has no year field, so a value such as 6/15 parsed with it falls in 1970 by
     * SimpleDateFormat's defaults, and fixYear then moves it into the current year. It is static,
     * so every parser instance shares this one formatter.
     */
    static final DateFormat CONSTRAINT_DATE_FORMAT = new SimpleDateFormat("M/d", Statics.SERVICE_LOCALE);
    private static final String E_OVERRIDE_CONFIG_URL = "OverrideConfigURL";
    private static final String E_SERVICES_URL = "ServicesURL";
    private static final String E_LAYER_TILES_URL = "LayerTilesURL";
    private static final String E_BUMP_MAPPING = "BumpMapping";
    private static final String E_WARNING_TEXT = "WarningText";
    private static final String E_LOGO_NAME = "LogoName";
    private static final String E_LEGEND_FILE_NAME = "LegendFileName";
    private static final String E_UNIT_DEPENDENT = "UnitDependent";
    private static final String E_SHOW_LEGEND = "ShowLegend";
    private static final String E_SHOW_LOOP = "ShowLoop";
    private static final String E_POLLING = "Polling";
    private static final String E_URL = "Url";
    private static final String E_LESS_OR_EQUAL = "LessOrEqual";
    private static final String E_HEIGHT = "Height";
    private static final String E_SINCE_DAY = "SinceDay";
    private static final String E_UP_TO_DAY = "UpToDay";
    private static final String E_VALID_DATE = "ValidDate";
    private static final String E_EXCLUDE_OPTIONS = "ExcludeOptions";
    private static final String E_TURNED_ON_BY_DEFAULT = "TurnOnByDefault";
    private static final String E_DECLUTTERING = "Decluttering";
    private static final String E_OVERLAY_ID = "OverlayID";
    private static final String E_OVERLAY = "Overlay";
    private static final String E_OVERLAYS = "Overlays";
    private static final String A_UNITS = "units";
    private static final String E_CATEGORY = "Category";
    private static final String E_CATEGORIES = "Categories";
    private static final String E_FEATURE_ID = "FeatureID";
    private static final String E_RASTER_LAYERS = "RasterLayers";
    private static final String E_LAYER = "Layer";
    private static final String E_TRANSPARENCY = "Transparency";
    private static final String A_LOCALE = "locale";
    private static final String E_PATH_TO_SEND_MEDIA_DATA = "PathToSendMediaData";
    private static final String E_FILE_SIZE_LIMIT = "FileSizeLimit";
    private static final String E_TERMS_OF_SERVICE = "TermsOfService";
    private static final String E_MSG = "MSG";
    private static final String E_SPONSOR_IMAGE = "sponsorImage";
    private static final String A_POLLING_INTERVAL = "pollingInterval";
    private static final String A_DISPLAY_TIME = "displayTime";
    /**
     * Passed as the fallback to ParserUtils.intValue when reading the displayTime attribute, and
     * restored after each sponsorImage element ends.
     */
    private static final int DEFAULT_SPONSOR_IMAGE_DISPLAY_TIME = 2;
    /**
     * 12 * 60 gives 720. It is the fallback passed when reading pollingInterval, and the value
     * restored after each sponsorImage element ends.
     */
    private static final int DEFAULT_SPONSOR_IMAGE_POLLING_INTERVAL = 12 * 60;
    private static final String E_LOOPING_RESTRICTIONS = "LoopingRestrictions";
    private static final String E_CELL = "CELL";
    private static final String E_WIFI = "WIFI";
    private static final String E_UGC_SETTINGS = "UGCSettings";
    private static final String E_POST_KEY_MAPPING = "POSTKeyMapping";
    private static final String E_POST_DEFAULT_VALUES = "POSTDefaultValues";
    private static final String E_VIDEO_URL = "URL";
    private static final String E_VIDEO_TYPE = "type";
    private static final String E_BRIGHTCOVE = "Brightcove";
    private static final String E_BRIGHTCOVE_TOKEN = "token";
    private static final String E_MRSS = "MRSS";
    private static final String E_VIDEOS = "Videos";
    /**
     * Root of the tree that initParser builds once; its content handler is what Xml.parse drives
     * in parseConfigFile.
     */
    private RootElement root;
    /**
     * Target of every listener. The parser only writes to it through setters and never reads from
     * it. It is protected, so a subclass can reach the same instance.
     */
    protected AppSettings appSettings;

    /**
     * The whole listener tree exists before the constructor returns, so parseConfigFile can be
     * called right away.
     */
    public AppConfigParser(AppSettings appSettings) {
        this.appSettings = appSettings;
        initParser();
    }

    /**
     * Listeners write to appSettings as elements close. If an IOException or SAXException
     * interrupts the parse, settings written before the failure stay applied, and a section that
     * was still open keeps the null its start listener stored.
     */
    public void parseConfigFile(final InputStream stream) throws IOException,
            SAXException {
        Xml.parse(stream, Xml.Encoding.UTF_8, root.getContentHandler());
    }

    /**
     * Each init call attaches listeners to its own child path of the root, so the order of these
     * calls does not change parsing. Only the document's element order decides which listener
     * fires last, for example whether Analytics or FlurryAPIKey sets the analytics settings.
     */
    private void initParser() {
        root = new RootElement(E_CONFIGURATION);
        initTokenService(root);

        initXMLService(root);
        initTabs(root);
        initUnits(root);
        initAdvertising(root);
        initSponsorImage(root);
        initUrls(root);
        initOverrideConfigMessage(root);
        initAnalytics(root);
        initLoopingRestrictions(root);
        initRaserLayers(root);
        initOverlays(root);
        initVideo(root);
        initUGC(root);
    }

    /**
     * Handles a MSG element directly under the root. Its start clears the update message, so the
     * message is null until the element closes and its text is stored.
     */
    private void initOverrideConfigMessage(Element parent) {
        final Element msg = parent.getChild(E_MSG);
        msg.setTextElementListener(new TextElementListener() {

            @Override
            public void start(Attributes attributes) {
                appSettings.setOverrideConfigUpdateMessage(null);
            }

            @Override
            public void end(String body) {
                appSettings.setOverrideConfigUpdateMessage(body);
            }
        });
    }

    /**
     * The attributes arrive only in the start callback, so they are kept in listener fields until
     * end, where the element text becomes the third SponsorImageConfig argument. Example: a
     * sponsorImage with displayTime="5" and no pollingInterval gives intValue("5", 2) and
     * intValue(null, 720), because getValue returns null for a missing attribute.
     */
    private void initSponsorImage(Element parent) {
        final Element sponsorImage = parent.getChild(E_SPONSOR_IMAGE);
        sponsorImage.setTextElementListener(new TextElementListener() {
            private int pollingInterval;
            private int displayTime;

            @Override
            public void start(Attributes attributes) {
                appSettings.setSponsorImageConfig(null);

                displayTime = ParserUtils.intValue(attributes.getValue("", A_DISPLAY_TIME),
                    DEFAULT_SPONSOR_IMAGE_DISPLAY_TIME);
                pollingInterval = ParserUtils.intValue(attributes.getValue("", A_POLLING_INTERVAL),
                    DEFAULT_SPONSOR_IMAGE_POLLING_INTERVAL);
            }

            @Override
            public void end(String body) {
                appSettings.setSponsorImageConfig(new SponsorImageConfig(displayTime,
                    pollingInterval, body));

                // clear for further usage
                pollingInterval = DEFAULT_SPONSOR_IMAGE_POLLING_INTERVAL;
                displayTime = DEFAULT_SPONSOR_IMAGE_DISPLAY_TIME;
            }
        });
    }

    /**
     * Start stores null in appSettings and creates a UGCSettings object. The listeners here and in
     * initPostKeyMapping and initDefaultValues fill that object through the shared holder, and end
     * publishes it. Child listeners dereference w.v, which is set only between start and end.
     * android.sax fires them only for children of this path, so the object exists whenever they
     * run.
     */
    private void initUGC(Element parent) {
        final Element ugcSettings = parent.getChild(E_UGC_SETTINGS);
        final TypedWrapper<UGCSettings> w = new TypedWrapper<UGCSettings>();

        ugcSettings.setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attributes) {
                appSettings.setUgcSettings(null);
                w.v = new UGCSettings();
            }

            @Override
            public void end() {
                appSettings.setUgcSettings(w.v);
                w.v = null;
            }
        });

        ugcSettings.getChild(E_PATH_TO_SEND_MEDIA_DATA).setEndTextElementListener(
            new EndTextElementListener() {
                @Override
                public void end(String body) {
                    w.v.setUploadUrl(body);
                }
            });

        ugcSettings.getChild(E_TERMS_OF_SERVICE).setEndTextElementListener(
            new EndTextElementListener() {
                @Override
                public void end(String body) {
                    w.v.setTermsOfServiceFileName(body);
                }
            });

        ugcSettings.getChild(E_FILE_SIZE_LIMIT).setEndTextElementListener(
            new EndTextElementListener() {
                @Override
                public void end(String body) {
                    // The FileSizeLimit text is converted with 0 passed as the fallback argument.
                    w.v.setFileSizeLimit(ParserUtils.intValue(body, 0));
                }
            });

        initPostKeyMapping(ugcSettings, w);
        initDefaultValues(ugcSettings, w);
    }

    /**
     * Each Parameter under POSTDefaultValues adds one entry: the name attribute captured at start,
     * paired with the element text at end. A Parameter without a name attribute passes null as the
     * name.
     */
    private void initDefaultValues(Element ugcSettings,
                                   final TypedWrapper<UGCSettings> w) {
        Element defaultValues = ugcSettings.getChild(E_POST_DEFAULT_VALUES);
        defaultValues.getChild(E_PARAMETER).setTextElementListener(new TextElementListener() {

            private String name;

            @Override
            public void start(Attributes attributes) {
                name = attributes.getValue("", A_NAME);
            }

            @Override
            public void end(String body) {
                w.v.addPostDefaultValues(name, body);
                name = null;
            }
        });
    }

    /**
     * Each Parameter under POSTKeyMapping becomes a PostFormField holding the element text and the
     * type parsed from its type attribute, stored under its name attribute. Example: Parameter
     * name="title" type="x" with text caption leads to addPostKeyMapping("title", new
     * PostFormField("caption", getTypeFromString("x"))).
     */
    private void initPostKeyMapping(Element ugcSettings,
                                    final TypedWrapper<UGCSettings> w) {
        Element keyMapping = ugcSettings.getChild(E_POST_KEY_MAPPING);
        keyMapping.getChild(E_PARAMETER).setTextElementListener(new TextElementListener() {

            private UGCSettings.PostFormField.Type type;

            private String name;

            @Override
            public void start(Attributes attributes) {
                name = attributes.getValue("", A_NAME);
                type = UGCSettings.PostFormField.Type.getTypeFromString(attributes.getValue("", A_TYPE));
            }

            @Override
            public void end(String body) {
                w.v.addPostKeyMapping(name, new UGCSettings.PostFormField(body, type));
                name = null;
                type = null;
            }
        });
    }

    /**
     * Only the MRSS element nested in Videos is read. The holder follows the same cycle as in
     * initUGC: create on start, publish on end. Child names are matched exactly, so a lowercase
     * type element sets the video type, and Brightcove contributes only the text of its token
     * child.
     */
    private void initVideo(Element parent) {
        Element mrss = parent.getChild(E_VIDEOS).getChild(E_MRSS);
        final TypedWrapper<MRSSVideoSettings> w = new TypedWrapper<MRSSVideoSettings>();

        mrss.setElementListener(new ElementListener() {

            @Override
            public void start(Attributes attributes) {
                appSettings.setMrssVideo(null);
                w.v = new MRSSVideoSettings();
            }

            @Override
            public void end() {
                appSettings.setMrssVideo(w.v);
                w.v = null;
            }
        });

        mrss.getChild(E_VIDEO_URL).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                w.v.setUrl(body);
            }
        });

        mrss.getChild(E_VIDEO_TYPE).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                w.v.setVideoType(body);
            }
        });

        // The units attribute, read at start, picks the PollingUnit, and the element text gives
        // the amount. Example: units="u" with text 30 gives new Polling(getUnitFromString("u"),
        // intValue("30", 0)).
        mrss.getChild(E_POLLING).setTextElementListener(new TextElementListener() {
            private PollingUnit unit;

            @Override
            public void start(Attributes attributes) {
                unit = PollingUnit.getUnitFromString(attributes.getValue("", A_UNITS));
            }

            @Override
            public void end(String body) {
                w.v.setPolling(new Polling(unit, ParserUtils.intValue(body, 0)));
                unit = null;
            }
        });

        mrss.getChild(E_BRIGHTCOVE).getChild(E_BRIGHTCOVE_TOKEN)
            .setEndTextElementListener(new EndTextElementListener() {

                @Override
                public void end(String body) {
                    w.v.setBrightcoveToken(body);
                }
            });
    }

    /**
     * The whole GeoOverlays collection replaces the stored overlays only when Overlays ends. Until
     * then appSettings holds null, which start set.
     */
    private void initOverlays(Element parent) {
        Element overlays = parent.getChild(E_OVERLAYS);
        final TypedWrapper<GeoOverlays> w = new TypedWrapper<GeoOverlays>();
        overlays.setElementListener(new ElementListener() {

            @Override
            public void start(Attributes attributes) {
                appSettings.setOverlays(null);
                w.v = new GeoOverlays();
            }

            @Override
            public void end() {
                appSettings.setOverlays(w.v);
                w.v = null;
            }
        });

        // One wrapper is reused for every Overlay. start replaces it and end adds it to the
        // overlays, keyed by its type, in document order.
        Element currentOverlay = overlays.getChild(E_OVERLAY);
        final TypedWrapper<GeoOverlay> currentOverlayWrapper = new TypedWrapper<GeoOverlay>();
        currentOverlay.setElementListener(new ElementListener() {

            @Override
            public void start(Attributes attributes) {
                currentOverlayWrapper.v = new GeoOverlay();
            }

            @Override
            public void end() {
                w.v.add(currentOverlayWrapper.v);
                currentOverlayWrapper.v = null;
            }
        });

        // Per-overlay field listeners go on the same Overlay element whose start and end are
        // registered just above, and they share its holder.
        initOverlay(currentOverlay, currentOverlayWrapper);
    }

    /**
     * Every listener here writes into w.v, which holds only the overlay currently open. The
     * OverlayID text is turned into an int, with 0 as the fallback argument, and that id is then
     * mapped to a GeoDataType.
     */
    private void initOverlay(Element overlay, final TypedWrapper<GeoOverlay> w) {
        overlay.getChild(E_OVERLAY_ID).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                w.v.setType(GeoDataType.getGeoDataTypeForId(ParserUtils.intValue(body, 0)));
            }
        });

        overlay.getChild(E_NAME).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                w.v.setName(body);
            }
        });

        // The units attribute is captured at start and cleared after use. The amount comes from
        // the element text.
        overlay.getChild(E_POLLING).setTextElementListener(new TextElementListener() {
            private PollingUnit unit;

            @Override
            public void start(Attributes attributes) {
                unit = PollingUnit.getUnitFromString(attributes.getValue("", A_UNITS));
            }

            @Override
            public void end(String body) {
                w.v.setPolling(new Polling(unit, ParserUtils.intValue(body, 0)));
                unit = null;
            }
        });

        overlay.getChild(E_DECLUTTERING).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                w.v.setUseDecluttering(ParserUtils.booleanValue(body));
            }
        });

        overlay.getChild(E_TURNED_ON_BY_DEFAULT).setEndTextElementListener(
            new EndTextElementListener() {
                @Override
                public void end(String body) {
                    w.v.setOnByDefault(ParserUtils.booleanValue(body));
                }
            });

        // Categories and ExcludeOptions hang off the same Overlay element and reuse its holder, so
        // their results land on the overlay that encloses them.
        initOverlayCategories(overlay, w);
        initOverlayFilter(overlay, w);
    }

    /**
     * An ExcludeOptions element yields one GeoOverlayFilter, which is attached to the enclosing
     * overlay when the element ends. Date bounds come only from ValidDate/SinceDay and
     * ValidDate/UpToDay, and the height bound only from Height/LessOrEqual.
     */
    private void initOverlayFilter(Element currentOverlay,
                                   final TypedWrapper<GeoOverlay> w) {
        Element excludeOptions = currentOverlay.getChild(E_EXCLUDE_OPTIONS);

        final TypedWrapper<GeoOverlayFilter> filterWrapper = new TypedWrapper<GeoOverlayFilter>();
        excludeOptions.setElementListener(new ElementListener() {

            @Override
            public void start(Attributes attributes) {
                filterWrapper.v = new GeoOverlayFilter();
            }

            @Override
            public void end() {
                w.v.setFilter(filterWrapper.v);
                filterWrapper.v = null;
            }
        });

        Element validDate = excludeOptions.getChild(E_VALID_DATE);
        validDate.getChild(E_SINCE_DAY).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // Example: a SinceDay of 11/1 parses to November 1 of 1970 under the yearless
                // pattern, and fixYear turns it into November 1 of the current year.
                Date since = fixYear(ParserUtils.dateValue(body, CONSTRAINT_DATE_FORMAT));
                filterWrapper.v.setSince(since);
            }
        });

        validDate.getChild(E_UP_TO_DAY).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // Same conversion as for SinceDay. Each bound gets the current year on its own,
                // independently of the other bound.
                Date upto = fixYear(ParserUtils.dateValue(body, CONSTRAINT_DATE_FORMAT));
                filterWrapper.v.setUpto(upto);
            }
        });

        excludeOptions.getChild(E_HEIGHT).getChild(E_LESS_OR_EQUAL)
            .setEndTextElementListener(new EndTextElementListener() {

                @Override
                public void end(String body) {
                    filterWrapper.v.setHeight(ParserUtils.intValue(body, 0));
                }
            });
    }

    /**
     * Keeps the month, day and time of day of the given date and replaces only its year with the
     * year of the current moment; both calendars use the default time zone. Example: 15 June 1970
     * becomes 15 June of the year in which the parse runs.
     */
    private Date fixYear(Date date) {
        Calendar calDate = Calendar.getInstance();
        calDate.setTime(date);
        // use current year by default
        Calendar calCur = Calendar.getInstance();
        calDate.set(Calendar.YEAR, calCur.get(Calendar.YEAR));
        return calDate.getTime();
    }

    /**
     * When a Categories element opens, the overlay's categories are cleared and the synthetic none
     * category is added first. Category children are then appended after it in document order. An
     * overlay with no Categories element never goes through this reset.
     */
    private void initOverlayCategories(Element currentOverlay,
                                       final TypedWrapper<GeoOverlay> w) {
        Element categories = currentOverlay.getChild(E_CATEGORIES);
        categories.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attributes) {
                w.v.clearCategories();
                w.v.addDefaultNoneCategory(); // every overlay layer contains
                // synth none category
            }
        });

        final TypedWrapper<OverlayCategory> cat = new TypedWrapper<OverlayCategory>();
        Element category = categories.getChild(E_CATEGORY);
        category.setElementListener(new ElementListener() {

            @Override
            public void start(Attributes attributes) {
                cat.v = new OverlayCategory();
            }

            @Override
            public void end() {
                w.v.addCategory(cat.v);
                cat.v = null;
            }
        });

        // Category fields are assigned directly on the OverlayCategory in cat, which exists only
        // between the start and end of its Category element.
        category.getChild(E_NAME).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                cat.v.name = body;
            }
        });

        category.getChild(E_FEATURE_ID).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                cat.v.featureId = body;
            }
        });

        category.getChild(E_TURNED_ON_BY_DEFAULT).setEndTextElementListener(
            new EndTextElementListener() {
                @Override
                public void end(String body) {
                    cat.v.onByDefault = ParserUtils.booleanValue(body);
                }
            });
    }

    /**
     * Creates one RasterLayers collection per RasterLayers element and adds one Layer for each
     * Layer child in document order. The collection is published when RasterLayers ends. All
     * per-layer listeners write through layerWrapper, which holds only the layer currently open.
     */
    private void initRaserLayers(Element parent) {
        Element rasterLayers = parent.getChild(E_RASTER_LAYERS);
        final TypedWrapper<RasterLayers> w = new TypedWrapper<RasterLayers>();
        rasterLayers.setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attributes) {
                appSettings.setLayers(null);
                w.v = new RasterLayers();
            }

            @Override
            public void end() {
                appSettings.setLayers(w.v);
                w.v = null;
            }
        });

        Element layer = rasterLayers.getChild(E_LAYER);
        final TypedWrapper<Layer> layerWrapper = new TypedWrapper<Layer>();
        layer.setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attributes) {
                layerWrapper.v = new Layer();
            }

            @Override
            public void end() {
                w.v.add(layerWrapper.v);
                layerWrapper.v = null;
            }
        });

        // A layer may have several Name elements, each stored under its locale attribute, so names
        // in different locales accumulate on the same layer. A Name without a locale attribute
        // passes null as the key.
        layer.getChild(E_NAME).setTextElementListener(new TextElementListener() {
            private String locale;

            @Override
            public void start(Attributes attributes) {
                locale = attributes.getValue("", A_LOCALE);
            }

            @Override
            public void end(String body) {
                layerWrapper.v.putLocalizedName(locale, body);
                locale = null;
            }
        });

        layer.getChild(E_URL).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                layerWrapper.v.setUrl(body);
            }
        });

        // The unit comes from the units attribute read at start, and the amount from the element
        // text, with 0 as the fallback argument to intValue.
        layer.getChild(E_POLLING).setTextElementListener(new TextElementListener() {
            private PollingUnit unit;

            @Override
            public void start(Attributes attributes) {
                unit = PollingUnit.getUnitFromString(attributes.getValue("", A_UNITS));
            }

            @Override
            public void end(String body) {
                layerWrapper.v.setPolling(new Polling(unit, ParserUtils.intValue(body, 0)));
            }
        });

        layer.getChild(E_SHOW_LEGEND).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                layerWrapper.v.setShowLegend(ParserUtils.booleanValue(body));
            }
        });

        layer.getChild(E_SHOW_LOOP).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                layerWrapper.v.setShowLoop(ParserUtils.booleanValue(body));
            }
        });

        // Legend names are keyed by the units attribute, so one layer can hold a separate legend
        // image name for each unit value passed to setLegendImageName.
        layer.getChild(E_LEGEND_FILE_NAME).setTextElementListener(new TextElementListener() {
            private String unit;

            @Override
            public void start(Attributes attributes) {
                unit = attributes.getValue("", A_UNITS);
            }

            @Override
            public void end(String body) {
                layerWrapper.v.setLegendImageName(unit, body);
                unit = null;
            }
        });

        layer.getChild(E_UNIT_DEPENDENT).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                layerWrapper.v.setUnitDependentImage(ParserUtils.booleanValue(body));
            }
        });

        // The units attribute picks the TransparencyUnit and the element text gives the amount,
        // with 0 as the fallback argument. Both go into a LayerTransparency.
        layer.getChild(E_TRANSPARENCY).setTextElementListener(new TextElementListener() {
            private TransparencyUnit unit;

            @Override
            public void start(Attributes attributes) {
                unit = TransparencyUnit.getUnitFromString(attributes.getValue("", A_UNITS));
            }

            @Override
            public void end(String body) {
                layerWrapper.v.setTransparency(new LayerTransparency(unit, ParserUtils.intValue(body, 0)));
                unit = null;
            }
        });

        layer.getChild(E_BUMP_MAPPING).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                layerWrapper.v.setBumpMapping(ParserUtils.booleanValue(body));
            }
        });

        layer.getChild(E_WARNING_TEXT).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                layerWrapper.v.setWarningText(body);
            }
        });

        // The text is reduced to a resource base name and looked up as a drawable id, with -1 as
        // the fallback argument. The layer stores that id, not the text.
        layer.getChild(E_LOGO_NAME).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                layerWrapper.v.setLogoNameResource(ResourceUtils.getDrawableId(
                    ResourceUtils.getResourceBaseName(body), -1));
            }
        });
    }

    /**
     * Unlike most sections, start does not clear the stored restrictions, so the previous value
     * stays in appSettings until LoopingRestrictions ends. WIFI text goes to setWifi and CELL text
     * to setMobile, each converted with 0 as the fallback.
     */
    private void initLoopingRestrictions(Element parent) {
        Element loopingRestrictions = parent.getChild(E_LOOPING_RESTRICTIONS);
        final TypedWrapper<LoopingRestrictions> w = new TypedWrapper<LoopingRestrictions>();
        loopingRestrictions.setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attributes) {
                w.v = new LoopingRestrictions();
            }

            @Override
            public void end() {
                appSettings.setLoopingRestrictions(w.v);
                w.v = null;
            }
        });

        loopingRestrictions.getChild(E_WIFI).setEndTextElementListener(
            new EndTextElementListener() {
                @Override
                public void end(String body) {
                    w.v.setWifi(ParserUtils.intValue(body, 0));
                }
            });

        loopingRestrictions.getChild(E_CELL).setEndTextElementListener(
            new EndTextElementListener() {
                @Override
                public void end(String body) {
                    w.v.setMobile(ParserUtils.intValue(body, 0));
                }
            });
    }

    /**
     * Two elements can produce AnalyticsSettings. One is an Analytics element with a type
     * attribute and Parameter children. The other is a FlurryAPIKey element directly under the
     * root, which builds FLURRY settings holding its text under the key parameter. Both write the
     * same setting, so whichever element closes last in the document decides the result.
     */
    private void initAnalytics(Element parent) {
        final TypedWrapper<ConfigParameters> analyticParamWrapper = new TypedWrapper<ConfigParameters>();

        Element analytics = parent.getChild(E_ANALYTICS);
        // This listener is registered before the Analytics listener, which does not matter because
        // listeners only fire during parsing. It relies on Analytics start having created
        // analyticParamWrapper.v.
        analytics.getChild(E_PARAMETER).setTextElementListener(new TextElementListener() {

            private String key;

            @Override
            public void start(Attributes attributes) {
                key = attributes.getValue("", A_NAME);
            }

            @Override
            public void end(String body) {
                analyticParamWrapper.v.put(key, body);
                key = null;
            }
        });

        analytics.setElementListener(new ElementListener() {

            // The initial UNKNOWN is overwritten in every start before end reads the field.
            private AnalyticsType analyticsType = AnalyticsType.UNKNOWN;

            @Override
            public void start(Attributes attributes) {
                analyticsType = AnalyticsType.getTypeFromString(attributes.getValue("", A_TYPE));
                analyticParamWrapper.v = new ConfigParameters();
                appSettings.setAnalyticsSettings(null);
            }

            @Override
            public void end() {
                appSettings.setAnalyticsSettings(new AnalyticsSettings(analyticsType,
                    analyticParamWrapper.v));
                analyticParamWrapper.v = null;
                analyticsType = null;
            }
        });

        parent.getChild(E_FLURRY_API_KEY).setTextElementListener(new TextElementListener() {

            @Override
            public void start(Attributes attributes) {
                appSettings.setAnalyticsSettings(null);

            }

            @Override
            public void end(String body) {
                // Example: a FlurryAPIKey with text abc yields AnalyticsSettings(FLURRY, params)
                // where params maps key to abc.
                ConfigParameters analyticsParams = new ConfigParameters(1);
                analyticsParams.put(PARAM_KEY, body);

                AnalyticsSettings analyticsSettings =
                    new AnalyticsSettings(AnalyticsType.FLURRY, analyticsParams);

                appSettings.setAnalyticsSettings(analyticsSettings);
            }
        });
    }

    /**
     * Three URL elements sit directly under the root. The services URL and the layer tiles URL get
     * a fixed path segment appended to the element text.
     */
    private void initUrls(Element parent) {
        parent.getChild(E_OVERRIDE_CONFIG_URL).setTextElementListener(new TextElementListener() {

            @Override
            public void start(Attributes attributes) {
                appSettings.setOverrideConfigUrl(null);
            }

            @Override
            public void end(String body) {
                appSettings.setOverrideConfigUrl(body);
            }
        });

        parent.getChild(E_SERVICES_URL).setTextElementListener(new TextElementListener() {
            @Override
            public void start(Attributes attributes) {
                appSettings.setServicesUrl(null);
            }

            @Override
            public void end(String body) {
                // Plain string concatenation: a body B becomes B/200904-01/. A body that already
                // ends in a slash gets two slashes before the segment.
                appSettings.setServicesUrl(body + "/200904-01/");
            }
        });

        parent.getChild(E_LAYER_TILES_URL).setTextElementListener(new TextElementListener() {
            @Override
            public void start(Attributes attributes) {
                appSettings.setLayerTilesUrl(null);
            }

            @Override
            public void end(String body) {
                // Same concatenation with /en-us/. The segment is fixed and nothing here consults
                // the device locale.
                appSettings.setLayerTilesUrl(body + "/en-us/");
            }
        });
    }

    /**
     * Both advertising IDs are stored exactly as their element text. Each one is null from its
     * element's start until that element's end.
     */
    private void initAdvertising(Element parent) {
        parent.getChild(E_CLIENT_ADVERTISING_ID).setTextElementListener(new TextElementListener() {

            @Override
            public void start(Attributes attributes) {
                appSettings.setClientAdvertisingID(null);
            }

            @Override
            public void end(String body) {
                appSettings.setClientAdvertisingID(body);
            }
        });

        parent.getChild(E_WSI_ADVERTISING_ID).setTextElementListener(new TextElementListener() {

            @Override
            public void start(Attributes attributes) {
                appSettings.setWsiAdvertisingID(null);
            }

            @Override
            public void end(String body) {
                appSettings.setWsiAdvertisingID(body);
            }
        });

        // Start turns advertising on instead of clearing it, and end replaces that with the parsed
        // text. The value is therefore true while the element is open, and it stays true if
        // parsing stops inside the element.
        parent.getChild(E_DISPLAY_ADVERTISING).setTextElementListener(new TextElementListener() {
            @Override
            public void start(Attributes attributes) {
                appSettings.setDisplayAdvertising(true);
            }

            @Override
            public void end(String body) {
                appSettings.setDisplayAdvertising(ParserUtils.booleanValue(body));
            }
        });
    }

    /**
     * Unit names are mapped through each enum helper's by-name lookup. The stored unit is null
     * between the element's start and end.
     */
    private void initUnits(Element parent) {
        parent.getChild(E_TEMPERATURE_UNIT).setTextElementListener(new TextElementListener() {

            @Override
            public void start(Attributes attributes) {
                appSettings.setTemperatureUnit(null);

            }

            @Override
            public void end(String body) {
                appSettings.setTemperatureUnit(TemperatureUnit.getUnitFromStringByName(body));
            }
        });

        parent.getChild(E_WIND_UNIT).setTextElementListener(new TextElementListener() {

            @Override
            public void start(Attributes attributes) {
                appSettings.setWindUnit(null);
            }

            @Override
            public void end(String body) {
                appSettings.setWindUnit(SpeedUnit.getUnitFromStringByName(body));
            }
        });
    }

    /**
     * Tabs builds a Tabs collection, and each Tab child builds a Tab that goes to putTab when it
     * ends. The collection replaces the stored tabs only when Tabs ends. The three helper calls
     * attach the tab's scalar fields, its parameters and its ad to the same Tab path, all sharing
     * the tab holder.
     */
    private void initTabs(Element parent) {
        Element tabs = parent.getChild(E_TABS);
        final TypedWrapper<Tabs> tabsWrapper = new TypedWrapper<Tabs>();
        tabs.setElementListener(new ElementListener() {

            @Override
            public void start(Attributes attributes) {
                tabsWrapper.v = new Tabs(INITIAL_TABS_CAPACITY);
                appSettings.setTabs(null);
            }

            @Override
            public void end() {
                appSettings.setTabs(tabsWrapper.v);
                tabsWrapper.v = null;
            }
        });

        Element tabElem = tabs.getChild(E_TAB);
        final TypedWrapper<Tab> tab = new TypedWrapper<Tab>();
        tabElem.setElementListener(new ElementListener() {

            @Override
            public void start(Attributes attributes) {
                tab.v = new Tab();
            }

            @Override
            public void end() {
                tabsWrapper.v.putTab(tab.v);
                tab.v = null;
            }
        });

        // initSimpleTab receives the Tabs element and asks it for its Tab child again. android.sax
        // getChild returns the existing child for a name it has already seen, so those listeners
        // land on tabElem.
        initSimpleTab(tabs, tab);
        initTabParams(tabElem, tab);
        initTabAds(tabElem, tab);
    }

    /**
     * An Ad child of a Tab yields one Advertising object with its Type, its ID and an optional
     * Parameters map, and it is attached to the open tab when Ad ends. The holders nest tab, ad
     * and params, and each is set only while its element is open.
     */
    private void initTabAds(Element tabElem, final TypedWrapper<Tab> tab) {
        final TypedWrapper<Advertising> adWrapper = new TypedWrapper<Advertising>();
        Element adElem = tabElem.getChild(E_AD);
        adElem.setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attributes) {
                adWrapper.v = new Advertising();
            }

            @Override
            public void end() {
                tab.v.setAd(adWrapper.v);
                adWrapper.v = null;
            }
        });

        adElem.getChild(E_TYPE).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                adWrapper.v.setType(AdvertisingType.getTypeFromString(body));
            }
        });

        adElem.getChild(E_ID).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                adWrapper.v.setId(body);
            }
        });

        Element paramsElem = adElem.getChild(E_PARAMETERS);
        final TypedWrapper<ConfigParameters> paramsWrapper = new TypedWrapper<ConfigParameters>();
        paramsElem.setElementListener(new ElementListener() {

            @Override
            public void start(Attributes attributes) {
                paramsWrapper.v = new ConfigParameters();
            }

            @Override
            public void end() {
                adWrapper.v.setAdParams(paramsWrapper.v);
                paramsWrapper.v = null;
            }
        });

        // Each Parameter under Ad/Parameters adds one entry, its name attribute mapped to its
        // text, to the map created when Parameters started.
        paramsElem.getChild(E_PARAMETER).setTextElementListener(new TextElementListener() {
            private String param;

            @Override
            public void start(Attributes attributes) {
                param = attributes.getValue("", A_NAME);
            }

            @Override
            public void end(String body) {
                paramsWrapper.v.put(param, body);
                param = null;
            }
        });
    }

    /**
     * One listener object serves both Tab/Parameters/Parameter and Tab/Parameter, so both forms
     * fill the same map on the tab. Sharing the param field works because each Parameter closes
     * before the next one opens. Example: a direct Parameter a=1 plus a nested Parameter b=2 gives
     * a map holding a and b. A repeated name keeps the later text, since HashMap.put replaces the
     * earlier value.
     */
    private void initTabParams(Element tabElem, final TypedWrapper<Tab> tab) {
        TextElementListener tabParamElemListener = new TextElementListener() {

            private String param;

            @Override
            public void start(Attributes attributes) {
                param = attributes.getValue("", A_NAME);
            }

            @Override
            public void end(String body) {
                // The map is created only when getParameters returns null, and only when the first
                // parameter arrives.
                if (tab.v.getParameters() == null) {
                    tab.v.setParameters(new HashMap<String, String>());
                }
                tab.v.getParameters().put(param, body);
                param = null;
            }
        };

        // tab Parameters is compound tag
        tabElem.getChild(E_PARAMETERS).getChild(E_PARAMETER)
            .setTextElementListener(tabParamElemListener);

        // Parameter may also appear directly under Tab
        tabElem.getChild(E_PARAMETER).setTextElementListener(tabParamElemListener);
    }

    /**
     * TabID text becomes the tab id, with 0 passed as the fallback argument. Name and Title are
     * stored as plain text.
     */
    private void initSimpleTab(Element tabs, final TypedWrapper<Tab> w) {
        Element tabElem = tabs.getChild(E_TAB);
        tabElem.getChild(E_TAB_ID).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                w.v.setId(ParserUtils.intValue(body, 0));
            }
        });

        tabElem.getChild(E_NAME).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                w.v.setName(body);
            }
        });

        tabElem.getChild(E_TITLE).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                w.v.setTitle(body);
            }
        });
    }

    /**
     * Reads ServiceID and UseShortPhrase nested in XMLService. UseShortPhrase is set to false at
     * start, rather than null, and is replaced by the parsed text at end.
     */
    private void initXMLService(Element parent) {
        Element xmlService = parent.getChild(E_XML_SERVICE);
        xmlService.getChild(E_SERVICE_ID).setTextElementListener(new TextElementListener() {
            @Override
            public void start(Attributes attributes) {
                appSettings.setServiceId(null);
            }

            @Override
            public void end(String body) {
                appSettings.setServiceId(body);
            }
        });
        xmlService.getChild(E_USE_SHORT_PHRASE).setTextElementListener(new TextElementListener() {
            @Override
            public void start(Attributes attributes) {
                appSettings.setUseShortPhrase(false);
            }

            @Override
            public void end(String body) {
                appSettings.setUseShortPhrase(ParserUtils.booleanValue(body));
            }
        });
    }

    /**
     * Reads SharedKey and MemberID nested in TokenService. Each is null from its element's start
     * until that element's end, and then holds the element text.
     */
    private void initTokenService(Element parent) {
        Element tokenService = parent.getChild(E_TOKEN_SERVICE);

        tokenService.getChild(E_SHARED_KEY).setTextElementListener(new TextElementListener() {
            @Override
            public void start(Attributes attributes) {
                appSettings.setTokenSharedKey(null);
            }

            @Override
            public void end(String body) {
                appSettings.setTokenSharedKey(body);
            }
        });

        tokenService.getChild(E_MEMBER_ID).setTextElementListener(new TextElementListener() {
            @Override
            public void start(Attributes attributes) {
                appSettings.setTokenMemberId(null);
            }

            @Override
            public void end(String body) {
                appSettings.setTokenMemberId(body);
            }
        });
    }
}
