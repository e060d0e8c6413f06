/*
 * Decides from a scanned BLE device's raw advertisement bytes whether it can be connected to, and
 * which module state it reports. Connectability comes from walking the Flags structure of the raw
 * bytes. The module checks all go through getManufacturerId, which parses the record with
 * fastble's ScanRecord and turns the first manufacturer entry's company ID into an int that each
 * predicate compares against fixed codes. No state is kept between calls.
 */
package com.valdetra.smartmeter.utils;

import android.util.SparseArray;

import com.clj.fastble.data.BleDevice;
import com.clj.fastble.model.ScanRecord;

/**
 * @Description: 蓝牙设备判断工具类
 * 判断蓝牙是否可连接的条件如下：
 * 1.广播包中需要含有Flags数据段（类型0x01）
 * 2.Flags中含有0x02或者0x04位
 */

public class BluetoothUtils {

    /**
     *幂和方式判断设备，是否可连接
     * @param bleDevice
     * @return
     */
    public static boolean isCanConnectable(BleDevice bleDevice){
        // A null device is not connectable; otherwise the answer comes only from the Flags scan of
        // its raw scan record.
        if (bleDevice!=null){
            if (isConnectableDevice(bleDevice.getScanRecord())){
                return true;
            }
        }
        return false;
    }

    /**
     * 通过Device的ScanRecord（设备广播包）查找Flags数据段，
     * 以Flags中含有0x02或者0x04位的条件，判断设备，是否可连接；
     * @param scanRecord
     * @return
     */
    private static boolean isConnectableDevice(byte[] scanRecord) {
        int index = 0;
        // Walks the advertisement structures: each one starts with a length byte that counts its
        // type byte plus its data. After the length is read, index points at the type, so index +=
        // length lands on the next length byte. For example, the bytes 02 01 06 give length 2,
        // type 0x01 and flags 0x06, and the method returns true.
        while (index < scanRecord.length) {
            int length = scanRecord[index++];
            //Zero value indicates that we are done with the record now
            if (length == 0) break;
            // The mask compares the type as an unsigned value from 0 to 255.
            int type = scanRecord[index] & 0xFF;
            if (type == 0x01) {
                byte flagData = scanRecord[index + 1];
                // The first Flags structure found decides the result; any later one is never read.
                return (flagData & 0x02) != 0 || (flagData & 0x04) != 0;
            }
            index += length;
        }
        // Reached when a zero length ends the record or no Flags structure appears, so the device
        // counts as not connectable.
        return false;
    }

    /**
     * 通过幂和方式判断模块，解析厂商ID信息
     */
    public static void getManufacturer(BleDevice bleDevice){
        if (bleDevice==null){
            return;
        }
        StringBuilder serviceIdData=new StringBuilder();
        ScanRecord scanRecord=ScanRecord.parseFromBytes(bleDevice.getScanRecord());
        if (scanRecord!=null){
            SparseArray<byte[]> array=scanRecord.getManufacturerSpecificData();
            if (array.size()>0){
                serviceIdData.append("Company: Reserved ID");
                serviceIdData.append("<");
                for (int i=0;i<array.size();i++){
                    serviceIdData.append("0x"+Integer.toHexString(array.keyAt(i))).append(">");
                    serviceIdData.append(ByteHexUtil.bytes2HexStr(array.valueAt(i)));
                }
                serviceIdData.append("");
            }

        }

    }

    /**
     * 判断是否是LSEC模块
     * @param bleDevice
     * @return 厂商ID为0x0141：321、0x0142：322、0x014C：332时返回true
     */
    public static boolean isMyDeviceLSEC(BleDevice bleDevice) {
        if (bleDevice==null){
            return false;
        }
        int ltdResult=0;
        // getManufacturerId gives -1 when there is no manufacturer data, and -1 matches none of
        // the three codes.
        ltdResult=getManufacturerId(bleDevice);
        boolean isMyDevice= ltdResult == 0x0141
                || ltdResult == 0x0142
                || ltdResult == 0x014C;
        return isMyDevice;
    }


    /**
     * 根据广播判断制造商的方式，判断LSEC模块的升级状态
     * 0x014C：332、表示升级状态
     */
    public static boolean isUpgradingStatusDeviceLSEC(BleDevice bleDevice){
        if (bleDevice==null){
            return false;
        }
        int ltdResult=0;
        ltdResult=getManufacturerId(bleDevice);
        LogUtil.d("----------332？？？-------------ltdResult="+ltdResult);
        // This check gives the same answer as isUpgradeD332; both accept only 0x014C.
        boolean isMyDevice=(ltdResult==0x014C);

        return isMyDevice;
    }

