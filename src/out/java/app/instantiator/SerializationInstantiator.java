/*
 * Creates instances of one class by calling ObjectInputStream's non-public static
 * newInstance(Class, boolean). The method is looked up and made accessible once in the
 * constructor, and any failure is wrapped in ObjenesisException.
 */
package app.instantiator;

import java.io.ObjectInputStream;
import java.lang.reflect.Method;

import instantiation.Instantiator;
import org.objenesis.ObjenesisException;

public class SerializationInstantiator implements Instantiator {

    /**
     * Slot 0 is set to the target class and slot 1 stays false; the same array is passed on every
     * call.
     */
    private final Object[] args = new Object[]{null, false};
    private final Method method;

    public SerializationInstantiator(final Class type) {
        this.args[0] = type;
        try {
            this.method = ObjectInputStream.class.getDeclaredMethod("newInstance", Class.class, boolean.class);
            this.method.setAccessible(true);
        } catch (final RuntimeException e) {
            throw new ObjenesisException(e);
        } catch (final NoSuchMethodException e) {
            throw new ObjenesisException(e);
        }
    }

    @Override
    public Object newInstance() {
        try {
            // The method is static, so the receiver is null; any failure, including an exception
            // thrown by the invoked method, is rethrown as ObjenesisException.
            return this.method.invoke(null, this.args);
        } catch (final Exception e) {
            throw new ObjenesisException(e);
        }
    }
}
