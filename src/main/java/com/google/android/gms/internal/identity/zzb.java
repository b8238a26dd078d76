package com.google.android.gms.internal.identity;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class zzb extends Binder implements IInterface {
    private static zzd zzc_3;

    /**
     * attachInterface makes queryLocalInterface return this object for callers asking for the same
     * descriptor.
     */
    protected zzb(String str) {
        attachInterface(this, str);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    protected boolean dispatchTransaction(int i, Parcel data, Parcel reply, int flags) throws RemoteException {
        return false;
    }

    @Override
    public boolean onTransact(int i, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes above the last user transaction are handled by Binder itself
        if (i <= 16777215) {
            // Application codes must carry this interface's descriptor; a mismatch throws before
            // dispatch.
            data.enforceInterface(getInterfaceDescriptor());
        } else if (super.onTransact(i, data, reply, flags)) {
            return true;
        }
        // System codes that Binder did not handle also fall through to here.
        return dispatchTransaction(i, data, reply, flags);
    }
}