    /**
     * 判断是否是 0x0142的LSEC模块APP启动状态
     * @param bleDevice
     * @return 0x0142：322时返回true
     */
    public static boolean isDevice322(BleDevice bleDevice){
        if (bleDevice==null){
            return false;
        }
        int ltdResult=0;
        ltdResult=getManufacturerId(bleDevice);
        LogUtil.d("----------322？？？-------------ltdResult="+ltdResult);
        boolean isMyDevice=(ltdResult == 0x0142);
        return isMyDevice;
    }

    /**
     *  根据广播判断制造商的方式，判断设备模块
     * 1.判断是否是设备322状态   0x0142
     * 2.LSEC模块的升级状态 0x014C
     */
    public static boolean isDevice322Upgrade332(BleDevice bleDevice){
        if (bleDevice==null){
            return false;
        }
        int ltdResult=0;
        ltdResult=getManufacturerId(bleDevice);
        LogUtil.d("---------是否是322升级状态332？------------ltdResult="+ltdResult);
        // Accepts the same codes as isMyDeviceLSEC except 0x0141.
        boolean isMyDevice=(ltdResult == 0x0142) || (ltdResult == 0x014C);
        return isMyDevice;
    }

    /**
     * 升级状态：0x014C：332
     */
    public static boolean isUpgradeD332(BleDevice bleDevice){
        if (bleDevice==null){
            return false;
        }
        int ltdResult=0;
        ltdResult=getManufacturerId(bleDevice);
        LogUtil.d("---------是否升级状态332？------------ltdResult="+ltdResult);
        boolean isMyDevice=ltdResult == 0x014C;
        return isMyDevice;
    }

    public static int getManufacturerId(BleDevice bleDevice) {
        if (bleDevice==null){
            return -1;
        }
        // Stays -1 when the device is null, when parsing returns null, or when there is no
        // manufacturer-specific data. Only the first entry (keyAt(0), the company ID key) is read.
        int ltdResult=-1;
        ScanRecord scanRecord=ScanRecord.parseFromBytes(bleDevice.getScanRecord());
        if (scanRecord!=null){
            SparseArray<byte[]> array=scanRecord.getManufacturerSpecificData();
            if (array.size()>0){
                ltdResult=0;
                if (array.size()>0){
                    String companyId_str=Integer.toHexString(array.keyAt(0));
                    String manufacturerData_str=ByteHexUtil.bytes2HexStr(array.valueAt(0));
                    if (!StringUtils.isEmpty(companyId_str)){
                        if (companyId_str.length()==4){
                            String data_high = companyId_str.substring(0, 2);
                            String data_low = companyId_str.substring(2);
                            ltdResult = ByteHexUtil.covert16to10(data_high) + ByteHexUtil.covert16to10(data_low);

                        }else {
                            // For example, key 0x0141 becomes the text "141"; covert16to10 pads it
                            // to "0141" and reads 321, which is the value the LSEC checks compare
                            // against.
                            ltdResult = ByteHexUtil.covert16to10(companyId_str);
                        }
                    }
                }
            }

        }

        return ltdResult;
    }


    //获取设备制造商名称，解析不到时默认为BCM401
    public static String getManufacturerValue(BleDevice bleDevice) {
        // This default is returned when the device is null, when the record cannot be parsed, or
        // when it has no manufacturer data.
        String manufacturer = "BCM401";
        if (bleDevice==null){
            return manufacturer;
        }
        ScanRecord scanRecord=ScanRecord.parseFromBytes(bleDevice.getScanRecord());
        if (scanRecord!=null){
            SparseArray<byte[]> array=scanRecord.getManufacturerSpecificData();
            if (array.size()>0){
                if (array.size()>0){
                    byte[] company_bytes=array.valueAt(0);
                    // The name is the first manufacturer payload decoded as UTF-8 and trimmed, not
                    // the company ID key.
                    manufacturer=ByteHexUtil.btye2Str(company_bytes);
                    LogUtil.e("----获取设备制造商名称-------manufacturer="+manufacturer);
                }
            }
        }

        return manufacturer;
    }



}
