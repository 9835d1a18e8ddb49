/*
 * Backs the screen where the user sends a shared photo or video with a title, e-mail and
 * description. Layout setup wires the buttons and shows a thumbnail decoded from the media in two
 * passes. Submit runs the checks of findProblem in order and starts an UploadTask only when all
 * pass. The task reads the media URI and type from the fragment arguments when it is built. It
 * then streams a multipart body on a background thread while a dialog shows the percentage of
 * media bytes sent, and it leaves the screen only on an HTTP 200 answer.
 */
package com.belronor.android.weather.ui.fragment;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.belronor.android.framework.settings.UGCSettings;
import com.belronor.android.framework.settings.UGCSettings.PostFormField;
import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.framework.ui.controlls.PercentageProgressDialog;
import com.talvivan.android.weather.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.EnumMap;
import java.util.Map;

/**
 * The photo and video submission form: the shared media's thumbnail, title, e-mail, description and the terms
 * checkbox. Submit checks that each field is filled in (the e-mail well formed), the terms are agreed and the media
 * is within the configured size limit, then posts the fields, the media and the configured default values as
 * multipart form data, each field under its configured POST key. Its arguments name the media and its MIME type.
 */
public class UGCSubmissionFormFragment extends TabFragment {

    /**
     * Argument key of the media's content URI, a Parcelable; without it the thumbnail is skipped
     * and submit refuses.
     */
    public static final String ARG_MEDIA_URI = "ugc_media_uri";

    /**
     * Argument key of the MIME type; an image/ prefix decides whether a thumbnail is decoded, and
     * the value is sent as the media part's Content-Type.
     */
    public static final String ARG_MEDIA_TYPE = "ugc_media_type";

    private static final String TAG = UGCSubmissionFormFragment.class.getSimpleName();

    /**
     * Destination id handed to the navigator, not a request code.
     */
    private static final int SCREEN_UGC_TERMS_OF_SERVICE = 1005;

    /** The longest side, in pixels, that the thumbnail is decoded to at least. */
    private static final int THUMBNAIL_SIZE = 256;

    /**
     * Line ending that separates every header and part boundary of the multipart body.
     */
    private static final String CRLF = "\r\n";

    private EditText title;

    private EditText email;

    private EditText description;

    private CheckBox terms;

    @Override
    protected int getLayout() {
        return R.layout.fragment_ugc_submission;
    }

