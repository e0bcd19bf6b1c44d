package app.logging;

public abstract class LogTags {
    /**
     * Exposes ConsoleLogger's fully qualified class name as a shared tag constant.
     */
    public static final String TAG = ConsoleLogger.class.getName();
}
