/*
 * Receives two result lists on success, or a Throwable on error.
 */
package imagepicker;

import java.util.List;

public interface ResultCallback {
    void onResult(List<?> result, List<?> encodedImages);
    void onError(Throwable t);
}
