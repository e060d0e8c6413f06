/*
 * Maps each frame type code to one of the base-class parsers, so a caller passes a received frame
 * to the method for the type it expects. It gets null, or only a log line, when the frame holds
 * another type. The codes follow one pattern per sensor group: the group's first code carries the
 * live value, the next the battery, then the product id, then the manufacturer, e.g. 0x10 to 0x13
 * for speed. Acknowledgement and system-status frames are parsed only far enough to be logged.
 * Search-result frames are unpacked field by field into a SearchBleInfoBean, where every field
 * after the list index is optional.
 */
package com.valdetra.smartmeter.protocol;

import android.util.Log;

import com.clj.fastble.utils.HexUtil;
import com.valdetra.smartmeter.CycleBean.BleBatteryBean;
import com.valdetra.smartmeter.CycleBean.BleManufacturerBean;
import com.valdetra.smartmeter.CycleBean.BleProductIdBean;
import com.valdetra.smartmeter.CycleBean.ByteHeadBean;
import com.valdetra.smartmeter.CycleBean.SearchBleInfoBean;

/**
 * Holds no fields; every method checks and reads only the frame passed in, so calls need no
 * particular order.
 */
public class BleDataProtocolUtil extends BaseBleDataProtocolUtil {


    /**
     * 获取 app Command的状态
     *
     * @param value 0x02
     */
    public static void getAckCommandStatus(byte[] value) {
        //检查无线的回传数据是否完整，不完整的丢弃
        ByteHeadBean headBean = checkCompliance(value);
        if (headBean == null) {
            return;
        }
        int sIndex = headBean.getsIndex();
        if (sIndex <= 0) {
            return;
        }

        if (!("0x02".equals(headBean.getType()))) {
            return;
        }
        // Needs tokens through sIndex + 2: the acknowledged command and its status. Both are only
        // logged, and the method returns nothing either way.
        if (headBean.getSplit() == null || headBean.getSplit().length <= sIndex + 2) {
            return;
        }

        String command = headBean.getSplit()[sIndex + 1];
        String status = headBean.getSplit()[sIndex + 2];
        Log.e("protocol", "--解析 Ack App Command：command：" + command + "   status=" + status);
    }

    /**
     * 获取 系统状态
     *
     * @param value 0x03
     */
    public static void getSystemStatus(byte[] value) {
        //检查无线的回传数据是否完整，不完整的丢弃
        ByteHeadBean headBean = checkCompliance(value);
        if (headBean == null) {
            return;
        }
        int sIndex = headBean.getsIndex();
        if (sIndex <= 0) {
            return;
        }

        if (!("0x03".equals(headBean.getType()))) {
            return;
        }
        // Only one token, the system status at sIndex + 1, is read, and it is only logged.
        if (headBean.getSplit() == null || headBean.getSplit().length <= sIndex + 1) {
            return;
        }

        String systemStatus = headBean.getSplit()[sIndex + 1];
        Log.e("protocol", "--解析 系统状态：system status：" + systemStatus);
    }


    /**
     * 获取速度传感器数据  0x10
     * @return 速度值
     */
    public static String getSpeedSensorData(byte[] value) {
        //通过判断返回的数据类型，判断是哪种传感器数据，是速度、踏频、还是心跳等
        //从数据里提取出当前的传感器类型
        String speedSensorTypeCmd = "0x10";
        // Returns the little-endian two-byte hex value, or null when the frame is invalid or not
        // of type 0x10.
        String speedV = getSensorValue(value, speedSensorTypeCmd);
        Log.e(TAG, "--获取到速度的值--value：" + speedV);
        return speedV;
    }

    /**
     * 获取速度感应器的电压 0x11
     */
    public static BleBatteryBean getSpeedSensorBattery(byte[] value) {
        String speedSensorTypeCmd = "0x11";
        // May be null for a short, invalid or differently typed frame; both outcomes are logged.
        BleBatteryBean batteryEntity = getSensorBattery(value, speedSensorTypeCmd);
        if (batteryEntity != null) {
            Log.e(TAG, "--获取到速度的值--电压：" + batteryEntity.getVoltage());
        } else {
            Log.e(TAG, "--获取到速度的值--电压为空：");
        }
        return batteryEntity;
    }

