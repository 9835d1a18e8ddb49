package standin;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * The weather report of a place at a moment, derived from the place (latitude, longitude, time zone, alerts in force)
 * and the clock: temperatures follow the season and the hour of the day, sky and wind vary by hash of the place and
 * the time, sunrise and sunset follow the sun. Sections by filter code: 1 current, 3 hourly, 4 daily, 9 alerts.
 */
final class WeatherReport {

    private static final long HOUR = 3600000L;
    private static final long DAY = 24 * HOUR;
    private static final int HOURS = 48;
    private static final int DAYS = 10;

    private static final TimeZone GMT = TimeZone.getTimeZone("GMT");
    private static final String[] CARDINALS = { "N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW" };

    /** Sky kinds: clear, partly cloudy, cloudy, showers, storms. */
    private static final String[] SKY_DAY = { "Sunny", "Partly Cloudy", "Cloudy", "Showers", "Thunderstorms" };
    private static final String[] SKY_NIGHT = { "Clear", "Partly Cloudy", "Cloudy", "Showers", "Thunderstorms" };
    private static final String[] SKY_SHORT = { "Sunny", "P Cloudy", "Cloudy", "Showers", "T-Storms" };
    /** Icon codes, of the app's set wx_65..wx_116 (86 stands for "not available"). */
    private static final int[] ICON_DAY = { 96, 83, 116, 87, 105 };
    private static final int[] ICON_NIGHT = { 113, 100, 116, 87, 105 };
    private static final int[] PRECIP = { 0, 10, 20, 50, 70 };
    private static final double[] UV_FACTOR = { 1, 0.7, 0.4, 0.3, 0.2 };

    private final Gazetteer.Place place;
    private final long now;

    private WeatherReport(Gazetteer.Place place, long now) {
        this.place = place;
        this.now = now;
    }

    static String xml(Gazetteer.Place place, long now, Set<String> filter) {
        return new WeatherReport(place, now).build(filter);
    }

