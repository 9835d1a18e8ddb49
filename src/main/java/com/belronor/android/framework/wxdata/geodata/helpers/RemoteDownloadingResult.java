package com.belronor.android.framework.wxdata.geodata.helpers;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The answer of a download done by a service: a result id (0 for success), the error of a failure, and additional
 * data (for the watch/warning service, the path of the file that holds the parcelled collection).
 */
public class RemoteDownloadingResult implements Parcelable {

    /**
     * 0 means success; any other id, such as RESULT_FAILED, is a failure that may come with an
     * error.
     */
    public static final int RESULT_OK = 0;
    public static final int RESULT_FAILED = 1;

    private final int resultId;
    private final Throwable error;
    private final String additionalData;

    public static final Parcelable.Creator<RemoteDownloadingResult> CREATOR = new Creator<RemoteDownloadingResult>() {

        @Override
        public RemoteDownloadingResult[] newArray(int size) {
            return new RemoteDownloadingResult[size];
        }

        @Override
        public RemoteDownloadingResult createFromParcel(Parcel source) {
            // Fields are read in the order writeToParcel writes them: result id, error, additional
            // data. Change both places together, or the parcel is misread.
            return new RemoteDownloadingResult(source.readInt(), (Throwable) source.readSerializable(),
                    source.readString());
        }
    };

    public RemoteDownloadingResult(int resultId, Throwable error, String additionalData) {
        this.resultId = resultId;
        this.error = error;
        this.additionalData = additionalData;
    }

    public int getResultId() {
        return resultId;
    }

    public Throwable getError() {
        return error;
    }

    public String getAdditionalData() {
        return additionalData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resultId);
        // The error travels by Java serialization, so it and everything it holds, such as its
        // cause, must be serializable. A null error is written and read back as null.
        dest.writeSerializable(error);
        dest.writeString(additionalData);
    }
}
