/*
 * Holds one optional ResultCallback that can be replaced or cleared; subclasses use hasListener to
 * check whether one is set.
 */
package imagepicker;

public abstract class ListenerHolder {

    private ResultCallback listener;

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    public ResultCallback getListener() {
        return listener;
    }

    protected boolean hasListener() {
        return listener != null;
    }
}
