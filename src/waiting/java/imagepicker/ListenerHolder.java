package imagepicker;

/**
 * Holds at most one callback; setting one replaces the previous, and clearListener drops it.
 */
public abstract class ListenerHolder {

    private ResponseCallback listener;

    public void setListener(ResponseCallback listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    public ResponseCallback getListener() {
        return listener;
    }

    protected boolean hasListener() {
        return listener != null;
    }
}
