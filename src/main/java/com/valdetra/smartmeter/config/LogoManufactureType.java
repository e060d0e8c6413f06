/*
 * Maps a bike-computer model name to the drawable resource ID of its logo, and falls back to a
 * generic device icon. Both overloads run the same chain of checks: one reads the name for a
 * scanned BLE device from the cache, and the other takes the name directly. A new model must
 * therefore be added to both.
 */
package com.valdetra.smartmeter.config;

import com.clj.fastble.data.BleDevice;
import com.valdetra.smartmeter.DemoCache;
import com.valdetra.smartmeter.R;
import com.valdetra.smartmeter.utils.LogUtil;
import com.valdetra.smartmeter.utils.StringUtils;

/**
 * 码表Logo配置
 */
public class LogoManufactureType {

    public static final String BSL_BK200 = "BK200";   //  码表型号前缀。
    public static final String BSL_BKV201 = "BKV201"; //  码表型号前缀。
    public static final String BSL_BKV200 = "BKV200"; //  码表型号前缀。
    public static final String BSL_BKV100A = "BKV100A"; //  码表型号。
    public static final String BSL_BKV1 = "BKV1"; //  码表型号。
    public static final String BSL_JEEP = "JP200"; //  码表型号前缀。
    public static final String BSL_TOSUOD = "TD200"; //  码表型号前缀。
    public static final String LSEC_BCM401 = "BCM401";

    //根据设备厂商信息获取码表的Logo
    public static int getMaBiaoLogo(BleDevice bleDevice){
        String  manufacturerName = DemoCache.Companion.getManufacturerValue(bleDevice);
        LogUtil.e("-------BleDevice---------manufacturerName="+manufacturerName);
        if(StringUtils.isEmpty(manufacturerName)) return R.mipmap.ic_device_big_icon;
        // Prefix tests are case-sensitive and tried in order, so "BKV201-X" gives logo_bkv201 and
        // "JP200A" gives logo_jeep, while "bkv200" matches none and falls to the generic icon.
        if (manufacturerName.startsWith(LogoManufactureType.BSL_BKV200)) {
            return R.mipmap.logo_bkv200;
        }else if(manufacturerName.startsWith(LogoManufactureType.BSL_BKV201)){
            return R.mipmap.logo_bkv201;
        }else if(manufacturerName.startsWith(LogoManufactureType.BSL_BK200)){
            return R.mipmap.logo_bk200;
        }else if(manufacturerName.startsWith(LogoManufactureType.BSL_JEEP)){
            return  R.mipmap.logo_jeep;
        }else if(manufacturerName.startsWith(LogoManufactureType.BSL_TOSUOD)){
            return R.mipmap.logo_tosoud;
        }else if(manufacturerName.equalsIgnoreCase(LogoManufactureType.BSL_BKV100A)||manufacturerName.equalsIgnoreCase(LogoManufactureType.BSL_BKV1)){
            return R.mipmap.logo_bkv100a;
        }else {
            return R.mipmap.ic_device_big_icon;
        }
    }

    //根据厂商信息获取码表的Logo
    public static int getMaBiaoLogo(String  manufacturerName){
        LogUtil.e("----------------manufacturerName="+manufacturerName);
        // Same empty check and chain as the BleDevice overload, so keep the two in step.
        if(StringUtils.isEmpty(manufacturerName))  return R.mipmap.ic_device_big_icon;
        if (manufacturerName.startsWith(LogoManufactureType.BSL_BKV200)) {
            return R.mipmap.logo_bkv200;
        }else if(manufacturerName.startsWith(LogoManufactureType.BSL_BKV201)){
            return R.mipmap.logo_bkv201;
        }else if(manufacturerName.startsWith(LogoManufactureType.BSL_BK200)){
            return R.mipmap.logo_bk200;
        }else if(manufacturerName.startsWith(LogoManufactureType.BSL_JEEP)){
            return  R.mipmap.logo_jeep;
        }else if(manufacturerName.startsWith(LogoManufactureType.BSL_TOSUOD)){
            return R.mipmap.logo_tosoud;
        }else if(manufacturerName.equalsIgnoreCase(LogoManufactureType.BSL_BKV100A)||manufacturerName.equalsIgnoreCase(LogoManufactureType.BSL_BKV1)){
            return R.mipmap.logo_bkv100a;
        }else {
            return R.mipmap.ic_device_big_icon;
        }
    }
}
