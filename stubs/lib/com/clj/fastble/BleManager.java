// Small stand-in written from this app's callers: LE scanning, connecting and GATT operations on
// Android's own Bluetooth API. Callbacks reach the app on the main thread. The GATT operations of
// one device (write, read, notify, MTU, disconnect) run one at a time in the order they were asked
// for, since Android takes only one at a time; each gets OPERATE_TIMEOUT to finish.
package com.clj.fastble;

import android.annotation.SuppressLint;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleIndicateCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@SuppressLint("MissingPermission")
@SuppressWarnings("deprecation")
public class BleManager {

    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * This stub uses a fixed scan timeout; FastBle takes it from the rule set with initScanRule,
     * where the default is 10 seconds.
     */
    private static final long SCAN_TIMEOUT = 10000;
    private static final long OPERATE_TIMEOUT = 5000;
    /** Payload of one write at the default MTU of 23 (3 bytes go to the ATT header). */
    private static final int DEFAULT_SPLIT_WRITE_NUM = 20;

    private static final BleManager INSTANCE = new BleManager();

    private Application mContext;
    private BluetoothAdapter mAdapter;
    private Handler mHandler;
    private int mSplitWriteNum = DEFAULT_SPLIT_WRITE_NUM;
    private volatile BleScanState mScanState = BleScanState.STATE_IDLE;
    private ScanCallback mScanCallback;
    private BleScanCallback mBleScanCallback;
    private final Map<String, BleDevice> mScanResults = new LinkedHashMap<>();
    /** MAC to connection, connecting or connected. */
    private final Map<String, Connection> mConnections = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Runnable mScanTimeout = this::finishScan;

    public static BleManager getInstance() {
        return INSTANCE;
    }

    /** Called once by the application; forgets any earlier scan and connections. */
    public void init(Application app) {
        mContext = app;
        BluetoothManager manager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        mAdapter = manager == null ? null : manager.getAdapter();
        mConnections.clear();
        mScanState = BleScanState.STATE_IDLE;
        mScanCallback = null;
        mBleScanCallback = null;
    }

    public int getSplitWriteNum() {
        return mSplitWriteNum;
    }

    /** Bytes per packet when write splits data; set after an MTU change to MTU - 3. */
    public void setSplitWriteNum(int num) {
        if (num > 0) {
            mSplitWriteNum = num;
        }
    }

    // ---------------------------------------------------------------- scan

