// Small stand-in written from this app's callers: the parts of a raw advertisement the app reads.
package com.clj.fastble.model;

import android.os.ParcelUuid;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ScanRecord {

    private final List<ParcelUuid> mServiceUuids;
    private final SparseArray<byte[]> mManufacturerSpecificData;

    private ScanRecord(List<ParcelUuid> serviceUuids, SparseArray<byte[]> manufacturerData) {
        mServiceUuids = serviceUuids;
        mManufacturerSpecificData = manufacturerData;
    }

    /** Advertised service UUIDs (16, 32 and 128 bit, all as 128-bit); empty if none. */
    public List<ParcelUuid> getServiceUuids() {
        return mServiceUuids;
    }

    /** Company ID to its data (the bytes after the little-endian ID); empty if none. */
    public SparseArray<byte[]> getManufacturerSpecificData() {
        return mManufacturerSpecificData;
    }

    /**
     * Walks the AD structures (length, type, data). A zero length ends the record; a structure
     * running past the end ends it too, keeping what came before. Null for null bytes.
     */
    public static ScanRecord parseFromBytes(byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        List<ParcelUuid> uuids = new ArrayList<>();
        SparseArray<byte[]> manufacturerData = new SparseArray<>();
        int index = 0;
        while (index < scanRecord.length) {
            int length = scanRecord[index] & 0xFF;
            if (length == 0 || index + length >= scanRecord.length) {
                break;
            }
            int type = scanRecord[index + 1] & 0xFF;
            int start = index + 2;
            int dataLength = length - 1;
            switch (type) {
                case 0x02: // incomplete and complete lists of 16-bit UUIDs
                case 0x03:
                    addUuids(scanRecord, start, dataLength, 2, uuids);
                    break;
                case 0x04: // 32-bit
                case 0x05:
                    addUuids(scanRecord, start, dataLength, 4, uuids);
                    break;
                case 0x06: // 128-bit
                case 0x07:
                    addUuids(scanRecord, start, dataLength, 16, uuids);
                    break;
                case 0xFF:
                    if (dataLength >= 2) {
                        int companyId = ((scanRecord[start + 1] & 0xFF) << 8) | (scanRecord[start] & 0xFF);
                        byte[] data = new byte[dataLength - 2];
                        System.arraycopy(scanRecord, start + 2, data, 0, data.length);
                        manufacturerData.put(companyId, data);
                    }
                    break;
                default:
                    break;
            }
            index += length + 1;
        }
        return new ScanRecord(uuids, manufacturerData);
    }

    /** UUIDs are little-endian; 16 and 32-bit ones sit on the Bluetooth base UUID. */
    private static void addUuids(byte[] bytes, int start, int dataLength, int size, List<ParcelUuid> out) {
        for (int i = start; i + size <= start + dataLength; i += size) {
            StringBuilder hex = new StringBuilder();
            for (int j = size - 1; j >= 0; j--) {
                hex.append(String.format(Locale.ROOT, "%02x", bytes[i + j] & 0xFF));
            }
            String uuid;
            if (size == 16) {
                uuid = hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16)
                        + "-" + hex.substring(16, 20) + "-" + hex.substring(20);
            } else {
                uuid = (size == 2 ? "0000" : "") + hex + "-0000-1000-8000-00805f9b34fb";
            }
            out.add(ParcelUuid.fromString(uuid));
        }
    }
}
