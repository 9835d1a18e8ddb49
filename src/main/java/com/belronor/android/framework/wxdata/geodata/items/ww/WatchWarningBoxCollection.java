/*
 * Holds WatchWarningBox objects, passes itself to the listener's watch-warning callback, and can
 * be sent through a Parcel together with its last polling time and category feature id.
 */
package com.belronor.android.framework.wxdata.geodata.items.ww;

import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.wxdata.controller.helpers.GeoDataUpdateListener;
import com.belronor.android.framework.wxdata.geodata.items.GeoDataCollection;

public class WatchWarningBoxCollection extends GeoDataCollection<WatchWarningBox> implements Parcelable {

    public static final Parcelable.Creator<WatchWarningBoxCollection> CREATOR = new Creator<WatchWarningBoxCollection>() {

        @Override
        public WatchWarningBoxCollection[] newArray(int size) {
            return new WatchWarningBoxCollection[size];
        }

        @Override
        public WatchWarningBoxCollection createFromParcel(Parcel source) {
            return new WatchWarningBoxCollection(source);
        }
    };
	
	public WatchWarningBoxCollection() {
		super();
	}

	@Override
	public void notifyGeoDataUpdated(GeoDataUpdateListener listener) {
		// Hands over the collection object itself rather than only its data list.
		listener.onUpdateWatchWarningBoxes(this);

	}

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order list, polling time, category id must match the reads in the private
        // constructor below.
        dest.writeTypedList(getData());
        dest.writeLong(getLastPollingTime());
        dest.writeString(getCategoryFeatureId());
    }

    private WatchWarningBoxCollection(Parcel in) {
        // Java evaluates arguments left to right, so the list is read before the long, matching
        // the write order; the category id is read last and assigned directly to the inherited
        // field.
        super(in.createTypedArrayList(WatchWarningBox.CREATOR), in.readLong());
        this.categoryFeatureId = in.readString();
    }

}