    @Override
    protected void initializeContent(final LayoutInflater inflater, final View content) {
        title = (EditText) content.findViewById(R.id.ugc_title_field);
        email = (EditText) content.findViewById(R.id.ugc_email_field);
        description = (EditText) content.findViewById(R.id.ugc_description_field);
        terms = (CheckBox) content.findViewById(R.id.ugc_terms_checkbox);
        // Decoded from the content URI on each layout setup; null falls back to the placeholder
        // image.
        final Bitmap thumbnail = decodeThumbnail();
        final ImageView thumbnailView = (ImageView) content.findViewById(R.id.ugc_media_thumbnail);
        if (thumbnail == null) {
            thumbnailView.setImageResource(R.drawable.ugc_no_thumbnail_available);
        } else {
            thumbnailView.setImageBitmap(thumbnail);
        }
        // The label opens the terms screen; agreeing there comes back through onActivityResult.
        content.findViewById(R.id.ugc_terms_of_service_lable).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                componentsProvider.getNavigator().navigateTo(SCREEN_UGC_TERMS_OF_SERVICE, null);
            }
        });
        content.findViewById(R.id.ugc_submit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                submit();
            }
        });
        // Cancel leaves the form without sending anything.
        content.findViewById(R.id.ugc_cancel_submission).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                componentsProvider.getNavigator().popBackStack();
            }
        });
    }

    /**
     * The terms of service screen reports here that the terms were accepted.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Checks the box on any call, whatever the request code, result code or data.
        terms.setChecked(true);
    }

    private Uri getMediaUri() {
        return getArguments().getParcelable(ARG_MEDIA_URI);
    }

    private String getMediaType() {
        return getArguments().getString(ARG_MEDIA_TYPE);
    }

    /**
     * @return the image scaled down by a power of two near the thumbnail size; null for a video or an unreadable image
     */
    private Bitmap decodeThumbnail() {
        if (getMediaUri() == null || !getMediaType().startsWith("image/")) {
            return null;
        }
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // First pass: with inJustDecodeBounds only outWidth and outHeight are filled and no
            // pixels are allocated. The stream is reopened for the second pass because this one
            // has consumed it.
            decode(options);
            // The sample size is the largest power of two not above longest side / 256, and at
            // least 1. For example, 3000x2000 gives 3000/256 = 11, highestOneBit 8, and a 375x250
            // bitmap, while a 200-pixel image gives 0 and so 1, full size.
            options.inSampleSize = Math.max(1, Integer.highestOneBit(
                    Math.max(options.outWidth, options.outHeight) / THUMBNAIL_SIZE));
            options.inJustDecodeBounds = false;
            return decode(options);
        } catch (IOException e) {
            if (ConfigInfo.DEBUG) Log.d(TAG, "decodeThumbnail: " + e);
            return null;
        }
    }

    /**
     * Opens a fresh stream on the media for each call and closes it even when decoding throws.
     */
    private Bitmap decode(final BitmapFactory.Options options) throws IOException {
        final InputStream in = getActivity().getContentResolver().openInputStream(getMediaUri());
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * Field text without surrounding white space, so a field of only spaces counts as empty.
     */
    private static String text(final EditText field) {
        return field.getText().toString().trim();
    }

    /**
     * @return the message that tells why the form can't be sent, 0 when it can
     */
    private int findProblem(final UGCSettings settings) {
        // The checks run in this order and the first failing one wins: with title and e-mail both
        // empty, only the title message is shown.
        if (text(title).length() == 0) {
            return R.string.ugc_enter_title;
        }
        if (text(email).length() == 0) {
            return R.string.ugc_enter_email;
        }
        // Matched against the trimmed text, the same value that is later sent.
        if (!Patterns.EMAIL_ADDRESS.matcher(text(email)).matches()) {
            return R.string.ugc_enter_valid_email;
        }
        if (text(description).length() == 0) {
            return R.string.ugc_enter_description;
        }
        if (!terms.isChecked()) {
            return R.string.ugc_must_agree_terms;
        }
        if (getMediaUri() == null) {
            return R.string.ugc_media_uri_unsupported;
        }
        // The size comes from the asset descriptor of the content URI. A file exactly at the limit
        // passes, and one byte over is refused. A URI that can't be opened gets the does-not-exist
        // message.
        try {
            final AssetFileDescriptor media = getActivity().getContentResolver().openAssetFileDescriptor(getMediaUri(), "r");
            final long size = media.getLength();
            media.close();
            return size > settings.getFileSizeLimit() ? R.string.ugc_selected_file_size_is_too_big : 0;
        } catch (IOException e) {
            return R.string.ugc_selected_media_file_does_not_exists;
        }
    }

    private void submit() {
        final UGCSettings settings = weatherApp.getSettingsAccessor().getUGCSettings();
        final int problem = findProblem(settings);
        // Resource ids are never 0, so 0 can mean no problem.
        if (problem != 0) {
            Toast.makeText(getActivity(), problem, Toast.LENGTH_LONG).show();
            return;
        }
        // Only these three types get user values; upload skips any other mapped type except the
        // media.
        final Map<PostFormField.Type, String> values = new EnumMap<PostFormField.Type, String>(PostFormField.Type.class);
        values.put(PostFormField.Type.TITLE, text(title));
        values.put(PostFormField.Type.EMAIL, text(email));
        values.put(PostFormField.Type.DESCRIPTION, text(description));
        // The resolver is taken here, on the main thread, for the background upload.
        new UploadTask(settings, values, getActivity().getContentResolver()).execute();
    }

    /**
     * Posts the form while a progress dialog shows the share of the media sent; on success confirms and leaves the
     * form, else tells to try again.
     */
    private class UploadTask extends AsyncTask<Void, Integer, Boolean> {

        private final UGCSettings settings;

        private final Map<PostFormField.Type, String> values;

        private final ContentResolver resolver;

        /**
         * Read from the arguments when submit builds the task, so the background thread does not
         * touch the fragment.
         */
        private final Uri mediaUri = getMediaUri();

        private final String mediaType = getMediaType();

        /**
         * Made unique per upload by the current time in milliseconds. It separates the parts and,
         * followed by two dashes, ends the body.
         */
        private final String boundary = "ugc" + System.currentTimeMillis();

        private ProgressDialog progress;

        UploadTask(final UGCSettings settings, final Map<PostFormField.Type, String> values,
                final ContentResolver resolver) {
            this.settings = settings;
            this.values = values;
            this.resolver = resolver;
        }

        @Override
        protected void onPreExecute() {
            progress = new PercentageProgressDialog(getActivity());
            progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progress.setMessage(getString(R.string.ugc_sending));
            // Not cancelable, so the user can't dismiss it during the upload; it is dismissed only
            // in onPostExecute.
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected void onProgressUpdate(final Integer... percent) {
            // Receives values from writeMedia, 0 to 100.
            progress.setProgress(percent[0]);
        }

        @Override
        protected Boolean doInBackground(final Void... params) {
            try {
                return upload();
            } catch (IOException e) {
                if (ConfigInfo.DEBUG) Log.d(TAG, "upload: " + e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean sent) {
            // Closed before the toast, which is shown with the dialog's context.
            progress.dismiss();
            Toast.makeText(progress.getContext(), sent ? R.string.ugc_submit_success : R.string.ugc_submit_fail_try_again,
                    Toast.LENGTH_LONG).show();
            // Only a sent form leaves the screen; on failure the fields stay filled for another
            // try.
            if (sent) {
                componentsProvider.getNavigator().popBackStack();
            }
        }

        private boolean upload() throws IOException {
            final HttpURLConnection connection = (HttpURLConnection) new URL(settings.getUploadUrl()).openConnection();
            try {
                connection.setDoOutput(true);
                // Chunk length 0 picks the default, so the body is streamed in chunks without a
                // Content-Length and without being buffered whole.
                connection.setChunkedStreamingMode(0);
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                final OutputStream out = connection.getOutputStream();
                // Parts are written in the mapping's iteration order, and the media part goes
                // wherever its field appears. A field type with no collected value writes nothing.
                for (PostFormField field : settings.getPostKeyMapping().values()) {
                    if (field.getType() == PostFormField.Type.MEDIA) {
                        writeMedia(out, field.getPostKey());
                    } else if (values.containsKey(field.getType())) {
                        writeField(out, field.getPostKey(), values.get(field.getType()));
                    }
                }
                // Configured constant pairs follow the form fields, each as its own part.
                for (Map.Entry<String, String> value : settings.getPostDefaultValues().entrySet()) {
                    writeField(out, value.getKey(), value.getValue());
                }
                // Closing delimiter: the boundary followed by two dashes ends the multipart body.
                write(out, "--" + boundary + "--" + CRLF);
                // Closing the stream finishes the request before the answer is read.
                out.close();
                if (ConfigInfo.DEBUG) Log.d(TAG, "upload: answer " + connection.getResponseCode());
                // Any status but 200, redirects and 201 included, counts as a failure.
                return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
            } finally {
                // Runs on success and on exception alike.
                connection.disconnect();
            }
        }

        private void writeField(final OutputStream out, final String name, final String value) throws IOException {
            // Each part is written as dashes and the boundary, the disposition header naming the
            // POST key, an empty line, then the value and a line end.
            write(out, "--" + boundary + CRLF + "Content-Disposition: form-data; name=\"" + name + "\"" + CRLF + CRLF
                    + value + CRLF);
        }

        private void writeMedia(final OutputStream out, final String name) throws IOException {
            // The filename is the last path segment of the content URI, and the Content-Type is
            // the argument's MIME type.
            write(out, "--" + boundary + CRLF + "Content-Disposition: form-data; name=\"" + name + "\"; filename=\""
                    + mediaUri.getLastPathSegment() + "\"" + CRLF + "Content-Type: " + mediaType + CRLF + CRLF);
            // A second descriptor on the same URI, opened separately from the one used for the
            // size check in findProblem.
            final AssetFileDescriptor media = resolver.openAssetFileDescriptor(mediaUri, "r");
            final InputStream in = media.createInputStream();
            try {
                final byte[] buffer = new byte[8192];
                long sent = 0;
                int count;
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                    sent += count;
                    // Percent of the descriptor's length sent so far; for example, 4096 of 16384
                    // bytes gives 25. The multiplication is done in long, so large files don't
                    // overflow.
                    publishProgress((int) (sent * 100 / media.getLength()));
                }
            } finally {
                in.close();
            }
            // Line end that closes the media part before the next boundary.
            write(out, CRLF);
        }

        private void write(final OutputStream out, final String text) throws IOException {
            // Headers and values are encoded as UTF-8 bytes.
            out.write(text.getBytes("UTF-8"));
        }
    }
}
