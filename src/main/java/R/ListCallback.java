/*
 * Listener told when a list of items first loads and again when it changes.
 */
package R;

import java.util.List;

public interface ListCallback<T> {

    public void onLoaded(List<T> data);

    public void onChanged(List<T> data);
}
