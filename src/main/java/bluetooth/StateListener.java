/*
 * Callback contract for scan start and stop and for connection state changes.
 */
package bluetooth;

public interface StateListener {
    void onScanStart();

    void onScanStop();

    void onConnected();

    void onDisconnected();
}
