/*
 * Parses notification frames from a wireless sensor link and turns bytes at fixed positions into
 * hex strings or small beans. Every parser first runs checkCompliance. It renders the frame as
 * space-separated hex tokens, takes token 4 as the frame type and token 5 as a hex length, and
 * records 5 as the payload start index. A parser returns null unless the type token equals the
 * string it was given and hasFields shows that both the byte array and the token array reach its
 * last offset. Two-byte fields are read from the raw bytes in little-endian order through
 * build16HexFromLM, while single-byte fields are copied from the token array as text.
 */
package com.valdetra.smartmeter.protocol;

import android.util.Log;

import com.clj.fastble.utils.HexUtil;
import com.valdetra.smartmeter.CycleBean.BleBatteryBean;
import com.valdetra.smartmeter.CycleBean.BleManufacturerBean;
import com.valdetra.smartmeter.CycleBean.BleProductIdBean;
import com.valdetra.smartmeter.CycleBean.ByteHeadBean;
import com.valdetra.smartmeter.utils.ByteHexUtil;
import com.valdetra.smartmeter.utils.StringUtils;

/**
 * Static-only helper; the frame type strings it matches against are supplied by callers such as
 * BleDataProtocolUtil.
 */
public class BaseBleDataProtocolUtil {
    protected static final String TAG = "protocol";

    /**
     * Returns the two bytes after the payload start as one little-endian hex string. It gives null
     * on an empty type, a null or malformed frame, a type mismatch, or a frame too short to hold
     * index sIndex + 2.
     */
    protected static String getSensorValue(byte[] value, String sensorType) {
        if (StringUtils.isEmpty(sensorType)) {
            return null;
        }
        if (value == null) {
            return null;
        }
        //检查无线的回传数据是否完整，不完整的丢弃
        ByteHeadBean headBean = checkCompliance(value);
        if (headBean == null) {
            return null;
        }
        int sIndex = headBean.getsIndex();
        if (sIndex <= 0) {
            return null;
        }

        //通过判断返回的数据类型，判断是哪种传感器数据，是速度、踏频、还是心跳等
        //从数据里提取出当前的传感器类型
        if (!(sensorType.equals(headBean.getType()))) {
            return null;
        }
        if (!hasFields(value, headBean, sIndex + 2)) {
            return null;
        }

        // Byte sIndex + 1 is the low byte and sIndex + 2 the high byte, e.g. 0x34 then 0x12
        // combine to 0x1234 (4660).
        String valueV = build16HexFromLM(value[sIndex + 1], value[sIndex + 2]);
        Log.i("abc", "  整个字符串="+ ByteHexUtil.bytes2HexStr(value));
        Log.e("abc", "--解析感应器：-value：" + valueV + "  十进制："
                + HexUtil.covert16to10(valueV) + "   type=" + sensorType);
        return valueV;
    }


    /**
     * 获取电压 和 状态
     */
    protected static BleBatteryBean getSensorBattery(byte[] value, String sensorType) {
        // Needs bytes through sIndex + 3: a little-endian voltage in sIndex + 1 and sIndex + 2,
        // then a status byte. Any failed check gives null.
        if (StringUtils.isEmpty(sensorType)) {
            return null;
        }
        //检查无线的回传数据是否完整，不完整的丢弃
        ByteHeadBean headBean = checkCompliance(value);
        Log.e(TAG, "--解析感应器电源：-mType：" + sensorType + "  headBean.getType()："
                + (headBean != null ? headBean.getType() : null));

        if (headBean == null) {
            return null;
        }
        int sIndex = headBean.getsIndex();
        if (sIndex <= 0) {
            return null;
        }

        if (!(sensorType.equals(headBean.getType()))) {
            return null;
        }
        if (!hasFields(value, headBean, sIndex + 3)) {
            return null;
        }

        String voltage = build16HexFromLM(value[sIndex + 1], value[sIndex + 2]);
        // The status comes from the token array, so it stays in the text form that
        // ByteHexUtil.bytes2HexStr produced for that byte rather than becoming a number.
        String statusIndicator = headBean.getSplit()[sIndex + 3];
        Log.e(TAG, "--解析感应器电源：-电压voltage：" + voltage + "  十进制："
                + HexUtil.covert16to10(voltage) + "  状态status：" + statusIndicator);

        BleBatteryBean batteryEntity = new BleBatteryBean(voltage, statusIndicator);

        return batteryEntity;
    }

    /**
     * 获取传感器ProductId
     */
    protected static BleProductIdBean getSensorProductId(byte[] value, String sensorType) {
        //检查无线的回传数据是否完整，不完整的丢弃
        ByteHeadBean headBean = checkCompliance(value);
        if (headBean == null) {
            return null;
        }
        int sIndex = headBean.getsIndex();
        if (sIndex <= 0) {
            return null;
        }

        if (!(sensorType.equals(headBean.getType()))) {
            return null;
        }
        if (!hasFields(value, headBean, sIndex + 3)) {
            return null;
        }

        // The three product id parts at sIndex + 1 to + 3 are copied as separate text tokens, not
        // combined, high part first as they sit in the frame.
        String productId_High = headBean.getSplit()[sIndex + 1];
        String productId_MID = headBean.getSplit()[sIndex + 2];
        String productId_Low = headBean.getSplit()[sIndex + 3];

        BleProductIdBean productIdBean = new BleProductIdBean(productId_High, productId_MID, productId_Low);
        return productIdBean;
    }

