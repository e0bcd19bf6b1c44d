/*
 * Contract for a sink that takes items in bulk and can clear them.
 */
package R;

public interface Collector<T> {
    public void addAll(Iterable<T> data);
    public void reset();
}
