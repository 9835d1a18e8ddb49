package com.belronor.android.weather.utils.settings;

import android.sax.Element;
import android.sax.ElementListener;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.belronor.android.framework.settings.helpers.MapViewType;
import com.belronor.android.framework.settings.skins.CurrentCondition;
import com.belronor.android.framework.settings.skins.HourlyContentPanel;
import com.belronor.android.framework.settings.skins.HourlyHeaderPanel;
import com.belronor.android.framework.settings.skins.Location;
import com.belronor.android.framework.settings.skins.SimpleTextView;
import com.belronor.android.framework.settings.skins.SimpleWeatherPanel;
import com.belronor.android.framework.settings.skins.StrokeColor;
import com.belronor.android.framework.settings.skins.TenDayDetailView;
import com.belronor.android.framework.settings.skins.TenDayPanel;
import com.belronor.android.framework.settings.skins.TextFont;
import com.belronor.android.framework.settings.skins.VideoListView;
import com.belronor.android.framework.settings.skins.WeatherTextPanel;
import com.belronor.android.framework.ui.utils.ResourceUtils;
import com.belronor.android.framework.ui.utils.UnitsConvertor;
import com.belronor.android.framework.wxdata.utils.ParserUtils;
import com.belronor.android.weather.utils.TypedWrapper;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Calling parse more than once reuses the same listener tree and settings object, so the same
 * setters run again and each document's values are written over the previous ones.
 */
public class SkinParser {

    private static final String SHUOLD_DISPLAY_COPYRIGHT_STRING_YES = "YES";

    private static final String SHUOLD_DISPLAY_COPYRIGHT_STRING_TRUE = "TRUE";

    // ////////////////////////// ELEMENTS AND ATTRIBUTES /////////////////
    private static final String E_SKINNING = "Skinning";

    /**
     * Attribute constants (A_) are read with an empty namespace URI, so they match only unprefixed
     * attributes. Element constants (E_) are matched by their path below the root, so the same
     * name under two different parents has two independent listeners.
     */
    private static final String A_SHOULD_DISPLAY = "shouldDisplay";

    private static final String A_FILE_NAME = "filename";

    private static final String A_ALPHA = "alpha";

    /**
     * Map carries only the type attribute; the other map-screen elements registered by initMap are
     * siblings of Map directly under the root, not its children.
     */
    private static final String E_MAP = "Map";

    private static final String E_WEATHER_PANEL = "WeatherPanel";

    private static final String E_LAYER = "Layer";

    private static final String E_DAY_OF_THE_WEEK_TEXT = "DayOfTheWeekText";

    private static final String E_DAY_OF_THE_WEEK_TEXT_10_DAYS = "DayOfTheWeekText10Days";

    private static final String E_CURRENT_CONDITION_TITLE = "CurrentConditionTitle";

    private static final String E_BACKGROUND_IMAGE = "BackgroundImage";

    private static final String E_DEFAULT_LOCATION = "DefaultLocation";

    private static final String E_LOCATION = "Location";

    private static final String E_LOCAL_LAYER_COLOR = "LocalLayerColor";

    private static final String E_COPYRIGHT = "Copyright";

    private static final String E_BACKGROUND_COLOR = "BackgroundColor";

    /**
     * StrokeColor is registered under several parents, including WeatherPanel, the hourly and
     * ten-day panels, and each text view; each parent path gets its own listener, which writes
     * into that parent's held object.
     */
    private static final String E_STROKE_COLOR = "StrokeColor";

    /**
     * The red, green and blue attributes are read from whatever element carries the colour, so
     * font elements and stroke elements also hold their own colour components.
     */
    private static final String A_RED = "red";

    private static final String A_GREEN = "green";

    private static final String A_BLUE = "blue";

    /**
     * Stroke size is written in dip in the XML and converted to pixels by parseStrokeColor.
     */
    private static final String A_SIZE = "size";

    /**
     * Only the exact string "1" turns the shadow on; see isShadow.
     */
    private static final String A_IS_SHADOW = "isShadow";

    private static final String E_TEN_DAY_PANEL = "TenDayPanel";

    private static final String E_CURRENT_TEXT_FONT = "CurrentTextFont";

    private static final String E_TEMP_TEXT_FONT = "TempTextFont";

    private static final String E_TEMP_LIMIT_10_MIN = "TempLimit10Min";

    private static final String E_TEMP_LIMIT_10_MAX = "TempLimit10Max";

    private static final String A_FONT_NAME = "fontName";

    private static final String A_FONT_SIZE = "fontSize";

