// Small stand-in written from this app's callers: a device seen in a scan, with its advertising
// bytes and the app's own flags.
package com.clj.fastble.data;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The name is read once when the object is built; FastBle's BleDevice asks the BluetoothDevice for
 * it on each getName call.
 */
public class BleDevice implements Parcelable {

    private final BluetoothDevice mDevice;
    private final String mName;
    private final byte[] mScanRecord;
    private final int mRssi;
    private String mDeviceType;
    private boolean mConnecting;
    private long mValidityScanTime;

    public BleDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        mDevice = device;
        mName = nameOf(device);
        mRssi = rssi;
        mScanRecord = scanRecord;
    }

    protected BleDevice(Parcel in) {
        mDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
        mName = in.readString();
        mScanRecord = in.createByteArray();
        mRssi = in.readInt();
        mDeviceType = in.readString();
        mConnecting = in.readInt() != 0;
        mValidityScanTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mDevice, flags);
        dest.writeString(mName);
        dest.writeByteArray(mScanRecord);
        dest.writeInt(mRssi);
        dest.writeString(mDeviceType);
        dest.writeInt(mConnecting ? 1 : 0);
        dest.writeLong(mValidityScanTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BleDevice> CREATOR = new Creator<BleDevice>() {
        @Override
        public BleDevice createFromParcel(Parcel in) {
            return new BleDevice(in);
        }

        @Override
        public BleDevice[] newArray(int size) {
            return new BleDevice[size];
        }
    };

    /** The name the device had when it was seen; it travels with the parcel. */
    @SuppressLint("MissingPermission")
    private static String nameOf(BluetoothDevice device) {
        try {
            return device == null ? null : device.getName();
        } catch (SecurityException e) {
            return null;
        }
    }

    public String getName() {
        return mName;
    }

    public String getMac() {
        return mDevice == null ? null : mDevice.getAddress();
    }

    /** Name followed by MAC, e.g. "BK200AA:BB:CC:DD:EE:FF". */
    public String getKey() {
        return getName() + getMac();
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public byte[] getScanRecord() {
        return mScanRecord;
    }

    public int getRssi() {
        return mRssi;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public void setDeviceType(String deviceType) {
        mDeviceType = deviceType;
    }

    /** Kotlin callers use both {@code isConnecting} and {@code connecting}. */
    public boolean isConnecting() {
        return mConnecting;
    }

    public boolean getConnecting() {
        return mConnecting;
    }

    public void setConnecting(boolean connecting) {
        mConnecting = connecting;
    }

    public long getValidityScanTime() {
        return mValidityScanTime;
    }

    public void setValidityScanTime(long validityScanTime) {
        mValidityScanTime = validityScanTime;
    }
}
