package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The places of the stand-in location and weather services (data/gazetteer.txt), and the searches on them.
 */
final class Gazetteer {

    /** A fix farther than this from every place matches none. */
    private static final double MAX_NEAREST_KM = 150;

    static final class Place {
        final String id;
        final String name;
        final double latitude;
        final double longitude;
        final String stateName;
        final String stateAbbr;
        final String country;
        final String zip;
        final int utcOffset;
        final String airport;
        final List<String> alerts = new ArrayList<String>();

        Place(String[] f) {
            id = f[0];
            name = f[1];
            latitude = Double.parseDouble(f[2]);
            longitude = Double.parseDouble(f[3]);
            stateName = f[4];
            stateAbbr = f[5];
            country = f[6];
            zip = f[7];
            utcOffset = Integer.parseInt(f[8]);
            airport = f[9];
            if (f.length > 10 && f[10].length() > 0) {
                Collections.addAll(alerts, f[10].split("\\|"));
            }
        }
    }

    private static List<Place> places;

    private Gazetteer() {
    }

    static synchronized List<Place> places() throws IOException {
        if (places == null) {
            List<Place> list = new ArrayList<Place>();
            for (String line : StandInServer.data("gazetteer.txt").split("\n")) {
                if (line.trim().length() > 0 && !line.startsWith("#")) {
                    list.add(new Place(line.split(";", -1)));
                }
            }
            places = list;
        }
        return places;
    }

    static Place byId(String id) throws IOException {
        for (Place p : places()) {
            if (p.id.equalsIgnoreCase(id)) {
                return p;
            }
        }
        return null;
    }

    /**
     * A zip code or id matches exactly; else the places whose name starts with the term.
     */
    static List<Place> byTerm(String term) throws IOException {
        List<Place> result = new ArrayList<Place>();
        for (Place p : places()) {
            if (p.zip.equalsIgnoreCase(term) || p.id.equalsIgnoreCase(term)) {
                result.add(p);
                return result;
            }
        }
        for (Place p : places()) {
            if (startsWith(p.name, term)) {
                result.add(p);
            }
        }
        return result;
    }

    /**
     * The places of a country's state (abbreviation or name) whose name starts with the city.
     */
    static List<Place> byCityState(String country, String state, String city) throws IOException {
        List<Place> result = new ArrayList<Place>();
        for (Place p : places()) {
            boolean inCountry = country.equalsIgnoreCase("US") ? p.id.startsWith("US") : p.country.equalsIgnoreCase(country);
            if (inCountry && (p.stateAbbr.equalsIgnoreCase(state) || p.stateName.equalsIgnoreCase(state)) && startsWith(p.name, city)) {
                result.add(p);
            }
        }
        return result;
    }

    static List<Place> byAirport(String code) throws IOException {
        List<Place> result = new ArrayList<Place>();
        for (Place p : places()) {
            if (p.airport.equalsIgnoreCase(code)) {
                result.add(p);
            }
        }
        return result;
    }

    /**
     * The nearest place within MAX_NEAREST_KM, or none.
     */
    static List<Place> nearest(double latitude, double longitude) throws IOException {
        Place best = null;
        double bestKm = MAX_NEAREST_KM;
        for (Place p : places()) {
            double km = distanceKm(latitude, longitude, p.latitude, p.longitude);
            if (km <= bestKm) {
                best = p;
                bestKm = km;
            }
        }
        List<Place> result = new ArrayList<Place>();
        if (best != null) {
            result.add(best);
        }
        return result;
    }

    private static boolean startsWith(String name, String term) {
        return term.length() > 0 && name.toLowerCase(Locale.US).startsWith(term.toLowerCase(Locale.US));
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