    /**
     * 获取传感器_ManufacturerId
     */
    protected static BleManufacturerBean getManufacturerId(byte[] value, String sensorType) {
        //检查无线的回传数据是否完整，不完整的丢弃
        ByteHeadBean headBean = checkCompliance(value);
        if (headBean == null) {
            return null;
        }
        int sIndex = headBean.getsIndex();
        if (sIndex <= 0) {
            return null;
        }

        if (!(sensorType.equals(headBean.getType()))) {
            return null;
        }
        if (!hasFields(value, headBean, sIndex + 4)) {
            return null;
        }
        // Two little-endian words are read: the version sequence from sIndex + 1/+2 and the
        // manufacturer id from sIndex + 3/+4. For example, bytes 01 00 0F 00 give 0x0001 and
        // 0x000F.
        String versionSequence = build16HexFromLM(value[sIndex + 1], value[sIndex + 2]);
        String manufacturerId = build16HexFromLM(value[sIndex + 3], value[sIndex + 4]);

        BleManufacturerBean manufacturerBean = new BleManufacturerBean(versionSequence, manufacturerId);
        return manufacturerBean;
    }

    /**
     * 将三个byte合并成16进制的String
     * 这个方法主要给 搜索界面使用，因为搜索界面需要3个字节合并
     * deviceId = dataNotify[1]&0xff | (dataNotify[2]&0xff) << 8 | (dataNotify[3]&0xf0) << 12;
     */
    public static String build16HexFromLMSearch(byte L, byte M,byte H) {
        //小端模式时的顺序 低字节|&0xff 高字节
        int tempFirst = L & 0xff;
        //左移8位，腾出8位，给低字节用
        int tempSecond = (M & 0xff) << 8;
        // The mask keeps only the upper four bits of H, and the 12-bit shift places them at bits
        // 16 to 19, above the 16-bit L/M value. For example, L 0x34, M 0x12 and H 0xA5 give
        // 0xA1234.
        int tempEnd = (H & 0xf0) << 12;
        //或上
        int value = tempFirst | tempSecond | tempEnd;

        String valueStr = ByteHexUtil.integerToHexString(value);
        return valueStr;
    }
    /**
     * 将两个byte合并成16进制的String
     */
    public static String build16HexFromLM(byte L, byte M) {
        //小端模式时的顺序 低字节|&0xff 高字节
        int tempFirst = L & 0xff;
        //左移8位，腾出8位，给低字节用
        int tempSecond = (M & 0xff) << 8;
        //或上
        int value = tempFirst | tempSecond;

        // The 0xff masks above stop a negative byte from sign-extending; without them M = (byte)
        // 0x80 would fill the upper bits with ones. The result therefore never exceeds 0xFFFF.
        String valueStr = ByteHexUtil.integerToHexString(value);
        return valueStr;
    }


    //检查是否合规范
    protected static ByteHeadBean checkCompliance(byte[] value) {
        // At least six bytes are required so that the type and length positions can exist.
        if (value == null || value.length < 6) {
            return null;
        }
        String realCMD = ByteHexUtil.bytes2HexStr(value);
        if (StringUtils.isEmpty(realCMD)) {
            return null;
        }
        String[] strings = realCMD.split(" ");
        // Tokens 4 and 5 are read below, so the split array must reach six entries whatever the
        // byte count was.
        if (strings.length < 6) {
            return null;
        }
        // Position 4 holds the type and 5 the payload length. sIndex stays 5, so every field
        // offset used by callers is counted from the length token.
        String type = strings[4];
        int total = 0;
        int sIndex = 5;
        String lengthStr=strings[5];
        // An empty length token leaves total at 0, which the check below rejects. A token that is
        // not valid hex makes the whole frame invalid.
        if (!StringUtils.isEmpty(lengthStr)) {
            try {
                total = Integer.parseInt(lengthStr, 16);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        //数据正确性校验
        Log.i(TAG, "--解析---Head--------：-type：" + type +"   lengthStr="+lengthStr+ "  整个字符串="+realCMD);
        // The bound compares the character length of the hex text, not the byte count, against
        // total + 5. For example, a length token "0A" gives total 10, so the text must be at least
        // 15 characters long; a zero length is always rejected.
        if (realCMD.length() < (total + 5) || total <= 0) {
            return null;
        }


        // The bean carries both the raw bytes and the tokens, since parsers read multi-byte fields
        // from the bytes and single-byte fields from the tokens at the same indices.
        ByteHeadBean headBean = new ByteHeadBean();
        headBean.setData(value);

        headBean.setSplit(strings);
        headBean.setType(type);
        headBean.setsIndex(sIndex);
        headBean.setLengthStr(lengthStr);
        return headBean;
    }

    /**
     * Both arrays are tested because a caller may read either one at lastIndex. The result is true
     * only when each has more than lastIndex entries, e.g. lastIndex 8 needs at least 9.
     */
    private static boolean hasFields(byte[] value, ByteHeadBean headBean, int lastIndex) {
        String[] split = headBean.getSplit();
        return value != null && value.length > lastIndex && split != null && split.length > lastIndex;
    }


}
