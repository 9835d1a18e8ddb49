/*
 * Drives, under Robolectric, the activity that other apps share a photo or video into, and checks
 * what StandInServer's UGC handler receives. Each test starts the activity with a share intent
 * through share(), which idles the main looper so the form is laid out and the thumbnail is set
 * before any view is read. fill() then sets all four form inputs before a click on submit.
 * UgcHandler.received() is read as a growing list: each test notes its size first and compares
 * against that, so uploads made by other tests do not change the counts. Which screen is in view
 * is judged by finding the two fragments by tag.
 */
package com.belronor.android.weather.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.belronor.android.framework.ui.controlls.PercentageProgressDialog;
import com.belronor.android.weather.MainLooper;
import com.talvivan.android.weather.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import standin.StandInServer;
import standin.UgcHandler;

@RunWith(RobolectricTestRunner.class)
public class UGCExternalFormSubmissionActivityTest {

    /**
     * Upper bound handed to MainLooper.runUntil while waiting for the activity to finish after a
     * submit.
     */
    private static final long TIMEOUT = 20000;

    /**
     * The Robolectric application, cast to the app's type for its cache directory, settings
     * accessor and assets.
     */
    private WeatherApp app;

    @Before
    public void setUp() throws Exception {
        // Started before every test so that a submit has a server to reach.
        StandInServer.start();
        app = (WeatherApp) RuntimeEnvironment.getApplication();
    }

