// Small stand-in written from this app's callers; BleManager calls it on the main thread.
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

public abstract class BleScanCallback {

    public abstract void onScanStarted(boolean success);

    /** Each device once per scan, on its first sighting. */
    public abstract void onScanning(BleDevice bleDevice);

    /** Every device the scan saw, when it times out or is cancelled. */
    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
