package ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base server stub for an Android AIDL-style remote interface.
 * Dispatches binder transactions and also doubles as the local interface object.
 */
public abstract class RemoteStub extends Binder implements IInterface {
    protected RemoteStub(String interfaceDescriptor) {
        // Lets queryLocalInterface return this object to same-process callers, so they skip
        // parceling.
        attachInterface(this, interfaceDescriptor);
    }

    @Override public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes above LAST_CALL_TRANSACTION are system transactions and are tried on Binder first.
        // User codes must carry this interface's token.
        if (code > IBinder.LAST_CALL_TRANSACTION) {
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            data.enforceInterface(getInterfaceDescriptor());
        }
        return handleTransaction(code, data, reply, flags);
    }

    protected abstract boolean handleTransaction(int code, Parcel data, Parcel reply, int flags);
}
