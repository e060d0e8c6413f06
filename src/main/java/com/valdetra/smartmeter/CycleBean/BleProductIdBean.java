/*
 * Holds the hardware version, software version and model number of a device as strings, and makes
 * them Parcelable. writeToParcel writes the three fields in a fixed order. The Parcel constructor
 * reads them back in that same order, and CREATOR calls it to rebuild instances. Only the
 * three-argument constructor is public, so callers must supply every value at creation.
 */
package com.valdetra.smartmeter.CycleBean;

import android.os.Parcel;
import android.os.Parcelable;

public class BleProductIdBean implements Parcelable {

    //硬件版本
    String hardVersion;
    //软件版本
    String softVersion;
    //型号
    String modelNumber;

    public BleProductIdBean(String hardVersion, String softVersion, String modelNumber) {
        this.hardVersion = hardVersion;
        this.softVersion = softVersion;
        this.modelNumber = modelNumber;
    }

    /**
     * The order of these three reads must match the three writes in writeToParcel; otherwise the
     * versions and the model number would end up in the wrong fields.
     */
    protected BleProductIdBean(Parcel in) {
        hardVersion = in.readString();
        softVersion = in.readString();
        modelNumber = in.readString();
    }

    public static final Creator<BleProductIdBean> CREATOR = new Creator<BleProductIdBean>() {
        @Override
        public BleProductIdBean createFromParcel(Parcel in) {
            return new BleProductIdBean(in);
        }

        @Override
        public BleProductIdBean[] newArray(int size) {
            return new BleProductIdBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nothing is written for flags, and describeContents returns 0 because only plain strings are
     * stored.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(hardVersion);
        dest.writeString(softVersion);
        dest.writeString(modelNumber);
    }

    public String getHardVersion() {
        return hardVersion;
    }

    public void setHardVersion(String hardVersion) {
        this.hardVersion = hardVersion;
    }

    public String getSoftVersion() {
        return softVersion;
    }

    public void setSoftVersion(String softVersion) {
        this.softVersion = softVersion;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }
}