    private String build(Set<String> filter) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<WeatherReport><City");
        ServicesHandler.attr(sb, "Id", place.id);
        ServicesHandler.attr(sb, "Name", place.name);
        ServicesHandler.attr(sb, "TimeZone", place.utcOffset);
        sb.append(">\n");
        if (filter.contains("1")) {
            current(sb);
        }
        if (filter.contains("3")) {
            long first = now - now % HOUR;
            for (int i = 1; i <= HOURS; i++) {
                hour(sb, i, first + i * HOUR);
            }
        }
        if (filter.contains("4")) {
            long midnight = localMidnight(now);
            for (int d = 1; d <= DAYS; d++) {
                day(sb, d, midnight + (d - 1) * DAY);
            }
        }
        if (filter.contains("9")) {
            for (int i = 0; i < place.alerts.size(); i++) {
                alert(sb, place.alerts.get(i), i);
            }
        }
        return sb.append("</City></WeatherReport>\n").toString();
    }

    private void current(StringBuilder sb) {
        int temp = (int) Math.round(tempF(now));
        int sky = sky(now);
        int rh = humidity(now, sky);
        int wind = windMph(now);
        int windDir = windDir(now);
        sb.append(" <CurrentObservation");
        ServicesHandler.attr(sb, "IconCode", icon(now, sky));
        ServicesHandler.attr(sb, "RelHumidity", rh);
        ServicesHandler.attr(sb, "ReportTime", format("M/d/yyyy h:mm:ss a", TimeZone.getDefault(), now - now % (20 * 60000L)));
        temperatures(sb, "Temp", temp);
        temperatures(sb, "DewPt", dewPoint(temp, rh));
        ServicesHandler.attr(sb, "WndSpdMph", wind);
        ServicesHandler.attr(sb, "WndDirDegr", windDir);
        ServicesHandler.attr(sb, "WndDirCardinal", cardinal(windDir));
        ServicesHandler.attr(sb, "WndGustMph", wind + (int) (8 * noise("g" + now / HOUR)));
        ServicesHandler.attr(sb, "Pressure", String.format(Locale.US, "%.2f", 29.7 + 0.6 * noise("p" + now / HOUR / 6)));
        ServicesHandler.attr(sb, "Weather", skyName(now, sky));
        ServicesHandler.attr(sb, "Sky", skyName(now, sky));
        ServicesHandler.attr(sb, "Ceiling", sky == 0 ? "Unlimited" : sky == 1 ? "25000" : "4000");
        ServicesHandler.attr(sb, "Visibility", visibilityMi(sky));
        temperatures(sb, "HeatIdx", heatIndex(temp, rh));
        temperatures(sb, "WndChill", windChill(temp, wind));
        ServicesHandler.attr(sb, "CodedWeather", "");
        ServicesHandler.attr(sb, "EnhancedWeather", "");
        ServicesHandler.attr(sb, "ReportText", "");
        sb.append("/>\n");
    }

    private void hour(StringBuilder sb, int num, long t) {
        int temp = (int) Math.round(tempF(t));
        int sky = sky(t);
        int rh = humidity(t, sky);
        int wind = windMph(t);
        int windDir = windDir(t);
        int visibility = visibilityMi(sky);
        sb.append(" <Hour");
        ServicesHandler.attr(sb, "HourNum", num);
        ServicesHandler.attr(sb, "IconCode", icon(t, sky));
        ServicesHandler.attr(sb, "RelHumidity", rh);
        ServicesHandler.attr(sb, "ReportTime", format("M/d/yyyy h:mm:ss a", TimeZone.getDefault(), now - now % HOUR));
        temperatures(sb, "Temp", temp);
        ServicesHandler.attr(sb, "ValidDateUtc", format("M/d/yyyy h:mm:ss a", GMT, t));
        ServicesHandler.attr(sb, "ValidDateLocal", format("M/d/yyyy h:mm:ss a", GMT, t + place.utcOffset * HOUR));
        ServicesHandler.attr(sb, "PrecipChance", precipChance(t, sky));
        windSpeeds(sb, wind);
        ServicesHandler.attr(sb, "WndDirDegr", windDir);
        ServicesHandler.attr(sb, "WndDirCardinal", cardinal(windDir));
        temperatures(sb, "HeatIdx", heatIndex(temp, rh));
        temperatures(sb, "WndChill", windChill(temp, wind));
        ServicesHandler.attr(sb, "VisibilityMi", visibility);
        ServicesHandler.attr(sb, "VisibilityKm", Math.round(visibility * 1.609));
        temperatures(sb, "DewPt", dewPoint(temp, rh));
        ServicesHandler.attr(sb, "SkyShort", SKY_SHORT[sky]);
        sb.append("/>\n");
    }

    private void day(StringBuilder sb, int num, long midnight) {
        long afternoon = midnight + 14 * HOUR;
        long night = midnight + 22 * HOUR;
        int hi = (int) Math.round(tempF(midnight + 15 * HOUR));
        int lo = (int) Math.round(tempF(midnight + 5 * HOUR));
        int sky = sky(afternoon);
        int nightSky = sky(night);
        int wind = windMph(afternoon);
        int windDir = windDir(afternoon);
        double[] sun = sun(midnight);
        sb.append(" <Day");
        ServicesHandler.attr(sb, "DayNum", num);
        ServicesHandler.attr(sb, "IconCode", icon(afternoon, sky));
        ServicesHandler.attr(sb, "RelHumidity", humidity(afternoon, sky));
        ServicesHandler.attr(sb, "HiTempF", hi);
        ServicesHandler.attr(sb, "LoTempF", lo);
        ServicesHandler.attr(sb, "HiTempC", celsius(hi));
        ServicesHandler.attr(sb, "LoTempC", celsius(lo));
        ServicesHandler.attr(sb, "ValidDateUtc", format("M/d/yyyy h:mm:ss a", GMT, midnight + 7 * HOUR));
        ServicesHandler.attr(sb, "ValidDateLocal", format("M/d/yyyy h:mm:ss a", GMT, midnight + 7 * HOUR + place.utcOffset * HOUR));
        ServicesHandler.attr(sb, "PrecipChance", Math.max(precipChance(afternoon, sky), precipChance(night, nightSky)));
        windSpeeds(sb, wind);
        ServicesHandler.attr(sb, "WndDirDegr", windDir);
        ServicesHandler.attr(sb, "WndDirCardinal", cardinal(windDir));
        ServicesHandler.attr(sb, "ShortPhrase", SKY_SHORT[sky]);
        ServicesHandler.attr(sb, "PhraseDay", SKY_DAY[sky] + ". High " + hi + "F.");
        ServicesHandler.attr(sb, "PhraseNight", SKY_NIGHT[nightSky] + ". Low " + lo + "F.");
        ServicesHandler.attr(sb, "PhraseDayC", SKY_DAY[sky] + ". High " + celsius(hi) + "C.");
        ServicesHandler.attr(sb, "PhraseNightC", SKY_NIGHT[nightSky] + ". Low " + celsius(lo) + "C.");
        int uv = (int) Math.round(11 * Math.pow(Math.max(0, Math.cos(Math.toRadians(place.latitude) - declination(midnight))), 3) * UV_FACTOR[sky]);
        ServicesHandler.attr(sb, "UvIdx", uv);
        ServicesHandler.attr(sb, "UvDescr", uv <= 2 ? "Low" : uv <= 5 ? "Moderate" : uv <= 7 ? "High" : uv <= 10 ? "Very High" : "Extreme");
        ServicesHandler.attr(sb, "Sunrise", clock(sun[0]));
        ServicesHandler.attr(sb, "Sunset", clock(sun[1]));
        sb.append("/>\n");
    }

    /**
     * An alert in force from the hour before this one; later alerts of the place last longer.
     */
    private void alert(StringBuilder sb, String type, int index) {
        long start = now - now % HOUR - HOUR;
        long end = start + (6 + 3 * index) * HOUR;
        String until = format("h:mm a", GMT, end + place.utcOffset * HOUR);
        sb.append(" <Alert");
        ServicesHandler.attr(sb, "Type", type);
        ServicesHandler.attr(sb, "StartTime", format("yy:MM:dd:HH:mm:ss", GMT, start));
        ServicesHandler.attr(sb, "EndTime", format("yy:MM:dd:HH:mm:ss", GMT, end));
        ServicesHandler.attr(sb, "Headline", type + " until " + until);
        ServicesHandler.attr(sb, "Bulletin", type + " in effect for " + place.name + " until " + until + ". Follow the advice of local officials.");
        ServicesHandler.attr(sb, "GeographicName", place.name);
        ServicesHandler.attr(sb, "CountyName", place.name);
        sb.append("/>\n");
    }

    /**
     * Yearly mean by latitude, a seasonal swing, a daily cycle peaking at 3 PM local and a day-to-day variation.
     */
    private double tempF(long t) {
        double lat = Math.abs(place.latitude);
        long local = t + place.utcOffset * HOUR;
        double hourOfDay = (local % DAY) / (double) HOUR;
        double season = Math.cos(2 * Math.PI * (dayOfYear(t) - 196) / 365.25) * (place.latitude >= 0 ? 1 : -1);
        return 86 - 0.8 * lat + 0.45 * lat * season + 9 * Math.cos(2 * Math.PI * (hourOfDay - 15) / 24) + 6 * (noise("t" + local / DAY) - 0.5);
    }

    /** The sky kind of the three-hour block of t. */
    private int sky(long t) {
        double r = noise("s" + t / HOUR / 3);
        return r < 0.35 ? 0 : r < 0.6 ? 1 : r < 0.8 ? 2 : r < 0.93 ? 3 : 4;
    }

    private boolean isDaytime(long t) {
        double[] sun = sun(t);
        double hourOfDay = ((t + place.utcOffset * HOUR) % DAY) / (double) HOUR;
        return hourOfDay >= sun[0] && hourOfDay < sun[1];
    }

    /** Rain and storms turn to snow at freezing. */
    private int icon(long t, int sky) {
        if (sky >= 3 && tempF(t) <= 32) {
            return sky == 3 ? 82 : 103;
        }
        return isDaytime(t) ? ICON_DAY[sky] : ICON_NIGHT[sky];
    }

    private String skyName(long t, int sky) {
        if (sky >= 3 && tempF(t) <= 32) {
            return sky == 3 ? "Snow Showers" : "Snow";
        }
        return isDaytime(t) ? SKY_DAY[sky] : SKY_NIGHT[sky];
    }

    private int precipChance(long t, int sky) {
        return PRECIP[sky] + (int) (20 * noise("c" + t / HOUR));
    }

    private int humidity(long t, int sky) {
        return Math.min(100, 35 + 15 * sky + (int) (30 * noise("h" + t / HOUR)));
    }

    private int windMph(long t) {
        return 2 + (int) (16 * noise("w" + t / HOUR / 3));
    }

    private int windDir(long t) {
        return (int) (360 * noise("d" + t / HOUR / 6));
    }

    private static int visibilityMi(int sky) {
        return sky >= 3 ? 3 : 10;
    }

    /**
     * Sunrise and sunset of t's local day, in local hours.
     */
    private double[] sun(long t) {
        double cosH = -Math.tan(Math.toRadians(place.latitude)) * Math.tan(declination(t));
        double halfDay = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosH)))) / 15;
        double noon = 12 + place.utcOffset - place.longitude / 15;
        return new double[] { noon - halfDay, noon + halfDay };
    }

    private double declination(long t) {
        return Math.toRadians(23.44) * Math.sin(2 * Math.PI * (284 + dayOfYear(t)) / 365);
    }

    private int dayOfYear(long t) {
        Calendar c = Calendar.getInstance(GMT, Locale.US);
        c.setTimeInMillis(t + place.utcOffset * HOUR);
        return c.get(Calendar.DAY_OF_YEAR);
    }

    /** The UTC time of the local midnight that starts t's local day. */
    private long localMidnight(long t) {
        long local = t + place.utcOffset * HOUR;
        return local - local % DAY - place.utcOffset * HOUR;
    }

    /** A value in [0, 1) that depends only on the place and the key. */
    private double noise(String key) {
        long h = (place.id + "/" + key).hashCode() * 0x9E3779B97F4A7C15L;
        h ^= h >>> 29;
        h *= 0xBF58476D1CE4E5B9L;
        h ^= h >>> 32;
        return (h >>> 11) / (double) (1L << 53);
    }

    private static void temperatures(StringBuilder sb, String name, int fahrenheit) {
        ServicesHandler.attr(sb, name + "F", fahrenheit);
        ServicesHandler.attr(sb, name + "C", celsius(fahrenheit));
    }

    private static void windSpeeds(StringBuilder sb, int mph) {
        ServicesHandler.attr(sb, "WndSpdMph", mph);
        ServicesHandler.attr(sb, "WndSpdKm", Math.round(mph * 1.609));
        ServicesHandler.attr(sb, "WndSpdKn", Math.round(mph * 0.869));
    }

    private static int celsius(int fahrenheit) {
        return (int) Math.round((fahrenheit - 32) * 5 / 9.0);
    }

    private static int dewPoint(int tempF, int rh) {
        return (int) Math.round(tempF - (100 - rh) / 2.8);
    }

    private static int heatIndex(int t, int rh) {
        if (t < 80) {
            return t;
        }
        return (int) Math.round(-42.379 + 2.04901523 * t + 10.14333127 * rh - 0.22475541 * t * rh - 0.00683783 * t * t - 0.05481717 * rh * rh
                + 0.00122874 * t * t * rh + 0.00085282 * t * rh * rh - 0.00000199 * t * t * rh * rh);
    }

    private static int windChill(int t, int mph) {
        if (t > 50 || mph < 3) {
            return t;
        }
        double v = Math.pow(mph, 0.16);
        return (int) Math.round(35.74 + 0.6215 * t - 35.75 * v + 0.4275 * t * v);
    }

    private static String cardinal(int degrees) {
        return CARDINALS[(int) Math.round(degrees / 22.5) % 16];
    }

    /** Local hours as the "hh:mm:ss a" of sunrise and sunset. */
    private static String clock(double hours) {
        int minutes = (int) Math.round(((hours % 24) + 24) % 24 * 60);
        return format("hh:mm:ss a", GMT, minutes * 60000L);
    }

    private static String format(String pattern, TimeZone zone, long t) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(zone);
        return f.format(new Date(t));
    }
}