    /**
     * Scans for SCAN_TIMEOUT: onScanStarted(false) if Bluetooth is off, a scan is already running
     * or the system refuses; else onScanning once per device and onScanFinished with all of them.
     */
    public void scan(final BleScanCallback callback) {
        runOnMain(() -> {
            BluetoothLeScanner scanner = mAdapter != null && mAdapter.isEnabled() ? mAdapter.getBluetoothLeScanner() : null;
            if (scanner == null || mScanState == BleScanState.STATE_SCANNING) {
                callback.onScanStarted(false);
                return;
            }
            mScanResults.clear();
            ScanCallback scanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    // Posted: a result can come during startScan, before this scan is recorded.
                    handler().post(() -> onFound(this, result));
                }

                @Override
                public void onScanFailed(int errorCode) {
                    runOnMain(() -> {
                        if (mScanCallback == this) {
                            finishScan();
                        }
                    });
                }
            };
            try {
                // No filters (null): a device already advertising is reported at once, as a scan does.
                scanner.startScan(null,
                        new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), scanCallback);
            } catch (SecurityException | IllegalStateException e) {
                callback.onScanStarted(false);
                return;
            }
            mScanCallback = scanCallback;
            mBleScanCallback = callback;
            mScanState = BleScanState.STATE_SCANNING;
            callback.onScanStarted(true);
            handler().postDelayed(mScanTimeout, SCAN_TIMEOUT);
        });
    }

    private void onFound(ScanCallback from, ScanResult result) {
        if (from != mScanCallback || result.getDevice() == null) {
            return;
        }
        byte[] record = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
        BleDevice device = new BleDevice(result.getDevice(), result.getRssi(), record == null ? new byte[0] : record);
        boolean isNew = mScanResults.put(device.getMac(), device) == null;
        if (isNew) {
            mBleScanCallback.onScanning(device);
        }
    }

    /** Ends a running scan; its callback still gets onScanFinished. */
    public void cancelScan() {
        runOnMain(this::finishScan);
    }

    private void finishScan() {
        if (mScanCallback == null) {
            return;
        }
        handler().removeCallbacks(mScanTimeout);
        try {
            BluetoothLeScanner scanner = mAdapter == null ? null : mAdapter.getBluetoothLeScanner();
            if (scanner != null) {
                scanner.stopScan(mScanCallback);
            }
        } catch (SecurityException | IllegalStateException ignored) {
            // Bluetooth went off: the scan has stopped anyway.
        }
        BleScanCallback callback = mBleScanCallback;
        mScanCallback = null;
        mBleScanCallback = null;
        mScanState = BleScanState.STATE_IDLE;
        callback.onScanFinished(new ArrayList<>(mScanResults.values()));
    }

    public BleScanState getScanSate() {
        return mScanState;
    }

    // ---------------------------------------------------------------- connection

    /**
     * onStartConnect, then onConnectSuccess once the link is up and its services are discovered,
     * or onConnectFail. A connected device later gets onDisConnected.
     */
    public void connect(final BleDevice bleDevice, final BleGattCallback callback) {
        // This stub's connect returns nothing, while FastBle's connect returns the BluetoothGatt
        // it opened.
        runOnMain(() -> {
            if (bleDevice == null || bleDevice.getDevice() == null || mAdapter == null || !mAdapter.isEnabled()) {
                callback.onConnectFail(bleDevice, new BleException(BleException.ERROR_CODE_OTHER, "Bluetooth is off or the device is unknown"));
                return;
            }
            if (mConnections.containsKey(bleDevice.getMac())) {
                callback.onConnectFail(bleDevice, new BleException(BleException.ERROR_CODE_OTHER, "The device is already connecting or connected"));
                return;
            }
            Connection connection = new Connection(bleDevice, callback);
            mConnections.put(bleDevice.getMac(), connection);
            callback.onStartConnect();
            try {
                connection.gatt = bleDevice.getDevice().connectGatt(mContext, false, connection, BluetoothDevice.TRANSPORT_LE);
            } catch (SecurityException e) {
                connection.gatt = null;
            }
            if (connection.gatt == null) {
                mConnections.remove(bleDevice.getMac());
                callback.onConnectFail(bleDevice, new BleException(BleException.ERROR_CODE_OTHER, "connectGatt failed"));
            }
        });
    }

    /**
     * A connected device is disconnected after the operations asked for before (so a last write
     * still goes out) and reports onDisConnected(true, ...); a connecting one stops with
     * onConnectFail.
     */
    public void disconnect(final BleDevice bleDevice) {
        runOnMain(() -> {
            Connection connection = connection(bleDevice);
            if (connection == null) {
                return;
            }
            connection.activeDisconnect = true;
            if (connection.state != BluetoothProfile.STATE_CONNECTED) {
                connection.gatt.disconnect();
                connection.close();
                connection.callback.onConnectFail(connection.device, new BleException(BleException.ERROR_CODE_OTHER, "Connection cancelled"));
                return;
            }
            connection.enqueue(connection.new Operation() {
                @Override
                boolean start() {
                    connection.gatt.disconnect();
                    connection.complete();
                    return true;
                }
            });
        });
    }

    public boolean isConnected(BleDevice bleDevice) {
        return getConnectState(bleDevice) == BluetoothProfile.STATE_CONNECTED;
    }

    /** BluetoothProfile.STATE_CONNECTING, STATE_CONNECTED or STATE_DISCONNECTED. */
    public int getConnectState(BleDevice bleDevice) {
        Connection connection = connection(bleDevice);
        return connection == null ? BluetoothProfile.STATE_DISCONNECTED : connection.state;
    }

    public List<BleDevice> getAllConnectedDevice() {
        List<BleDevice> devices = new ArrayList<>();
        synchronized (mConnections) {
            for (Connection connection : mConnections.values()) {
                if (connection.state == BluetoothProfile.STATE_CONNECTED) {
                    devices.add(connection.device);
                }
            }
        }
        return devices;
    }

    public BluetoothGatt getBluetoothGatt(BleDevice bleDevice) {
        Connection connection = connection(bleDevice);
        return connection == null ? null : connection.gatt;
    }

    /** priority: BluetoothGatt.CONNECTION_PRIORITY_BALANCED (0), _HIGH (1) or _LOW_POWER (2). */
    public boolean requestConnectionPriority(BleDevice bleDevice, int connectionPriority) {
        Connection connection = connected(bleDevice);
        return connection != null && connection.gatt.requestConnectionPriority(connectionPriority);
    }

    /** Asks for the 2M PHY both ways (Android 8 and later). */
    public void setPreferredPhy(BleDevice bleDevice) {
        Connection connection = connected(bleDevice);
        if (connection != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            connection.gatt.setPreferredPhy(BluetoothDevice.PHY_LE_2M_MASK, BluetoothDevice.PHY_LE_2M_MASK,
                    BluetoothDevice.PHY_OPTION_NO_PREFERRED);
        }
    }

    public void setMtu(final BleDevice bleDevice, final int mtu, final BleMtuChangedCallback callback) {
        runOnMain(() -> {
            Connection connection = connected(bleDevice);
            if (connection == null) {
                callback.onSetMTUFailure(notConnected());
                return;
            }
            connection.enqueue(connection.new Operation() {
                @Override
                boolean start() {
                    return connection.gatt.requestMtu(mtu);
                }

                @Override
                void onMtuChanged(int newMtu, int status) {
                    connection.complete();
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        callback.onMtuChanged(newMtu);
                    } else {
                        callback.onSetMTUFailure(gattError("MTU change", status));
                    }
                }

                @Override
                void fail(BleException exception) {
                    callback.onSetMTUFailure(exception);
                }
            });
        });
    }

    // ---------------------------------------------------------------- characteristics

    /** Enables notifications: setCharacteristicNotification plus ENABLE_NOTIFICATION_VALUE in its CCC descriptor. */
    public void notify(BleDevice bleDevice, String uuidService, String uuidNotify, final BleNotifyCallback callback) {
        subscribe(bleDevice, uuidService, uuidNotify, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
                callback, null);
    }

    /** As notify, with ENABLE_INDICATION_VALUE. */
    public void indicate(BleDevice bleDevice, String uuidService, String uuidIndicate, final BleIndicateCallback callback) {
        subscribe(bleDevice, uuidService, uuidIndicate, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE,
                null, callback);
    }

    /** False if the device is not connected or has no such characteristic. */
    public boolean stopNotify(BleDevice bleDevice, String uuidService, String uuidNotify) {
        return unsubscribe(bleDevice, uuidService, uuidNotify);
    }

    public boolean stopIndicate(BleDevice bleDevice, String uuidService, String uuidIndicate) {
        return unsubscribe(bleDevice, uuidService, uuidIndicate);
    }

    private void subscribe(BleDevice bleDevice, String uuidService, String uuidCharacteristic, byte[] cccValue,
                           final BleNotifyCallback notifyCallback, final BleIndicateCallback indicateCallback) {
        runOnMain(() -> {
            Connection connection = connected(bleDevice);
            BluetoothGattCharacteristic characteristic = connection == null ? null : connection.find(uuidService, uuidCharacteristic);
            if (characteristic == null) {
                BleException exception = connection == null ? notConnected() : noCharacteristic();
                if (notifyCallback != null) {
                    notifyCallback.onNotifyFailure(exception);
                } else {
                    indicateCallback.onIndicateFailure(exception);
                }
                return;
            }
            String key = characteristic.getUuid().toString();
            if (notifyCallback != null) {
                connection.notifyCallbacks.put(key, notifyCallback);
            } else {
                connection.indicateCallbacks.put(key, indicateCallback);
            }
            connection.enqueue(connection.new DescriptorOperation(characteristic, true, cccValue) {
                @Override
                void fail(BleException exception) {
                    if (notifyCallback != null) {
                        connection.notifyCallbacks.remove(key);
                        notifyCallback.onNotifyFailure(exception);
                    } else {
                        connection.indicateCallbacks.remove(key);
                        indicateCallback.onIndicateFailure(exception);
                    }
                }

                @Override
                void succeed() {
                    if (notifyCallback != null) {
                        notifyCallback.onNotifySuccess();
                    } else {
                        indicateCallback.onIndicateSuccess();
                    }
                }
            });
        });
    }

    private boolean unsubscribe(BleDevice bleDevice, String uuidService, String uuidCharacteristic) {
        Connection connection = connected(bleDevice);
        BluetoothGattCharacteristic characteristic = connection == null ? null : connection.find(uuidService, uuidCharacteristic);
        if (characteristic == null) {
            return false;
        }
        runOnMain(() -> {
            String key = characteristic.getUuid().toString();
            connection.notifyCallbacks.remove(key);
            connection.indicateCallbacks.remove(key);
            connection.enqueue(connection.new DescriptorOperation(characteristic, false,
                    BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE));
        });
        return true;
    }

    public void read(BleDevice bleDevice, String uuidService, String uuidRead, final BleReadCallback callback) {
        runOnMain(() -> {
            Connection connection = connected(bleDevice);
            BluetoothGattCharacteristic characteristic = connection == null ? null : connection.find(uuidService, uuidRead);
            if (characteristic == null) {
                callback.onReadFailure(connection == null ? notConnected() : noCharacteristic());
                return;
            }
            connection.enqueue(connection.new Operation() {
                @Override
                boolean start() {
                    return connection.gatt.readCharacteristic(characteristic);
                }

                @Override
                void onRead(BluetoothGattCharacteristic read, byte[] value, int status) {
                    connection.complete();
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        callback.onReadSuccess(value);
                    } else {
                        callback.onReadFailure(gattError("Read", status));
                    }
                }

                @Override
                void fail(BleException exception) {
                    callback.onReadFailure(exception);
                }
            });
        });
    }

    /** Splits data by splitWriteNum, each packet on the previous one's success. */
    public void write(BleDevice bleDevice, String uuidService, String uuidWrite, byte[] data, BleWriteCallback callback) {
        write(bleDevice, uuidService, uuidWrite, data, true, true, 0, callback);
    }

    /**
     * split: data longer than splitWriteNum goes out in packets of that size, each reported by
     * onWriteSuccess(current, total, packet). sendNextWhenLastSuccess: a failed packet ends the
     * write; otherwise the next packet still goes, intervalBetweenTwoPackage ms later.
     */
    public void write(BleDevice bleDevice, String uuidService, String uuidWrite, byte[] data, boolean split,
                      boolean sendNextWhenLastSuccess, long intervalBetweenTwoPackage, final BleWriteCallback callback) {
        runOnMain(() -> {
            Connection connection = connected(bleDevice);
            BluetoothGattCharacteristic characteristic = connection == null ? null : connection.find(uuidService, uuidWrite);
            if (characteristic == null || data == null || data.length == 0) {
                callback.onWriteFailure(connection == null ? notConnected()
                        : characteristic == null ? noCharacteristic()
                        : new BleException(BleException.ERROR_CODE_OTHER, "No data to write"));
                return;
            }
            List<byte[]> packets = new ArrayList<>();
            int size = split ? mSplitWriteNum : data.length;
            for (int from = 0; from < data.length; from += size) {
                byte[] packet = new byte[Math.min(size, data.length - from)];
                System.arraycopy(data, from, packet, 0, packet.length);
                packets.add(packet);
            }
            connection.enqueue(connection.new Operation() {
                int index;

                @Override
                boolean start() {
                    characteristic.setValue(packets.get(index));
                    return connection.gatt.writeCharacteristic(characteristic);
                }

                @Override
                void onWrite(BluetoothGattCharacteristic written, int status) {
                    handler().removeCallbacks(connection.timeout);
                    byte[] packet = packets.get(index++);
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        callback.onWriteSuccess(index, packets.size(), packet);
                    } else {
                        callback.onWriteFailure(gattError("Write", status));
                        if (sendNextWhenLastSuccess) {
                            connection.complete();
                            return;
                        }
                    }
                    // When sendNextWhenLastSuccess is false, this stub still waits for each
                    // packet's answer before sending the next one. FastBle instead sends the next
                    // packet after intervalBetweenTwoPackage without waiting for that answer.
                    if (index >= packets.size()) {
                        connection.complete();
                    } else if (intervalBetweenTwoPackage > 0) {
                        handler().postDelayed(this::sendNext, intervalBetweenTwoPackage);
                    } else {
                        sendNext();
                    }
                }

                private void sendNext() {
                    if (connection.current != this) {
                        return;
                    }
                    handler().postDelayed(connection.timeout, OPERATE_TIMEOUT);
                    if (!start()) {
                        connection.complete();
                        callback.onWriteFailure(gattError("Write", BluetoothGatt.GATT_FAILURE));
                    }
                }

                @Override
                void fail(BleException exception) {
                    callback.onWriteFailure(exception);
                }
            });
        });
    }

    // ---------------------------------------------------------------- helpers

    private Handler handler() {
        if (mHandler == null || mHandler.getLooper() != Looper.getMainLooper()) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler().post(runnable);
        }
    }

    private Connection connection(BleDevice bleDevice) {
        return bleDevice == null || bleDevice.getMac() == null ? null : mConnections.get(bleDevice.getMac());
    }

    private Connection connected(BleDevice bleDevice) {
        Connection connection = connection(bleDevice);
        return connection != null && connection.state == BluetoothProfile.STATE_CONNECTED ? connection : null;
    }

    private static BleException notConnected() {
        return new BleException(BleException.ERROR_CODE_OTHER, "The device is not connected");
    }

    private static BleException noCharacteristic() {
        return new BleException(BleException.ERROR_CODE_OTHER, "The device has no such characteristic");
    }

    private static BleException gattError(String what, int status) {
        return new BleException(BleException.ERROR_CODE_GATT, what + " failed, GATT status " + status);
    }

    /** One GATT link; the system calls it on a binder thread, and it moves each event to the main thread. */
    private class Connection extends BluetoothGattCallback {
        final BleDevice device;
        final BleGattCallback callback;
        BluetoothGatt gatt;
        volatile int state = BluetoothProfile.STATE_CONNECTING;
        boolean activeDisconnect;
        boolean closed;
        final Map<String, BleNotifyCallback> notifyCallbacks = new HashMap<>();
        final Map<String, BleIndicateCallback> indicateCallbacks = new HashMap<>();
        final LinkedList<Operation> queue = new LinkedList<>();
        Operation current;
        final Runnable timeout = () -> {
            Operation operation = current;
            if (operation != null) {
                complete();
                operation.fail(new BleException(BleException.ERROR_CODE_TIMEOUT, "Timed out"));
            }
        };

        Connection(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        BluetoothGattCharacteristic find(String uuidService, String uuidCharacteristic) {
            try {
                BluetoothGattService service = gatt.getService(UUID.fromString(uuidService));
                return service == null ? null : service.getCharacteristic(UUID.fromString(uuidCharacteristic));
            } catch (IllegalArgumentException | NullPointerException e) {
                return null;
            }
        }

        void enqueue(Operation operation) {
            if (closed) {
                operation.fail(notConnected());
                return;
            }
            queue.add(operation);
            if (current == null) {
                next();
            }
        }

        private void next() {
            if (current != null || closed || queue.isEmpty()) {
                return;
            }
            current = queue.poll();
            handler().postDelayed(timeout, OPERATE_TIMEOUT);
            boolean started;
            try {
                started = current.start();
            } catch (SecurityException e) {
                started = false;
            }
            if (!started && current != null) {
                Operation operation = current;
                complete();
                operation.fail(gattError("Operation", BluetoothGatt.GATT_FAILURE));
            }
        }

        /** The current operation is over; the next one starts from the main loop. */
        void complete() {
            handler().removeCallbacks(timeout);
            current = null;
            handler().post(this::next);
        }

        /** Forgets the link and fails what was still waiting. */
        void close() {
            closed = true;
            mConnections.remove(device.getMac());
            handler().removeCallbacks(timeout);
            List<Operation> pending = new ArrayList<>(queue);
            if (current != null) {
                pending.add(0, current);
            }
            current = null;
            queue.clear();
            gatt.close();
            for (Operation operation : pending) {
                operation.fail(notConnected());
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            handler().post(() -> {
                if (closed) {
                    return;
                }
                if (newState == BluetoothProfile.STATE_CONNECTED && state == BluetoothProfile.STATE_CONNECTING) {
                    if (!gatt.discoverServices()) {
                        failConnect("Service discovery could not start");
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    boolean wasConnected = state == BluetoothProfile.STATE_CONNECTED;
                    state = BluetoothProfile.STATE_DISCONNECTED;
                    close();
                    if (wasConnected) {
                        callback.onDisConnected(activeDisconnect, device, gatt, status);
                    } else {
                        callback.onConnectFail(device, gattError("Connect", status));
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler().post(() -> {
                if (closed || state != BluetoothProfile.STATE_CONNECTING) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    state = BluetoothProfile.STATE_CONNECTED;
                    callback.onConnectSuccess(device, gatt, status);
                } else {
                    failConnect("Service discovery failed, GATT status " + status);
                }
            });
        }

        private void failConnect(String description) {
            gatt.disconnect();
            state = BluetoothProfile.STATE_DISCONNECTED;
            close();
            callback.onConnectFail(device, new BleException(BleException.ERROR_CODE_GATT, description));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            handler().post(() -> {
                if (current != null) {
                    current.onWrite(characteristic, status);
                }
            });
        }

        /** Android 13 and later call this one; its default would call the older one below. */
        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            read(characteristic, value, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                read(characteristic, characteristic.getValue(), status);
            }
        }

        private void read(BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            byte[] copy = value == null ? new byte[0] : value.clone();
            handler().post(() -> {
                if (current != null) {
                    current.onRead(characteristic, copy, status);
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            handler().post(() -> {
                if (current != null) {
                    current.onDescriptorWrite(status);
                }
            });
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            handler().post(() -> {
                if (current != null) {
                    current.onMtuChanged(mtu, status);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            changed(characteristic, value);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                changed(characteristic, characteristic.getValue());
            }
        }

        /** The value is copied at once: older Android reuses the characteristic for the next one. */
        private void changed(BluetoothGattCharacteristic characteristic, byte[] value) {
            byte[] copy = value == null ? new byte[0] : value.clone();
            String key = characteristic.getUuid().toString();
            handler().post(() -> {
                BleNotifyCallback notifyCallback = notifyCallbacks.get(key);
                if (notifyCallback != null) {
                    notifyCallback.onCharacteristicChanged(copy);
                }
                BleIndicateCallback indicateCallback = indicateCallbacks.get(key);
                if (indicateCallback != null) {
                    indicateCallback.onCharacteristicChanged(copy);
                }
            });
        }

        /** One GATT request of this link, and the answer it waits for. */
        abstract class Operation {
            /** False if Android refused the request. */
            abstract boolean start();

            void fail(BleException exception) {
            }

            void onWrite(BluetoothGattCharacteristic characteristic, int status) {
            }

            void onRead(BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            }

            void onDescriptorWrite(int status) {
            }

            void onMtuChanged(int mtu, int status) {
            }
        }

        /** Turns notification or indication on or off, writing the CCC descriptor if there is one. */
        class DescriptorOperation extends Operation {
            final BluetoothGattCharacteristic characteristic;
            final boolean enable;
            final byte[] value;

            DescriptorOperation(BluetoothGattCharacteristic characteristic, boolean enable, byte[] value) {
                this.characteristic = characteristic;
                this.enable = enable;
                this.value = value;
            }

            @Override
            boolean start() {
                if (!gatt.setCharacteristicNotification(characteristic, enable)) {
                    return false;
                }
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                if (descriptor == null) {
                    complete();
                    succeed();
                    return true;
                }
                descriptor.setValue(value);
                return gatt.writeDescriptor(descriptor);
            }

            @Override
            void onDescriptorWrite(int status) {
                complete();
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    succeed();
                } else {
                    fail(gattError("Descriptor write", status));
                }
            }

            void succeed() {
            }
        }
    }
}
