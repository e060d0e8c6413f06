/*
 * Holds the parts of a packet head while they pass between the steps of a compliance check. There
 * is no logic here: each setter stores its value as given, and fields keep Java's defaults (null,
 * 0) until they are set.
 */
package com.valdetra.smartmeter.CycleBean;

/**
 * Head of a sensor packet checked by BaseBleDataProtocolUtil.checkCompliance: the raw bytes, their
 * hex split into one string per byte, the type byte and the index where the length byte sits.
 */
public class ByteHeadBean {

    byte[] data;
    String[] split;
    String type;
    int sIndex;
    String lengthStr;

    public void setData(byte[] data) {
        // The caller's array itself is stored, not a copy, so later changes to it show through
        // this bean.
        this.data = data;
    }

    public String[] getSplit() {
        return split;
    }

    public void setSplit(String[] split) {
        this.split = split;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getsIndex() {
        return sIndex;
    }

    public void setsIndex(int sIndex) {
        this.sIndex = sIndex;
    }

    public void setLengthStr(String lengthStr) {
        this.lengthStr = lengthStr;
    }
}
