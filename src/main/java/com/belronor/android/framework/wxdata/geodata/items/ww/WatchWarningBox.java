/*
 * Represents one watch or warning area with its text fields and polygon, can be passed through an
 * Android Parcel, and orders itself by a numeric rank derived from its one-letter type code. The
 * rank is never written to the Parcel: setType and the Parcel constructor both recompute it from
 * the type string.
 */
package com.belronor.android.framework.wxdata.geodata.items.ww;

import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.wxdata.geodata.items.GeoObject;
import com.belronor.android.framework.wxdata.geodata.items.GeoPolygonArea;

public class WatchWarningBox extends GeoObject implements Comparable<WatchWarningBox>, Parcelable {

	private String activeTime;
	private String type;
	private String subType;
	private String desc;

	private GeoPolygonArea polygon;
	
	private int intType;

    public static final Parcelable.Creator<WatchWarningBox> CREATOR = new Creator<WatchWarningBox>() {

        @Override
        public WatchWarningBox[] newArray(int size) {
            return new WatchWarningBox[size];
        }

        @Override
        public WatchWarningBox createFromParcel(Parcel source) {
            return new WatchWarningBox(source);
        }
    };
	
	
	public WatchWarningBox() {		
	}

	
	/**
	 * Maps the eight known letters to ranks 0 through 7; any other code leaves intType as it was,
	 * which for a new object is 0, the same rank as "V". type must be non-null, since equals is
	 * called on it.
	 */
	private void resolveIntType(String type) {
		if(type.equals("V")) {
			this.intType = 0;
		} else if(type.equals("L")) {
			this.intType = 1;
		} else if(type.equals("M")) {
			this.intType = 2;
		} else if(type.equals("H")) {
			this.intType = 3;
		} else if(type.equals("S")) {
			this.intType = 4;
		} else if(type.equals("Y")) {
			this.intType = 5;
		} else if(type.equals("A")) {
			this.intType = 6;
		} else if(type.equals("W")) {
			this.intType = 7;
		}
	}
	
	public String getActiveTime() {
		return activeTime;
	}
	
	public void setActiveTime(String activeTime) {
		this.activeTime = activeTime;
	}
		
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
		this.resolveIntType(type);
	}
	
	public String getSubType() {
		return subType;
	}
	
	public void setSubType(String subType) {
		this.subType = subType;
	}
	
	public String getDesc() {
		return desc;
	}
	
	public void setDesc(String desc) {
		this.desc = desc;
	}
	
	public GeoPolygonArea getPolygon() {
		return polygon;
	}
	
	public void setPolygon(GeoPolygonArea polygon) {
		this.polygon = polygon;
	}


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the private constructor; a new field
        // has to be written and read at the same position.
        dest.writeString(activeTime);
        dest.writeString(type);
        dest.writeString(subType);
        dest.writeString(desc);
        dest.writeParcelable(polygon, flags);
    }
	
    private WatchWarningBox(Parcel in) {
        this.activeTime = in.readString();
        this.type = in.readString();
        // Restores the rank that writeToParcel leaves out, before the remaining fields are read.
        resolveIntType(type);
        this.subType = in.readString();
        this.desc = in.readString();
        this.polygon = in.readParcelable(GeoPolygonArea.class.getClassLoader());
    }

    @Override
	public int compareTo(WatchWarningBox another) {
		// Higher rank sorts first: a "W" box (7) comes before an "A" box (6), and equal ranks tie.
		if(this.intType == another.intType) {
			return 0;
		}

		return (this.intType > another.intType) ? -1 : 1;
	}
}