    /** Starts the activity as Android does for another app sharing the file as the MIME type. */
    private static UGCExternalFormSubmissionActivity share(final File file, final String type) {
        // The file travels as a file URI in EXTRA_STREAM, the extra a share intent carries its
        // content in.
        final Intent intent = new Intent(Intent.ACTION_SEND).setType(type)
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        // setup() takes the activity through create, start and resume, so its views exist when it
        // is returned.
        final UGCExternalFormSubmissionActivity activity =
                Robolectric.buildActivity(UGCExternalFormSubmissionActivity.class, intent).setup().get();
        // Runs the work posted during startup, such as setting the thumbnail, before the caller
        // reads any view.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Writes a 600 by 400 image of one colour as PNG into the cache directory and returns the
     * file.
     */
    private File photo() throws Exception {
        final File file = new File(app.getCacheDir(), "photo.png");
        final Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        // A single colour makes any pixel of the scaled thumbnail a fair check of its content,
        // wherever it is sampled.
        bitmap.eraseColor(Color.rgb(200, 80, 40));
        // The stream is closed before the file is returned, so the whole PNG is on disk before it
        // is shared.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Sets every input on each call, so a call replaces all values left by the one before, which
     * the refusal loop relies on.
     */
    private static void fill(final UGCExternalFormSubmissionActivity activity, final String title, final String email,
            final String description, final boolean agreed) {
        ((EditText) activity.findViewById(R.id.ugc_title_field)).setText(title);
        ((EditText) activity.findViewById(R.id.ugc_email_field)).setText(email);
        ((EditText) activity.findViewById(R.id.ugc_description_field)).setText(description);
        ((CheckBox) activity.findViewById(R.id.ugc_terms_checkbox)).setChecked(agreed);
    }

    private static boolean visible(final UGCExternalFormSubmissionActivity activity, final String tag) {
        // findFragmentByTag gives null when no fragment with that tag was added; isVisible is
        // false for an added but hidden fragment.
        final Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isVisible();
    }

    @Test
    public void sharedPhotoIsShownSubmittedAndConfirmed() throws Exception {
        final File photo = photo();
        final int before = UgcHandler.received().size();
        final UGCExternalFormSubmissionActivity activity = share(photo, "image/png");

        final ImageView thumbnail = (ImageView) activity.findViewById(R.id.ugc_media_thumbnail);
        final Bitmap shown = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
        // The 600-pixel-wide photo is shown 300 wide, half its size, and keeps its colour.
        assertEquals(300, shown.getWidth());
        assertEquals(Color.rgb(200, 80, 40), shown.getPixel(10, 10));

        fill(activity, "Hail on Main St", "reporter@example.com", "Hail as big as marbles", true);
        activity.findViewById(R.id.ugc_submit).performClick();
        // Finishing is what follows a completed upload, so waiting for it waits for the whole
        // submission.
        assertTrue(MainLooper.runUntil(activity::isFinishing, TIMEOUT));
        // The progress dialog must have reached 100 by the time the activity finishes.
        assertEquals(100, ((PercentageProgressDialog) ShadowDialog.getLatestDialog()).getProgress());

        assertEquals(activity.getString(R.string.ugc_submit_success), ShadowToast.getTextOfLatestToast());
        // Exactly one new upload arrived; with list indexes from zero it sits at index before, for
        // example index 3 when 3 came earlier.
        assertEquals(before + 1, UgcHandler.received().size());
        final UgcHandler.Upload upload = UgcHandler.received().get(before);
        assertEquals("Hail on Main St", upload.fields.get("title"));
        assertEquals("reporter@example.com", upload.fields.get("email"));
        assertEquals("Hail as big as marbles", upload.fields.get("description"));
        // source is set by the app, not typed into the form.
        assertEquals("android", upload.fields.get("source"));
        // The uploaded file must match the shared file byte for byte.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), upload.files.get("file"));
    }

    @Test
    public void missingFieldsUnagreedTermsAndTooLargeFilesAreRefusedUnsent() throws Exception {
        final File video = new File(app.getCacheDir(), "video.mp4");
        try (RandomAccessFile file = new RandomAccessFile(video, "rw")) {
            // One byte over the limit is the smallest size the app should refuse; setLength grows
            // the file without writing content.
            file.setLength(app.getSettingsAccessor().getUGCSettings().getFileSizeLimit() + 1);
        }
        final int before = UgcHandler.received().size();
        final UGCExternalFormSubmissionActivity activity = share(video, "video/mp4");
        // A video gets the drawable for no thumbnail; the shadow tells which resource the drawable
        // was made from.
        assertEquals(R.drawable.ugc_no_thumbnail_available, shadowOf(
                ((ImageView) activity.findViewById(R.id.ugc_media_thumbnail)).getDrawable()).getCreatedFromResId());

        // Each row holds title, email, description, whether the terms are ticked, and the toast
        // expected; each changes one input from a valid form, and the last is fully valid so only
        // the file size is left to refuse it. A blank email of one space is refused as missing,
        // not as invalid.
        final Object[][] refusals = {
            {"", "reporter@example.com", "Flooded road", true, R.string.ugc_enter_title},
            {"Flood", " ", "Flooded road", true, R.string.ugc_enter_email},
            {"Flood", "reporter@", "Flooded road", true, R.string.ugc_enter_valid_email},
            {"Flood", "reporter@example.com", "", true, R.string.ugc_enter_description},
            {"Flood", "reporter@example.com", "Flooded road", false, R.string.ugc_must_agree_terms},
            {"Flood", "reporter@example.com", "Flooded road", true, R.string.ugc_selected_file_size_is_too_big},
        };
        // The latest toast is read right after each click, so each row is checked against its own
        // message.
        for (Object[] refusal : refusals) {
            fill(activity, (String) refusal[0], (String) refusal[1], (String) refusal[2], (Boolean) refusal[3]);
            activity.findViewById(R.id.ugc_submit).performClick();
            assertEquals(activity.getString((Integer) refusal[4]), ShadowToast.getTextOfLatestToast());
        }
        // Gives any upload that had started time to reach the server before the count is compared.
        MainLooper.runFor(500);
        assertEquals(before, UgcHandler.received().size());
        // A refused submit leaves the form open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void termsLinkOpensTermsAndBackOrAcceptReturnsToForm() throws Exception {
        final UGCExternalFormSubmissionActivity activity = share(photo(), "image/png");
        // Tags under which the activity adds its form and terms fragments.
        final String form = "ugc_form_submission_fragment";
        final String terms = "ugc_terms_of_service_fragment";

        activity.findViewById(R.id.ugc_terms_of_service_lable).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(visible(activity, terms));
        assertFalse(visible(activity, form));
        final WebView text = (WebView) activity.findViewById(R.id.content_web_view);
        // The terms page is loaded from the app's assets.
        assertEquals("file:///android_asset/ugc_terms.html", shadowOf(text).getLastLoadedUrl());
        // open throws if the asset is missing, which fails the test when the page the web view
        // loads is not packaged.
        app.getAssets().open("ugc_terms.html").close();

        // Going back from the terms returns to the form without ticking the box and without
        // closing the activity.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(visible(activity, form));
        assertFalse(visible(activity, terms));
        assertFalse(((CheckBox) activity.findViewById(R.id.ugc_terms_checkbox)).isChecked());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.ugc_terms_of_service_lable).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The button is looked up inside the terms fragment's view because the form has a view
        // with the same id, which activity.findViewById could find first.
        activity.getSupportFragmentManager().findFragmentByTag(terms).getView().findViewById(R.id.ugc_submit)
                .performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(visible(activity, form));
        // Accepting the terms returns to the form with the box ticked.
        assertTrue(((CheckBox) activity.findViewById(R.id.ugc_terms_checkbox)).isChecked());

        // Back on the form itself closes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