    private static final String A_FONT_TYPEFACE = "fontTypeface";

    private static final String E_DAY_TEXT_FONT = "DayTextFont";

    private static final String E_MIDDLE_TOP_SEPARATOR = "MiddleTopSeparator";

    private static final String E_MIDDLE_BOTTOM_SEPARATOR = "MiddleBottomSeparator";

    private static final String E_DATE_TEXT_FONT = "DateTextFont";

    private static final String E_TEN_DAY_DATE_TEXT_FONT = "TenDayDateTextFont";

    private static final String E_ALTERNATIVE_BG = "AlternativeBG";

    private static final String E_LABELS_TEXT_FONT = "LabelsTextFont";

    private static final String E_VALUES_TEXT_FONT = "ValuesTextFont";

    private static final String E_DETAIL_VALUES_TEXT_FONT = "DetailValuesTextFont";

    private static final String E_DETAIL_LABELS_TEXT_FONT = "DetailLabelsTextFont";

    private static final String E_DAY_OF_THE_WEEK_TEXT_10_DAY_DETAIL_VIEW = "DayOfTheWeekText10DayDetailView";

    private static final String E_OUTLINE_COLOR = "OutlineColor";

    private static final String E_HEADER_TOP_SEPARATOR = "HeaderTopSeparator";

    private static final String E_HEADER_BOTTOM_SEPARATOR = "HeaderBottomSeparator";

    private static final String E_TEN_DAY_DETAIL_VIEW = "TenDayDetailView";

    private static final String E_VIDEO = "Video";

    private static final String E_HEADER_BACKGROUND_COLOR = "HeaderBackgroundColor";

    private static final String E_CONDITION_TEXT_FONT = "ConditionTextFont";

    private static final String E_PRECIPITATION_TEXT_FONT = "PrecipitationTextFont";

    private static final String E_WIND_TEXT_FONT = "WindTextFont";

    private static final String E_HOUR_TEXT = "HourText";

    private static final String E_HEADER_TEXT_FONT = "HeaderTextFont";

    private static final String E_HOURLY_TEMP_PANEL = "HourlyTempPanel";

    private static final String E_HOURLY_HEADER_PANEL = "HourlyHeaderPanel";

    private static final String E_HOURLY_CONTENT_PANEL = "HourlyContentPanel";

    /**
     * Read from the Map element and handed to MapViewType.getTypeFromString.
     */
    private static final String A_TYPE = "type";

    /**
     * Read from DefaultLocation/Location to build the default Location.
     */
    private static final String A_ZIPCODE = "zipcode";

    private static final String E_CURRENT_CONDITION = "CurrentCondition";

    private static final String E_TEMP_LIMIT_MAX = "TempLimitMax";

    private static final String E_TEMP_LIMIT_MIN = "TempLimitMin";

    /**
     * Root of the listener tree, built once by initParser; parse gets its SAX content handler from
     * here, so listeners added after construction would still take effect on later parses.
     */
    private RootElement root;

    /**
     * Receives every parsed value. Panel objects arrive when their element closes;
     * single-attribute values arrive when their element opens.
     */
    private SkinSettings settings;

    /**
     * The whole listener tree is registered here, so a constructed parser is ready for parse
     * without further setup.
     */
    public SkinParser(SkinSettings settings) {
        this.settings = settings;
        initParser();
    }

    /**
     * The order of these calls only decides the order of registration; values still reach settings
     * in the order the elements appear in the document. Every init method attaches to direct
     * children of the root.
     */
    private void initParser() {
        root = new RootElement(E_SKINNING);
        initBackgroundImage(root);
        initCopyright(root);
        initMap(root);
        initLocalLayer(root);
        initDefaultLocation(root);
        initVideo(root);
        initTenDayForecastScreen(root);
        initTenDayForecastDetailScreen(root);
        initHourlyForecastScreen(root);
    }

    /**
     * HourlyContentPanel, HourlyHeaderPanel and HourlyTempPanel are registered as three sibling
     * elements under the root, each with its own holder.
     */
    private void initHourlyForecastScreen(Element parent) {
        initHourlyContentPanel(parent);
        initHourlyHeaderPanel(parent);
        initHourlyTempPanel(parent);
    }

