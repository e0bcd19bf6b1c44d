/*
 * Base for the calling side of a Binder interface. Subclasses get a request parcel that already
 * carries the descriptor token, fill it in, then hand it to transactAndCheck, which sends it and
 * rethrows any remote exception.
 */
package credentials.binder;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteProxy implements IInterface {

    private final IBinder binder;
    private final String  descriptor;

    protected RemoteProxy(IBinder iBinder, String descriptor) {
        this.binder     = iBinder;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() { return binder; }

    protected final Parcel createRequestParcel() {
        Parcel p = Parcel.obtain();
        p.writeInterfaceToken(descriptor);
        return p;
    }

    // Sends the request, rethrows any remote exception and recycles both parcels
    protected final void transactAndCheck(int transactionCode, Parcel request) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            // Flags 0 make this a two-way call that blocks until the reply arrives, and
            // readException then checks that reply.
            binder.transact(transactionCode, request, reply, 0);
            reply.readException();
        } finally {
            request.recycle();
            reply.recycle();
        }
    }
}
