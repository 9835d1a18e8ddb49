package com.medialets.advertising;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the Medialets SDK's banner view (the SDK is not available): of the size set, it shows a plain
 * placeholder banner naming its slot and counting the loads that prepare asks for.
 */
public class BannerAdView extends AdView {

    private String slotName;
    private int width;
    private int height;
    private TextView banner;
    private int loads;

    public BannerAdView(Context context) {
        super(context);
    }

    public void setSlotName(String slotName) {
        this.slotName = slotName;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /** Loads the slot's next banner: here a placeholder. */
    public void prepare() {
        if (banner == null) {
            banner = new TextView(getContext());
            banner.setGravity(Gravity.CENTER);
            banner.setTextColor(Color.WHITE);
            banner.setBackgroundColor(Color.rgb(0x20, 0x60, 0xA0));
            addView(banner, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        loads++;
        banner.setText("Medialets " + slotName + " #" + loads);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
