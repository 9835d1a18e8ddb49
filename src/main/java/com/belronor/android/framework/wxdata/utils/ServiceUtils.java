package com.belronor.android.framework.wxdata.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belronor.android.framework.wxdata.exceptions.BitmapCorruptedException;
import com.belronor.android.framework.wxdata.geodata.items.GeoObject;
import com.google.android.maps.GeoPoint;

/**
 * Helpers of the data layer: time, URL encoding, map distances, bitmaps and private files.
 */
public final class ServiceUtils {

    /**
     * Pixels on a tile side. At zoom z the world is 256 << z pixels wide.
     */
    private static final int TILE_SIZE = 256;

    /**
     * Turns the world width into pixels per kilometre.
     */
    private static final double EARTH_CIRCUMFERENCE_KM = 40075.016686;

    private ServiceUtils() {
    }

    public static long getCurrentTimeMs() {
        return System.currentTimeMillis();
    }

    /**
     * @return the text encoded as one URL path segment (spaces as %20)
     */
    public static String encodeForUrl(String text) {
        try {
            // URLEncoder writes spaces as + for forms; a real + was already %2B, so the replace
            // touches only spaces. A / becomes %2F, so the text stays one segment.
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the distance in pixels between the two objects on the Mercator map, at the higher of
     *         their declutter levels (the lowest level at which both are shown)
     */
    public static int calculatePixelDistance(GeoObject a, GeoObject b) {
        // The world width at the higher zoom. For example, 256 << 3 = 2048. Zoom levels must stay
        // below 23, because 256 << 23 overflows int.
        double worldSize = TILE_SIZE << Math.max(a.getZoomLevel(), b.getZoomLevel());
        double dx = getWorldX(a.getGeoPoint(), worldSize) - getWorldX(b.getGeoPoint(), worldSize);
        double dy = getWorldY(a.getGeoPoint(), worldSize) - getWorldY(b.getGeoPoint(), worldSize);
        return (int) Math.round(Math.sqrt(dx * dx + dy * dy));
    }

    /**
     * @return the point's Web-Mercator x in pixels from 180°W, on a world that is worldSize pixels wide
     */
    public static double getWorldX(GeoPoint p, double worldSize) {
        // For example, longitude 0 on a 512-pixel world gives 256.
        return (p.getLongitudeE6() / 1E6 + 180) / 360 * worldSize;
    }

    /**
     * @return the point's Web-Mercator y in pixels from the north edge, on a world that is worldSize pixels high
     */
    public static double getWorldY(GeoPoint p, double worldSize) {
        double sin = Math.sin(Math.toRadians(p.getLatitudeE6() / 1E6));
        // The equator gives half the size, and points further north give smaller values. Latitudes
        // of ±90° give an infinite y.
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }

    /**
     * @return the pixels per kilometre at the equator at that zoom level
     */
    public static float getPixelsPerKm(int zoomLevel) {
        // For example, zoom 0 gives 256 / 40075.016686 ≈ 0.0064 pixels per km.
        return (float) ((TILE_SIZE << zoomLevel) / EARTH_CIRCUMFERENCE_KM);
    }

    public static Bitmap getBitmapFromFile(File file) throws IOException, BitmapCorruptedException {
        // Checked first, so a missing path or a directory fails as FileNotFoundException rather
        // than as a decode error.
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        return getBitmapfromBytes(readBytes(file.getPath()));
    }

    /**
     * @return the bitmap of an app-private file, or null
     */
    public static Bitmap getBitmapFromFileErrorFree(Context context, String privateFileName) {
        if (privateFileName == null) {
            return null;
        }
        // decodeFile returns null for a missing or undecodable file, so no exception leaves this
        // method.
        return BitmapFactory.decodeFile(context.getFileStreamPath(privateFileName).getPath());
    }

    public static Bitmap getBitmapfromBytes(byte[] bytes) throws BitmapCorruptedException {
        // decodeByteArray returns null, not an exception, for bytes that aren't an image.
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            throw new BitmapCorruptedException("bitmap can't be decoded");
        }
        return bitmap;
    }

    /**
     * @return true if the bytes decode to a bitmap
     */
    public static boolean checkBitmap(byte[] bytes) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            return false;
        }
        // The bitmap only proves the bytes decode, so its memory is freed at once.
        bitmap.recycle();
        return true;
    }

    public static byte[] readBytes(String path) throws IOException {
        return readAll(new FileInputStream(path));
    }

    /**
     * @return the bytes of an app-private file, or null
     */
    public static byte[] readBytesErrorFree(Context context, String fileName) {
        try {
            // A missing file throws FileNotFoundException, which is an IOException, so it also
            // gives null.
            return readAll(context.openFileInput(fileName));
        } catch (IOException e) {
            return null;
        }
    }

    public static void writeBytes(Context context, byte[] bytes, String fileName) throws IOException {
        // MODE_PRIVATE without append replaces any earlier content of the file.
        FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    public static void deleteFile(Context context, String fileName) {
        context.deleteFile(fileName);
    }

    /**
     * @return the total bytes of the app-private files whose names start with the prefix
     */
    public static long getUsedSize(Context context, String fileNamePrefix) {
        long size = 0;
        for (String name : context.fileList()) {
            if (name.startsWith(fileNamePrefix)) {
                size += context.getFileStreamPath(name).length();
            }
        }
        return size;
    }

    /**
     * @return everything the stream gives; the stream is closed
     */
    public static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end. Into a non-empty buffer it never returns 0, so the > 0
            // test stops only at the end.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // Closed even when reading fails, so callers hand over the stream and never close it
            // themselves.
            in.close();
        }
    }
}
