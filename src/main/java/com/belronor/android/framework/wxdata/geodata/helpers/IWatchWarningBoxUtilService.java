/*
 * The Java form of the AIDL interface:
 *
 * package com.belronor.android.framework.wxdata.geodata.helpers;
 * parcelable RemoteDownloadingResult;
 * interface IWatchWarningBoxUtilService {
 *     RemoteDownloadingResult getWatchWarningBoxCollection(String url, int geoTypeId, String featureId,
 *             long pollingInterval, boolean skipCache);
 * }
 */
package com.belronor.android.framework.wxdata.geodata.helpers;

/**
 * The watch/warning service's interface: downloads and parses the boxes of a feature and answers the path of the file
 * that holds the parcelled collection.
 */
public interface IWatchWarningBoxUtilService extends android.os.IInterface {

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements IWatchWarningBoxUtilService {
        /**
         * Written as a token by the proxy and checked by onTransact, so both ends must use the
         * same string.
         */
        private static final java.lang.String DESCRIPTOR =
                "com.belronor.android.framework.wxdata.geodata.helpers.IWatchWarningBoxUtilService";

        /**
         * The only transaction code of this interface; the proxy and onTransact must agree on it.
         */
        static final int TRANSACTION_getWatchWarningBoxCollection = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface in asInterface
            // can find it in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IWatchWarningBoxUtilService interface, generating a proxy if needed.
         */
        public static IWatchWarningBoxUtilService asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process the stub itself is found and returned, and calls skip
            // parcelling; otherwise a proxy wraps the remote binder.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IWatchWarningBoxUtilService) {
                return (IWatchWarningBoxUtilService) iin;
            }
            return new IWatchWarningBoxUtilService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the standard interface query with the descriptor.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getWatchWarningBoxCollection: {
                    // Rejects a call whose interface token differs from DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    // The arguments are read in the exact order the proxy writes them: url, type
                    // id, feature id, interval, skip flag.
                    java.lang.String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    java.lang.String _arg2 = data.readString();
                    long _arg3 = data.readLong();
                    // The boolean travels as an int, written by the proxy as 1 or 0.
                    boolean _arg4 = (0 != data.readInt());
                    RemoteDownloadingResult _result = this.getWatchWarningBoxCollection(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    // A leading 1 or 0 marks whether a result follows; the proxy reads this flag
                    // before it decides to unparcel.
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
            }
            // Any other code goes to the default Binder handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IWatchWarningBoxUtilService {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public RemoteDownloadingResult getWatchWarningBoxCollection(java.lang.String url, int geoTypeId,
                    java.lang.String featureId, long pollingInterval, boolean skipCache) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                RemoteDownloadingResult _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    _data.writeInt(geoTypeId);
                    _data.writeString(featureId);
                    _data.writeLong(pollingInterval);
                    _data.writeInt(skipCache ? 1 : 0);
                    // Flag 0 makes the call synchronous: it blocks until the service has written
                    // the reply.
                    mRemote.transact(Stub.TRANSACTION_getWatchWarningBoxCollection, _data, _reply, 0);
                    // Rethrows an exception the remote side wrote into the reply; on success
                    // onTransact writes writeNoException.
                    _reply.readException();
                    // Must mirror the presence flag written in onTransact; a 0 gives a null
                    // result.
                    if (0 != _reply.readInt()) {
                        _result = RemoteDownloadingResult.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    // Both parcels go back to the pool whether the transaction succeeds or throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    /**
     * Declares RemoteException because a remote call can fail in transport.
     */
    public RemoteDownloadingResult getWatchWarningBoxCollection(java.lang.String url, int geoTypeId,
            java.lang.String featureId, long pollingInterval, boolean skipCache) throws android.os.RemoteException;
}