    /**
     * 获取速度感应器的 Product Id
     */
    public static BleProductIdBean getSpeedProductId(byte[] value) {
        String speedSensorTypeCmd = "0x12";
        // Returns null unless the frame is of type 0x12 and holds the three product id tokens.
        BleProductIdBean productIdBean = getSensorProductId(value, speedSensorTypeCmd);
        return productIdBean;
    }

    /**
     * 获取速度感应器的 Manufacturer
     */
    public static BleManufacturerBean getSpeedManufacturer(byte[] value) {
        String speedSensorTypeCmd = "0x13";
        // Returns null unless the frame is of type 0x13 and holds bytes through sIndex + 4.
        BleManufacturerBean manufacturerBean = getManufacturerId(value, speedSensorTypeCmd);
        return manufacturerBean;
    }

    //第二组============踏频
    /**
     * 获取 踏频传感器数据  0x20
     */
    public static String getCadenceSensorData(byte[] value) {
        //通过判断返回的数据类型，判断是哪种传感器数据，是速度、踏频、还是心跳等
        //从数据里提取出当前的传感器类型
        String speedSensorTypeCmd = "0x20";
        // Same path as the speed value, keyed on 0x20, but returns without logging the result.
        String cadenceValue = getSensorValue(value, speedSensorTypeCmd);
        return cadenceValue;
    }

    /**
     * 获取踏频感应器的电压 0x21
     */
    public static BleBatteryBean getCadenceSensorBattery(byte[] value) {
        String speedSensorTypeCmd = "0x21";
        // Returns the base result directly, so a null battery is passed on without its own log
        // line.
        return getSensorBattery(value, speedSensorTypeCmd);
    }

    /**
     * 获取踏频感应器的 Product Id
     */
    public static BleProductIdBean getCadenceProductId(byte[] value) {
        String speedSensorTypeCmd = "0x22";
        BleProductIdBean productIdBean = getSensorProductId(value, speedSensorTypeCmd);
        return productIdBean;
    }

    /**
     * 获取踏频感应器的 Manufacturer
     */
    public static BleManufacturerBean getCadenceManufacturer(byte[] value) {
        String speedSensorTypeCmd = "0x23";
        BleManufacturerBean manufacturerBean = getManufacturerId(value, speedSensorTypeCmd);
        return manufacturerBean;
    }

    //第三组============心跳

    /**
     * 获取 心跳传感器数据  0x30
     */
    public static String getHeartSensorData(byte[] value) {
        //通过判断返回的数据类型，判断是哪种传感器数据，是速度、踏频、还是心跳等
        //从数据里提取出当前的传感器类型
        String speedSensorTypeCmd = "0x30";
        // Same path as the speed value, keyed on 0x30.
        String hearData = getSensorValue(value, speedSensorTypeCmd);
        return hearData;
    }

    /**
     * 获取心跳感应器的电压 0x31
     */
    public static BleBatteryBean getHeartSensorBattery(byte[] value) {
        String speedSensorTypeCmd = "0x31";
        return getSensorBattery(value, speedSensorTypeCmd);
    }

    /**
     * 获取心跳感应器的 Product Id
     */
    public static BleProductIdBean getHeartProductId(byte[] value) {
        String speedSensorTypeCmd = "0x32";
        BleProductIdBean productIdBean = getSensorProductId(value, speedSensorTypeCmd);
        return productIdBean;
    }

    /**
     * 获取心跳感应器的 Manufacturer
     */
    public static BleManufacturerBean getHeartManufacturer(byte[] value) {
        String speedSensorTypeCmd = "0x33";
        BleManufacturerBean manufacturerBean = getManufacturerId(value, speedSensorTypeCmd);
        return manufacturerBean;
    }


    //-------------------搜索设备

