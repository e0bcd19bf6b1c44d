/*
 * Declares a callback that takes an int key and an Object value.
 */
package app.resources2;

public interface KeyValueCallback {
    void accept(int key, Object value);
}