    private void initHourlyTempPanel(Element parent) {
        // Each holder is captured by the listeners of a single element path. It is non-null only
        // between that element's start and end, which is exactly when its nested children can
        // fire.
        final TypedWrapper<WeatherTextPanel> w = new TypedWrapper<WeatherTextPanel>();
        Element elem = parent.getChild(E_HOURLY_TEMP_PANEL);
        elem.setElementListener(new ElementListener() {

            @Override
            public void start(Attributes attributes) {
                // A fresh object for every occurrence, so a repeated HourlyTempPanel element never
                // carries values over from an earlier one; the last one to close wins.
                w.v = new WeatherTextPanel();
            }

            @Override
            public void end() {
                settings.setHourlyTempPanel(w.v);
                // Clearing after handing off keeps the stored object from being changed by any
                // later event that uses this holder.
                w.v = null;
            }
        });
        // Adds background, stroke and current-text-font handling for children of this element, all
        // writing into w.v.
        parseWeatherTextPanel(elem, w);
    }

    private void initHourlyHeaderPanel(Element parent) {
        final TypedWrapper<HourlyHeaderPanel> w = new TypedWrapper<HourlyHeaderPanel>();
        Element elem = parent.getChild(E_HOURLY_HEADER_PANEL);
        elem.setElementListener(new ElementListener() {

            @Override
            public void start(Attributes attributes) {
                w.v = new HourlyHeaderPanel();
            }

            @Override
            public void end() {
                settings.setHourlyHeaderPanel(w.v);
                w.v = null;
            }
        });
        // The header panel gets the shared weather-text-panel children plus a DateTextFont of its
        // own below.
        parseWeatherTextPanel(elem, w);
        elem.getChild(E_DATE_TEXT_FONT).setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attributes) {
                // Runs only while the HourlyHeaderPanel start has already filled w.v, because
                // DateTextFont is matched only as its child.
                w.v.setDateTextFont(parseTextFont(attributes));
            }
        });
    }

    private void initHourlyContentPanel(Element parent) {
        final TypedWrapper<HourlyContentPanel> w = new TypedWrapper<HourlyContentPanel>();
        Element elem = parent.getChild(E_HOURLY_CONTENT_PANEL);
        elem.setElementListener(new ElementListener() {

            @Override
            public void start(Attributes attributes) {
                w.v = new HourlyContentPanel();
            }

            @Override
            public void end() {
                settings.setHourlyContentPanel(w.v);
                w.v = null;
            }
        });
        // The content panel uses only the simple-panel children (background and stroke) and adds
        // four fonts and an HourText view; it has no CurrentTextFont child.
        parseSimpleWeatherPanel(elem, w);
        elem.getChild(E_CONDITION_TEXT_FONT).setStartElementListener(
                new StartElementListener() {

                    @Override
                    public void start(Attributes attributes) {
                        w.v.setConditionTextFont(parseTextFont(attributes));
                    }
                });
        elem.getChild(E_PRECIPITATION_TEXT_FONT).setStartElementListener(
                new StartElementListener() {

                    @Override
                    public void start(Attributes attributes) {
                        w.v.setPrecipitationTextFont(parseTextFont(attributes));
                    }
                });
        elem.getChild(E_WIND_TEXT_FONT).setStartElementListener(
                new StartElementListener() {

                    @Override
                    public void start(Attributes attributes) {
                        w.v.setWindTextFont(parseTextFont(attributes));
                    }
                });

        elem.getChild(E_TEMP_TEXT_FONT).setStartElementListener(
                new StartElementListener() {

                    @Override
                    public void start(Attributes attributes) {
                        w.v.setTempTextFont(parseTextFont(attributes));
                    }
                });

        // HourText has its own holder because it is a SimpleTextView nested inside the panel.
        // parseSimpleTextView creates it on start, and the end listener here attaches it to the
        // enclosing panel.
        final TypedWrapper<SimpleTextView> hourText = new TypedWrapper<SimpleTextView>();
        Element hourTextElem = elem.getChild(E_HOUR_TEXT);
        hourTextElem.setEndElementListener(new EndElementListener() {

            @Override
            public void end() {
                // Safe from null on the outer side because HourText is matched only inside
                // HourlyContentPanel, whose start has already filled w.v.
                w.v.setHourText(hourText.v);
                hourText.v = null;
            }
        });
        parseSimpleTextView(hourTextElem, hourText);
    }

    /**
     * Registers the ten-day detail panel and its day-of-week text view as siblings under the root.
     */
    private void initTenDayForecastDetailScreen(Element parent) {
        initTenDayDetailView(parent);
        initDayOfTheWeekText10DayDetailView(parent);
    }

    private void initDayOfTheWeekText10DayDetailView(Element parent) {
        // Text views use only an end listener here; parseSimpleTextView supplies the start
        // listener that creates the SimpleTextView, so the two halves are registered from
        // different methods.
        final TypedWrapper<SimpleTextView> w = new TypedWrapper<SimpleTextView>();
        Element elem = parent
                .getChild(E_DAY_OF_THE_WEEK_TEXT_10_DAY_DETAIL_VIEW);
        elem.setEndElementListener(new EndElementListener() {

            @Override
            public void end() {
                // Hands the view built during this element to settings and then clears the holder
                // for the next occurrence.
                settings.setDayOfWeekText10DayDetailView(w.v);
                w.v = null;
            }
        });
        parseSimpleTextView(elem, w);
    }

    private void initTenDayDetailView(Element parent) {
        // The colour children below share names with children of other panels, but they are
        // matched under TenDayDetailView, so they write only into this panel's object.
        Element tenDayDayDetailElem = parent.getChild(E_TEN_DAY_DETAIL_VIEW);
        final TypedWrapper<TenDayDetailView> w = new TypedWrapper<TenDayDetailView>();
        tenDayDayDetailElem.setElementListener(new ElementListener() {

            @Override
            public void start(Attributes attributes) {
                w.v = new TenDayDetailView();
            }

            @Override
            public void end() {
                settings.setTenDayDetailView(w.v);
                w.v = null;
            }
        });

        tenDayDayDetailElem.getChild(E_BACKGROUND_COLOR)
                .setStartElementListener(new StartElementListener() {

                    @Override
                    public void start(Attributes attributes) {
                        // Each colour child reads red, green and blue from its own attributes
                        // through parseColor.
                        w.v.setBackgroundColor(parseColor(attributes));
                    }
                });

        tenDayDayDetailElem.getChild(E_ALTERNATIVE_BG)
                .setStartElementListener(new StartElementListener() {

                    @Override
                    public void start(Attributes attributes) {
                        w.v.setAlternativeBackgroundColor(parseColor(attributes));
                    }
                });

        tenDayDayDetailElem.getChild(E_OUTLINE_COLOR).setStartElementListener(
                new StartElementListener() {

                    @Override
                    public void start(Attributes attributes) {
                        w.v.setOutlineColor(parseColor(attributes));
                    }
                });

        tenDayDayDetailElem.getChild(E_HEADER_TOP_SEPARATOR)
                .setStartElementListener(new StartElementListener() {

                    @Override
                    public void start(Attributes attributes) {
                        w.v.setHeaderTopSeparator(parseColor(attributes));
                    }
                });

        tenDayDayDetailElem.getChild(E_HEADER_BOTTOM_SEPARATOR)
                .setStartElementListener(new StartElementListener() {

                    @Override
                    public void start(Attributes attributes) {
                        w.v.setHeaderBottomSeparator(parseColor(attributes));
                    }
                });

        tenDayDayDetailElem.getChild(E_MIDDLE_TOP_SEPARATOR)
                .setStartElementListener(new StartElementListener() {

                    @Override
                    public void start(Attributes attributes) {
                        w.v.setMiddleTopSeparator(parseColor(attributes));
                    }
                });

        tenDayDayDetailElem.getChild(E_MIDDLE_BOTTOM_SEPARATOR)
                .setStartElementListener(new StartElementListener() {

                    @Override
                    public void start(Attributes attributes) {
                        w.v.setMiddleBottomSeparator(parseColor(attributes));
                    }
                });

        tenDayDayDetailElem.getChild(E_TEN_DAY_DATE_TEXT_FONT)
                .setStartElementListener(new StartElementListener() {

                    @Override
                    public void start(Attributes attributes) {
                        // The font children each build a TextFont from their own element's
                        // attributes, including its colour.
                        w.v.setTenDayDateTextFont(parseTextFont(attributes));
                    }
                });

        tenDayDayDetailElem.getChild(E_LABELS_TEXT_FONT)
                .setStartElementListener(new StartElementListener() {

                    @Override
                    public void start(Attributes attributes) {
                        w.v.setLabelsTextFont(parseTextFont(attributes));
                    }
                });

        tenDayDayDetailElem.getChild(E_VALUES_TEXT_FONT)
                .setStartElementListener(new StartElementListener() {

                    @Override
                    public void start(Attributes attributes) {
                        w.v.setValuesTextFont(parseTextFont(attributes));
                    }
                });

        tenDayDayDetailElem.getChild(E_DETAIL_VALUES_TEXT_FONT)
                .setStartElementListener(new StartElementListener() {

                    @Override
                    public void start(Attributes attributes) {
                        w.v.setDetailValuesTextFont(parseTextFont(attributes));
                    }
                });

        tenDayDayDetailElem.getChild(E_DETAIL_LABELS_TEXT_FONT)
                .setStartElementListener(new StartElementListener() {

                    @Override
                    public void start(Attributes attributes) {
                        w.v.setDetailLabelsTextFont(parseTextFont(attributes));
                    }
                });
    }

    /**
     * Registers the ten-day panel, its day-of-week text and the two temperature-limit panels as
     * siblings directly under the root.
     */
    private void initTenDayForecastScreen(Element parent) {
        init10DayPanel(parent);
        initDayOfTheWeekText10Days(parent);
        initTempLimit10Min(parent);
        initTempLimit10Max(parent);
    }

    /**
     * TempLimit10Min reuses the weather-text-panel children: background, stroke and current text
     * font.
     */
    private void initTempLimit10Min(Element parent) {
        Element tempLimit10MinElem = parent.getChild(E_TEMP_LIMIT_10_MIN);
        final TypedWrapper<WeatherTextPanel> w = new TypedWrapper<WeatherTextPanel>();
        tempLimit10MinElem.setElementListener(new ElementListener() {

            @Override
            public void start(Attributes attributes) {
                w.v = new WeatherTextPanel();
            }

            @Override
            public void end() {
                settings.setTempLimit10Min(w.v);
                w.v = null;
            }
        });
        parseWeatherTextPanel(tempLimit10MinElem, w);
    }

    private void initTempLimit10Max(Element parent) {
        Element tempLimit10MaxElem = parent.getChild(E_TEMP_LIMIT_10_MAX);
        final TypedWrapper<WeatherTextPanel> w = new TypedWrapper<WeatherTextPanel>();
        tempLimit10MaxElem.setElementListener(new ElementListener() {

            @Override
            public void start(Attributes attributes) {
                w.v = new WeatherTextPanel();
            }

            @Override
            public void end() {
                settings.setTempLimit10Max(w.v);
                w.v = null;
            }
        });
        parseWeatherTextPanel(tempLimit10MaxElem, w);
    }

    /**
     * Same start-and-end split as the other text views: parseSimpleTextView creates the object and
     * this end listener stores it.
     */
    private void initDayOfTheWeekText10Days(Element parent) {
        Element dayOfWeek10DaysElem = parent
                .getChild(E_DAY_OF_THE_WEEK_TEXT_10_DAYS);
        final TypedWrapper<SimpleTextView> w = new TypedWrapper<SimpleTextView>();
        dayOfWeek10DaysElem.setEndElementListener(new EndElementListener() {

            @Override
            public void end() {
                settings.setDayOfWeekText10Days(w.v);
                w.v = null;
            }
        });
        parseSimpleTextView(dayOfWeek10DaysElem, w);
    }

    /**
     * The ten-day panel has the simple-panel children plus DayTextFont, which is handled below.
     */
    private void init10DayPanel(Element parent) {
        Element tenDayPanelElem = parent.getChild(E_TEN_DAY_PANEL);
        final TypedWrapper<TenDayPanel> w = new TypedWrapper<TenDayPanel>();
        tenDayPanelElem.setElementListener(new ElementListener() {

            @Override
            public void start(Attributes attributes) {
                w.v = new TenDayPanel();
            }

            @Override
            public void end() {
                settings.setTenDayPanel(w.v);
                w.v = null;
            }
        });
        parseSimpleWeatherPanel(tenDayPanelElem, w);
        tenDayPanelElem.getChild(E_DAY_TEXT_FONT).setStartElementListener(
                new StartElementListener() {

                    @Override
                    public void start(Attributes attributes) {
                        w.v.setDayTextFont(parseTextFont(attributes));
                    }
                });
    }

    /**
     * The Video element holds no panel colours of its own beyond the header background colour and
     * header font registered below.
     */
    private void initVideo(Element parent) {
        Element videoElem = parent.getChild(E_VIDEO);
        final TypedWrapper<VideoListView> w = new TypedWrapper<VideoListView>();
        videoElem.setElementListener(new ElementListener() {

            @Override
            public void start(Attributes attributes) {
                w.v = new VideoListView();
            }

            @Override
            public void end() {
                settings.setVideoListView(w.v);
                w.v = null;
            }
        });
        videoElem.getChild(E_HEADER_BACKGROUND_COLOR).setStartElementListener(
                new StartElementListener() {

                    @Override
                    public void start(Attributes attributes) {
                        w.v.setHeaderBackgroundColor(parseColor(attributes));
                    }
                });
        videoElem.getChild(E_HEADER_TEXT_FONT).setStartElementListener(
                new StartElementListener() {

                    @Override
                    public void start(Attributes attributes) {
                        w.v.setHeaderTextFont(parseTextFont(attributes));
                    }
                });
    }

    /**
     * Name and typeface are stored as read, so a missing attribute gives whatever
     * Attributes.getValue returns for it. The size goes through ParserUtils.intValue with 0 as its
     * second argument, and the font colour comes from the same element's red, green and blue
     * attributes.
     */
    protected TextFont parseTextFont(Attributes attributes) {
        return new TextFont(attributes.getValue("", A_FONT_NAME),
                ParserUtils.intValue(attributes.getValue("", A_FONT_SIZE), 0),
                attributes.getValue("", A_FONT_TYPEFACE),
                parseColor(attributes));
    }

    /**
     * All three components are passed as raw strings, and ParserUtils.colorValue turns them into
     * the packed int colour that is stored everywhere in settings.
     */
    protected int parseColor(Attributes attributes) {
        return ParserUtils.colorValue(attributes.getValue("", A_RED),
                attributes.getValue("", A_GREEN),
                attributes.getValue("", A_BLUE));
    }

    /**
     * Only a Location nested in DefaultLocation is matched. If several are present, each one calls
     * setDefaultLocation in turn.
     */
    private void initDefaultLocation(Element parent) {
        parent.getChild(E_DEFAULT_LOCATION).getChild(E_LOCATION)
                .setStartElementListener(new StartElementListener() {

                    @Override
                    public void start(Attributes attributes) {
                        settings.setDefaultLocation(new Location(attributes
                                .getValue("", A_ZIPCODE)));
                    }
                });
    }

    /**
     * Only a LocalLayerColor inside Layer is matched; its colour goes directly to settings when it
     * opens.
     */
    private void initLocalLayer(Element parent) {
        parent.getChild(E_LAYER).getChild(E_LOCAL_LAYER_COLOR)
                .setStartElementListener(new StartElementListener() {

                    @Override
                    public void start(Attributes attributes) {
                        settings.setLocalLayerColor(parseColor(attributes));
                    }
                });
    }

    /**
     * Despite its name, this registers seven elements that are all direct children of the root.
     * Map itself contributes only the view type.
     */
    private void initMap(Element parent) {
        initMapType(parent);
        initCurrentConditionsTitle(parent);
        initCurrentCondition(parent);
        initWeatherPanel(parent);
        initDayOfTheWeekText(parent);
        initTempLimitMin(parent);
        initTempLimitMax(parent);
    }

    /**
     * Mirrors initTempLimitMin and uses the same weather-text-panel children; only the settings
     * setter differs.
     */
    private void initTempLimitMax(Element parent) {
        Element tempLimitMaxElem = parent.getChild(E_TEMP_LIMIT_MAX);
        final TypedWrapper<WeatherTextPanel> w = new TypedWrapper<WeatherTextPanel>();

        tempLimitMaxElem.setElementListener(new ElementListener() {

            @Override
            public void start(Attributes attributes) {
                w.v = new WeatherTextPanel();
            }

            @Override
            public void end() {
                settings.setTempLimitMax(w.v);
                w.v = null;
            }
        });
        parseWeatherTextPanel(tempLimitMaxElem, w);
    }

    private void initTempLimitMin(Element parent) {
        Element tempLimitMinElem = parent.getChild(E_TEMP_LIMIT_MIN);
        final TypedWrapper<WeatherTextPanel> w = new TypedWrapper<WeatherTextPanel>();
        tempLimitMinElem.setElementListener(new ElementListener() {

            @Override
            public void start(Attributes attributes) {
                w.v = new WeatherTextPanel();
            }

            @Override
            public void end() {
                settings.setTempLimitMin(w.v);
                w.v = null;
            }
        });
        parseWeatherTextPanel(tempLimitMinElem, w);
    }

    /**
     * Same start-and-end split as the other text views: parseSimpleTextView creates the object and
     * this end listener stores it.
     */
    private void initDayOfTheWeekText(Element parent) {
        Element dayOfWeekElem = parent.getChild(E_DAY_OF_THE_WEEK_TEXT);
        final TypedWrapper<SimpleTextView> w = new TypedWrapper<SimpleTextView>();
        dayOfWeekElem.setEndElementListener(new EndElementListener() {

            @Override
            public void end() {
                settings.setDayOfWeekText(w.v);
                w.v = null;
            }
        });
        parseSimpleTextView(dayOfWeekElem, w);
    }

    /**
     * Uses the base panel type, so only the background and stroke children apply here.
     */
    private void initWeatherPanel(Element parent) {
        final TypedWrapper<SimpleWeatherPanel> w = new TypedWrapper<SimpleWeatherPanel>();
        Element weatherPanelElem = parent.getChild(E_WEATHER_PANEL);
        weatherPanelElem.setElementListener(new ElementListener() {

            @Override
            public void start(Attributes attributes) {
                w.v = new SimpleWeatherPanel();
            }

            @Override
            public void end() {
                settings.setWeatherPanel(w.v);
                w.v = null;
            }
        });
        parseSimpleWeatherPanel(weatherPanelElem, w);
    }

    /**
     * The bounded wildcard lets this one registration serve every subclass holder. The listeners
     * read w.v when each event fires, so they always update the object of the enclosing element
     * currently being parsed.
     */
    private void parseSimpleWeatherPanel(Element elem,
            final TypedWrapper<? extends SimpleWeatherPanel> w) {

        elem.getChild(E_BACKGROUND_COLOR).setStartElementListener(
                new StartElementListener() {

                    @Override
                    public void start(Attributes attributes) {
                        w.v.setBackgroundColor(parseColor(attributes));
                    }
                });

        elem.getChild(E_STROKE_COLOR).setStartElementListener(
                new StartElementListener() {

                    @Override
                    public void start(Attributes attributes) {
                        // The stroke's size is converted to pixels and its colour is read from the
                        // same StrokeColor element.
                        w.v.setStrokeColor(parseStrokeColor(attributes));
                    }
                });
    }

    /**
     * CurrentCondition is treated as a weather text panel, so it has background, stroke and
     * current-text-font children, plus the alternative background and two fonts added below.
     */
    private void initCurrentCondition(Element parent) {
        final TypedWrapper<CurrentCondition> w = new TypedWrapper<CurrentCondition>();
        Element currentCondElem = parent.getChild(E_CURRENT_CONDITION);
        currentCondElem.setElementListener(new ElementListener() {

            @Override
            public void start(Attributes attributes) {
                w.v = new CurrentCondition();
            }

            @Override
            public void end() {
                settings.setCurrentCondition(w.v);
                w.v = null;
            }
        });
        parseWeatherTextPanel(currentCondElem, w);
        currentCondElem.getChild(E_ALTERNATIVE_BG).setStartElementListener(
                new StartElementListener() {

                    @Override
                    public void start(Attributes attributes) {
                        w.v.setAlternativeBackgroundColor(parseColor(attributes));
                    }
                });
        currentCondElem.getChild(E_LABELS_TEXT_FONT).setStartElementListener(
                new StartElementListener() {

                    @Override
                    public void start(Attributes attributes) {
                        w.v.setLabelsTextFont(parseTextFont(attributes));
                    }
                });
        currentCondElem.getChild(E_VALUES_TEXT_FONT).setStartElementListener(
                new StartElementListener() {

                    @Override
                    public void start(Attributes attributes) {
                        w.v.setValuesTextFont(parseTextFont(attributes));
                    }
                });
    }

    /**
     * Builds on parseSimpleWeatherPanel by adding a CurrentTextFont child; callers still have to
     * set their own element listener to create and store w.v.
     */
    private void parseWeatherTextPanel(Element elem,
            final TypedWrapper<? extends WeatherTextPanel> w) {
        parseSimpleWeatherPanel(elem, w);
        elem.getChild(E_CURRENT_TEXT_FONT).setStartElementListener(
                new StartElementListener() {

                    @Override
                    public void start(Attributes attributes) {
                        w.v.setCurrentTextFont(parseTextFont(attributes));
                    }
                });
    }

    /**
     * Same start-and-end split as the other text views: parseSimpleTextView creates the object and
     * this end listener stores it.
     */
    private void initCurrentConditionsTitle(Element parent) {
        final TypedWrapper<SimpleTextView> w = new TypedWrapper<SimpleTextView>();
        Element currentConditionTitleElem = parent
                .getChild(E_CURRENT_CONDITION_TITLE);
        currentConditionTitleElem.setEndElementListener(new EndElementListener() {

            @Override
            public void end() {
                settings.setCurrentConditionTitle(w.v);
                w.v = null;
            }
        });
        parseSimpleTextView(currentConditionTitleElem, w);
    }

    /**
     * Sets the element's start listener, so callers must set only an end listener on this element,
     * never setElementListener. The created view's shadow flag comes from the opening element's
     * isShadow attribute.
     */
    private void parseSimpleTextView(Element elem,
            final TypedWrapper<SimpleTextView> w) {
        elem.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attributes) {
                w.v = new SimpleTextView();
                // Shadow is read from the text view element itself, not from its children.
                w.v.setWithShadow(isShadow(attributes));
            }
        });
        elem.getChild(E_STROKE_COLOR).setStartElementListener(
                new StartElementListener() {

                    @Override
                    public void start(Attributes attributes) {
                        w.v.setStrokeColor(parseStrokeColor(attributes));
                    }
                });
        elem.getChild(E_CURRENT_TEXT_FONT).setStartElementListener(
                new StartElementListener() {

                    @Override
                    public void start(Attributes attributes) {
                        // Text views also have a CurrentTextFont child, but it is registered under
                        // the text view's path, so it never fires for a panel's CurrentTextFont.
                        w.v.setCurrentTextFont(parseTextFont(attributes));
                    }
                });
    }

    /**
     * The size is parsed with 0 as the second argument to intValue and then converted from dip to
     * pixels. For example, size="2" becomes 2 dip, whose pixel value depends on the display
     * density UnitsConvertor uses.
     */
    protected StrokeColor parseStrokeColor(Attributes attributes) {
        return new StrokeColor(UnitsConvertor.convertDipToPx(ParserUtils
                .intValue(attributes.getValue("", A_SIZE), 0)),
                parseColor(attributes));
    }

    /**
     * Exact string comparison: "1" gives true, while "true", "yes", " 1" or a missing attribute
     * all give false.
     */
    protected boolean isShadow(Attributes attributes) {
        return "1".equals(attributes.getValue("", A_IS_SHADOW));
    }

    private void initMapType(Element parent) {
        Element mapElem = parent.getChild(E_MAP);
        mapElem.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attributes) {
                // The raw type string is handed to MapViewType.getTypeFromString, and its result
                // is stored whatever it is.
                MapViewType type = MapViewType.getTypeFromString(attributes.getValue(
                        "", A_TYPE));
                settings.setMapViewType(type);
            }
        });

    }

    private void initCopyright(Element parent) {
        Element copyrightElem = parent.getChild(E_COPYRIGHT);
        copyrightElem.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attributes) {
                // The YES and TRUE constants are passed alongside the attribute value.
                settings.setDisplayCopyright(ParserUtils
                        .booleanValue(attributes
                                .getValue("", A_SHOULD_DISPLAY),
                                SHUOLD_DISPLAY_COPYRIGHT_STRING_YES,
                                SHUOLD_DISPLAY_COPYRIGHT_STRING_TRUE));
            }
        });
    }

    private void initBackgroundImage(Element parent) {
        Element backgroundElem = parent
                .getChild(E_BACKGROUND_IMAGE);
        backgroundElem.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attributes) {
                // The alpha attribute is parsed with 0 as the second argument to floatValue and
                // clamped into the range 0 to 1 below.
                float alpha = ParserUtils.floatValue(attributes
                        .getValue("", A_ALPHA), 0);
                // Clamping keeps the later scaling inside 0 to 255. For example, alpha 1.7 becomes
                // 1, giving 255, and alpha -0.3 becomes 0, giving 0.
                if (alpha > 1) {
                    alpha = 1;
                } else if (alpha < 0) {
                    alpha = 0;
                }
                String filename = attributes.getValue("",
                        A_FILE_NAME);
                String imageResName = ResourceUtils.getResourceBaseName(filename);
                // With no usable resource name, nothing is set and any background image already in
                // settings stays as it is.
                if (imageResName != null && !"".equals(imageResName)) {
                    // The resource name is looked up as a drawable, with -1 passed as the second
                    // argument to getDrawableId.
                    int backgroundImageRes = ResourceUtils.getDrawableId(imageResName,
                            -1);
                    // The alpha is scaled to 0 to 255 and truncated by the int cast. For example,
                    // 0.5 gives 127.5, which becomes 127.
                    SkinParser.this.settings.setBackgroundImage(
                            backgroundImageRes, (int) (255f * alpha));
                }
            }
        }

        );

    }

    public void parse(InputStream stream) throws IOException,
            SAXException {
        // Parses synchronously on the calling thread and decodes the stream as UTF-8. SAX errors
        // and IO failures from the stream propagate to the caller, and any settings already
        // written before the failure stay written.
        Xml.parse(stream, Xml.Encoding.UTF_8, root.getContentHandler());
    }

}
