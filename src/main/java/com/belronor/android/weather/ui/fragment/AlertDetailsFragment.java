/*
 * Reads the alert from the "alert_details_alert" argument and fills the icon, headline, validity
 * and bulletin. It runs when the content is built and again each time the fragment is unhidden, so
 * a reused instance refreshes from its arguments.
 */
package com.belronor.android.weather.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belronor.android.framework.ui.utils.DateTimeHelper;
import com.belronor.android.framework.ui.utils.ResourceUtils;
import com.belronor.android.framework.wxdata.weather.wo.WeatherAlert;
import com.belronor.android.weather.utils.Statics;
import com.talvivan.android.weather.R;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One weather alert, as its arguments name it: severity icon, headline, validity and bulletin.
 */
public class AlertDetailsFragment extends TabFragment {

    /**
     * Set in initializeContent before showAlert first reads it.
     */
    private View content;

    @Override
    protected int getLayout() {
        return R.layout.fragment_alert_details;
    }

    @Override
    protected void initializeContent(final LayoutInflater inflater, final View content) {
        this.content = content;
        showAlert();
    }

    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            showAlert();
        }
    }

    private void showAlert() {
        // The argument is read without a check, so it must be present before content is built.
        final WeatherAlert alert = getArguments().getParcelable("alert_details_alert");
        ((ImageView) content.findViewById(R.id.detailed_alert_page_icon)).setImageResource(
                ResourceUtils.getDrawableId(Statics.ALERT_PAGE_IMAGE_PREFIX + alert.getType().strSeverity, 0));
        ((TextView) content.findViewById(R.id.detailed_alert_title_text)).setText(alert.getHeadline());
        // Picks the 12- or 24-hour pattern; weatherApp comes from TabFragment.
        final SimpleDateFormat formatter = new SimpleDateFormat(DateTimeHelper.chooseFormat(
                R.string.alerts_actual_time_pattern, R.string.alerts_actual_time_pattern_h24, weatherApp));
        ((TextView) content.findViewById(R.id.detailed_alert_validity_text)).setText(MessageFormat.format(
                getString(R.string.alert_validity_positioned_text), format(alert.getStartTime(), formatter),
                format(alert.getEndTime(), formatter)));
        ((TextView) content.findViewById(R.id.detailed_alert_bulletin)).setText(alert.getBulletin());
    }

    private static String format(final Date date, final SimpleDateFormat formatter) {
        // A missing start or end time shows as NO_DATA instead of failing.
        return date == null ? Statics.NO_DATA : formatter.format(date);
    }

    @Override
    protected String getScreenName() {
        return "Alert Details";
    }
}
