package ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base client proxy for an Android AIDL-style remote interface.
 * Handles parcel creation, transaction dispatch, and oneway calls.
 */
public abstract class RemoteProxy implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected RemoteProxy(IBinder remote, String interfaceDescriptor) {
        binder = remote;
        descriptor = interfaceDescriptor;
    }

    @Override public final IBinder asBinder() {
        return binder;
    }

    /** Obtains a parcel that already carries the interface token. */
    protected final Parcel obtainRequestParcel() {
        // The interface token goes first so the stub's enforceInterface check can match it against
        // its descriptor.
        Parcel in = Parcel.obtain();
        in.writeInterfaceToken(descriptor);
        return in;
    }

    /**
     * This is a synchronous call, and any exception the remote side wrote into the reply is
     * rethrown here. Both parcels are recycled in every case, so the caller must not touch the
     * request afterwards.
     */
    protected final void transactAndRead(int op, Parcel in) throws RemoteException {
        Parcel out = Parcel.obtain();
        try {
            binder.transact(op, in, out, 0);
            out.readException();
        } finally {
            in.recycle();
            out.recycle();
        }
    }

    protected final void transactOneway(int op, Parcel in) {
        try {
            // One-way call using the given transaction code.
            binder.transact(op, in, null, IBinder.FLAG_ONEWAY);
        } catch (RemoteException e) {
            // The RemoteException surfaces unchecked, without a throws clause.
            throw sneakyThrow(e);
        } finally {
            in.recycle();
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
