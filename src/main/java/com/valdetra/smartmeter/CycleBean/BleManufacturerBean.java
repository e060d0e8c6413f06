/*
 * Carries a manufacturer id and a serial number as strings and lets them move between Android
 * components as a Parcelable. writeToParcel writes the two fields, and the Parcel constructor
 * reads them back in the same order. CREATOR calls that constructor to rebuild each instance.
 */
package com.valdetra.smartmeter.CycleBean;

import android.os.Parcel;
import android.os.Parcelable;

public class BleManufacturerBean implements Parcelable {

    String manufacturerId;
    String serialNumber;

    /**
     * The no-argument form leaves both fields null until the setters fill them.
     */
    public BleManufacturerBean(){
    }

    public BleManufacturerBean(String manufacturerId, String serialNumber) {
        this.manufacturerId = manufacturerId;
        this.serialNumber = serialNumber;
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them; changing one order
     * without the other would swap the two values.
     */
    protected BleManufacturerBean(Parcel in) {
        manufacturerId = in.readString();
        serialNumber = in.readString();
    }

    /**
     * The Android Parcelable machinery uses this public static field to rebuild single objects and
     * to size typed arrays.
     */
    public static final Creator<BleManufacturerBean> CREATOR = new Creator<BleManufacturerBean>() {
        @Override
        public BleManufacturerBean createFromParcel(Parcel in) {
            return new BleManufacturerBean(in);
        }

        @Override
        public BleManufacturerBean[] newArray(int size) {
            return new BleManufacturerBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(manufacturerId);
        dest.writeString(serialNumber);
    }

    public String getManufacturerId() {
        return manufacturerId;
    }

    public void setManufacturerId(String manufacturerId) {
        this.manufacturerId = manufacturerId;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}
