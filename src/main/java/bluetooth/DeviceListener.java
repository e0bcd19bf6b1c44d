/*
 * Callback contract for device changes: local name or address label updates, and a device being
 * named, updated or removed.
 */
package bluetooth;

import android.bluetooth.BluetoothDevice;

public interface DeviceListener {
    void onNameChanged(String name);

    void onAddressChanged(String label);

    void onDeviceNamed(BluetoothDevice device, String name);

    void onDeviceUpdated(BluetoothDevice device, String addr);

    void onDeviceRemoved(BluetoothDevice device);
}
