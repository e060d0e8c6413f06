package com.valdetra.smartmeter.CycleBean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Describes one Bluetooth device found during a scan. It holds its index, ids, numeric type,
 * transmission type, signal strength and manufacturer id, plus two flags: checked and connected.
 * The class is Parcelable, and writeToParcel and the Parcel constructor must list the seven
 * parcelled fields in the same order. Both flags are left out of the parcel, so they are false
 * again on any copy rebuilt through CREATOR. getDeviceTypeStr turns the numeric type into a short
 * name.
 */
public class SearchBleInfoBean implements Parcelable {

    /**
     * Index is kept as a string, not a number, and is parcelled like the other string fields.
     */
    String index;

    String deviceId;
    //设备类型：120表示Hrm;121表示Combine;122表示Cadence;123表示Speed
    int deviceType;
    //传输类型
    String transmissionType;

    //信号强度
    String rssi;

    //厂商id
    String maunfacturerId;

    //用于显示的device
    String deviceId_Display;

    /**
     * Selection flag, set through setChecked; it starts false and is not parcelled.
     */
    boolean checked=false;

    //是否已连接
    boolean connected=false;

    public SearchBleInfoBean(){

    }

    /**
     * The read order is index, deviceId, deviceType as an int, then the four remaining strings; it
     * must match writeToParcel step by step. checked and connected are not read, so they keep
     * their default false.
     */
    protected SearchBleInfoBean(Parcel in) {
        index = in.readString();
        deviceId = in.readString();
        deviceType = in.readInt();
        transmissionType = in.readString();
        rssi = in.readString();
        maunfacturerId = in.readString();
        deviceId_Display = in.readString();
    }

    public static final Creator<SearchBleInfoBean> CREATOR = new Creator<SearchBleInfoBean>() {
        @Override
        public SearchBleInfoBean createFromParcel(Parcel in) {
            return new SearchBleInfoBean(in);
        }

        @Override
        public SearchBleInfoBean[] newArray(int size) {
            return new SearchBleInfoBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(index);
        dest.writeString(deviceId);
        // deviceType is the only field written with writeInt, which matches the readInt in the
        // Parcel constructor.
        dest.writeInt(deviceType);
        dest.writeString(transmissionType);
        dest.writeString(rssi);
        dest.writeString(maunfacturerId);
        dest.writeString(deviceId_Display);
    }

    /**
     * Maps the codes 120 to 123 onto names; for example, a deviceType of 122 gives "Cadence". Any
     * other value, including the default 0, returns an empty string rather than null.
     */
    public String  getDeviceTypeStr(){
        switch (deviceType){
            case 120:
                  return   "Hrm";

            case 121:
                  return "Combine";

            case 122:
                return "Cadence";

            case 123:
                return "Speed";
        }
        return "";
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getTransmissionType() {
        return transmissionType;
    }

    public void setTransmissionType(String transmissionType) {
        this.transmissionType = transmissionType;
    }

    public String getRssi() {
        return rssi;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }

    public String getMaunfacturerId() {
        return maunfacturerId;
    }

    public void setMaunfacturerId(String maunfacturerId) {
        this.maunfacturerId = maunfacturerId;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getDeviceId_Display() {
        return deviceId_Display;
    }

    public void setDeviceId_Display(String deviceId_Display) {
        this.deviceId_Display = deviceId_Display;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}
