package app.dynamic;

import android.os.IInterface;

import com.google.android.gms.internal.common.i_2;

/**
 * An IInterface for a wrapped object; Stub passes the IObjectWrapper descriptor string to its base
 * class.
 */
public interface ObjectWrapper extends IInterface {

    public static abstract class Stub extends i_2 implements ObjectWrapper {
        public Stub() {
            super("com.google.android.gms.dynamic.IObjectWrapper");
        }
    }
}
