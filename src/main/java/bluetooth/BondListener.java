/*
 * Callback contract for bond progress: started, bonded, failed, cleared and reset events, plus
 * status text updates.
 */
package bluetooth;

import android.bluetooth.BluetoothDevice;

public interface BondListener {
    void onBondBonded(BluetoothDevice device);
    void onBondCleared();
    void onBondStarted(BluetoothDevice device);
    void onBondReset();
    void onBondFailed(BluetoothDevice device);
    void onStatusText(String text);
}