    /**
     * 通知 搜索到的设备条目 0x50
     */
    public static SearchBleInfoBean notifySearchBleData(byte[] value) {
        //检查无线的回传数据是否完整，不完整的丢弃
        ByteHeadBean headBean = checkCompliance(value);
        // The split array is checked here because buildSearchDataBean indexes it without guarding
        // the list index.
        if (headBean == null || headBean.getSplit() == null) {
            return null;
        }
        int sIndex = headBean.getsIndex();
        if (sIndex <= 0) {
            return null;
        }

        if (!("0x50".equals(headBean.getType()))) {
            return null;
        }
        // Only the list index at sIndex + 1 is required. Shorter frames are rejected, and longer
        // ones fill as many optional fields as they hold.
        if (headBean.getSplit().length <= sIndex + 1) {
            return null;
        }

        SearchBleInfoBean searchData = buildSearchDataBean(value, headBean.getSplit(), sIndex);
        return searchData;
    }


    /**
     * Fills fields in frame order, relying on token i and byte i describing the same position. The
     * layout after sIndex is: index (+1), device id (+2, +3), device type (+4), transmission type
     * (+5), RSSI (+6) and manufacturer id (+7, +8).
     */
    private static SearchBleInfoBean buildSearchDataBean(byte[] value, String[] dataSize, int sIndex) {
        SearchBleInfoBean searchData = new SearchBleInfoBean();
        //Index of List
        String indexOfList = dataSize[sIndex + 1];
        searchData.setIndex(indexOfList);

        Log.e(TAG, "---解析搜索列表：--Index Of List=-----------" + indexOfList + "  sIndex=" + (sIndex + 1));

        //Device ID - 3个字节
        if (value.length > sIndex + 3 && dataSize.length > sIndex + 3) {
            // These two tokens are only logged; the bean receives the little-endian combination
            // built from the bytes.
            String deviceIdLow = dataSize[sIndex + 2];
            String deviceIdHigh = dataSize[sIndex + 3];
            Log.e(TAG, "--解析搜索列表：-Device ID--8低位：" + deviceIdLow + "   8高位：" + deviceIdHigh);

            // The device id takes its low byte from +2 and its high byte from +3, e.g. 0x34 and
            // 0x12 give 0x1234.
            String mid = build16HexFromLM(value[sIndex + 2], value[sIndex + 3]);
            searchData.setDeviceId(mid);

            // The display id also needs byte sIndex + 5, whose upper four bits become bits 16 to
            // 19. This is the same byte stored below as the transmission type.
            if (value.length > sIndex + 5) {
                String endLv = build16HexFromLMSearch(value[sIndex + 2], value[sIndex + 3],value[sIndex + 5]);
                searchData.setDeviceId_Display(endLv);
            }
        }

        //Device Type
        if (dataSize.length > (sIndex + 4)) {
            String deviceTypeStr = dataSize[sIndex + 4];
            // Device type is the only search field converted to an int, through fastble's
            // HexUtil.covert16to10 on the token text.
            int deviceType = HexUtil.covert16to10(deviceTypeStr);
            searchData.setDeviceType(deviceType);

            Log.e(TAG, "---解析搜索列表：--deviceType=-----------" + deviceType);
        }

        //Transmission Type
        if (dataSize.length > (sIndex + 5)) {
            String transmissionTypeStr = dataSize[sIndex + 5];
            // Transmission type and RSSI stay as token strings; no sign conversion of RSSI happens
            // here.
            searchData.setTransmissionType(transmissionTypeStr);

            Log.e(TAG, "---解析搜索列表：-----TransmissionType=" + searchData.getTransmissionType());
        }

        //RSSI
        if (dataSize.length > (sIndex + 6)) {
            String rssi = dataSize[sIndex + 6];
            searchData.setRssi(rssi);
            Log.e(TAG, "---解析搜索列表：-----Rssi=" + searchData.getRssi());
        }

        //Maunfacturer ID 2个字节
        if (value.length > (sIndex + 8)) {
            // The manufacturer id checks only the byte array, not the tokens, since it is built
            // from bytes +7 and +8 in little-endian order.
            String maunfacturerId = build16HexFromLM(value[sIndex + 7], value[sIndex + 8]);
            searchData.setMaunfacturerId(maunfacturerId);
            Log.e(TAG, "---解析搜索列表：-----maunfacturerId=" + maunfacturerId);
        }

        //这里得到的是一条数据
        return searchData;
    }


}
