/*
 * Marks a state the code treats as impossible by always throwing IllegalStateException.
 */
package app.picker;

public abstract class Unreachable {

    public static void fail() {
        throw new IllegalStateException("This should not happen. Please open an issue!");
    }

}
