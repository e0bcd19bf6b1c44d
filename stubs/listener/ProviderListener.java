/*
 * Stand-in for the image picker library's result listener (com.github.dhaval2404:imagepicker is not
 * served here): gets the choice made in a dialog, or null when it was cancelled.
 */
package listener;

public interface ProviderListener<T> {
    void onResult(T t);
}
