/*
 * Static helpers that store BLE connection records and related user data, as strings and booleans,
 * in one SharedPreferences file named by Key_Prefer. Per-device entries join a fixed prefix to a
 * MAC address or serial number. The device list, user info and emergency SMS data each sit under a
 * single key. Most public methods return early on a null context, and the private helpers check
 * again, so a null context gives null, false or no write instead of an exception. Every write is
 * saved synchronously with commit.
 */
package com.valdetra.smartmeter.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 记录BLE蓝牙的连接记录和数据
 */
public class PreferenceBleConed {

    /**
     * Preference file used by every method here; the other preference classes use different files.
     */
    private static final String Key_Prefer = "SmartMeter";

    //key
    private final static String KEY_FIRST_CONNECTED_MABIAO = "FirstConnect_MaBiao";
    /**
     * Prefixes joined to a MAC, so KEY_BLEDEVICE_NAME plus mac gives one name entry per device; a
     * null mac is joined as the text null.
     */
    private static final String KEY_BLEDEVICE_NAME = "BleDevice_Name_";
    private static final String KEY_BLEDEVICE_MAC = "BleDevice_Mac_";
    private static final String KEY_EMERGENCY_SMS_CONTENT = "EmergencySmsContent";
    private static final String KEY_EMERGENCY_SMS_LIST = "EmergencySmsList";

    /**
     * Unsuffixed key holding the name from the most recent saveBleDeviceName call, whichever
     * device it was for.
     */
    private static final String Key_BLEDEVICENAME = "BleDevice_Name";
    private static final String Key_BLEDEVICE_KEY_Disconnect = "BleDevice_KEY_Disconnect";

    private static final String KEY_BLEDEVICE_LIST = "BleDevice_List";
    private static final String KEY_USERINFOBEAN = "UserInfoBean";

    /**
     * Public prefixes that callers pass as Key_HW; saveHWData and getHWData join them to a serial
     * number, so Key_HWVersion plus 123 gives the key HWVersion123.
     */
    public static final String Key_HWDate = "HWDate";
    public static final String Key_HWPlatForm = "HWPlatForm";
    public static final String Key_HWUnitType = "HWUnitType";
    public static final String Key_HWVersion = "HWVersion";
    public static final String key_HWSoftwareVersion = "SoftwareVersion";

    public static void saveHWData(Context context, String Key_HW, String MafiSerialNumber, String versionStr) {
        // A null serial skips the write, so no entry is keyed by the text null.
        if (MafiSerialNumber == null)
            return;
        saveString(context, Key_HW + MafiSerialNumber, versionStr);
    }

    public static String getHWData(Context context, String Key_HW, String MafiSerialNumber) {
        if (MafiSerialNumber == null)
            return null;
        return getString(context, Key_HW + MafiSerialNumber);
    }

    //-----------------上次连接过的码表----------------------------
    //key----> FirstConnect_MaBiao+mac
    public static void saveFirstConnectMaBiao(Context context, String mabiaoMac, boolean firstConnect){
        if(context == null)return;
        saveBoolean(context , KEY_FIRST_CONNECTED_MABIAO+mabiaoMac , firstConnect);
    }

    /**
     * 判断是否是第一次连接当前的码表， 根据记录里的数据，如果没有码表的信息，则代表需要重新连接的码表
     */
    public static boolean isFirstConnectedMaBiao(Context context, String mabiaoMac){
        // Returns exactly the saved flag; a MAC never saved, or a null context, reads as false.
        if(context == null)return false;
        return getBoolean(context , KEY_FIRST_CONNECTED_MABIAO+mabiaoMac);
    }
    //-------------------------------------------------------------------------


    //保存蓝牙设备的内容
    //保存蓝牙设备的名称
    public static void saveBleDeviceName(Context context, String mac, String name){
        // Writes both the per-device name and the shared latest-name key; forgetDeviceName removes
        // both.
        if(context == null)return;
        saveString(context ,KEY_BLEDEVICE_NAME+mac, name);
        //防止获取多个码表的操作
        saveString(context ,Key_BLEDEVICENAME, name);
    }
    public static String getDeviceName(Context context, String mac){
        // Returns an empty string for a null mac or context, but null when no name was saved, so
        // callers can get two different empty results.
        if(mac == null || context == null)return "";
        return getString(context , KEY_BLEDEVICE_NAME+mac);
    }

    public static void saveBleDeviceMac(Context context, String mac){
        if(context == null)return;
        // The MAC is stored under a key that contains the MAC itself, so getBleDeviceMac returns
        // that same MAC if it was saved and null otherwise.
        saveString(context ,KEY_BLEDEVICE_MAC+mac, mac);
    }

    public static String getBleDeviceMac(Context context ,String mac){
        if(context == null)return null;
        return getString(context , KEY_BLEDEVICE_MAC+mac);
    }
    //获取用户是否主动操作断开蓝牙的信息
    public static boolean isActiveDisconnectDevice(Context context, String key){
        // The key is used exactly as given, with no prefix; a null context reads false through
        // getBoolean.
        return getBoolean(context, key);
    }
    public static void saveActiveDisconnectDevice(Context context,String key, boolean isActiveDisconnect){
        saveBoolean(context, key, isActiveDisconnect);
    }

    // 保存本地连接的蓝牙设备列表
    public static void saveBleDeviceList(Context context, String deviceList) {
        if (context == null) {
            return;
        }
        saveString(context, KEY_BLEDEVICE_LIST, deviceList);
    }

    public static String getBleDeviceList(Context context) {
        if (context == null) {
            return null;
        }
        return getString(context, KEY_BLEDEVICE_LIST);
    }

    //保存用户信息数据
    public static void savePersonInfoBean(Context context , String personInfo){
        if(context == null ) return;
        saveString(context, KEY_USERINFOBEAN, personInfo);
    }

    public static String getPersonInfoBean(Context context){
        if(context == null ) return null;
        return getString(context, KEY_USERINFOBEAN);
    }

    //保存紧急联系人的短信内容
    public static void saveEmergencySmsContent(Context context,String emregencyContent){
        if(context == null )return;
        saveString(context , KEY_EMERGENCY_SMS_CONTENT , emregencyContent);
    }
    public static String getEmergencySmsContent(Context context){
        if(context == null )return null;
        return getString(context , KEY_EMERGENCY_SMS_CONTENT);
    }
    // -------------------------------
    //保存（删除，修改，增加）紧急联系人列表，
    public static void saveEmergencySmsList(Context context,String emregencyContent){
        if(context == null )return;
        saveString(context , KEY_EMERGENCY_SMS_LIST , emregencyContent);
    }
    public static String getEmergencySmsList(Context context){
        if(context == null )return null;
        return getString(context , KEY_EMERGENCY_SMS_LIST );
    }
    // -------------------------------------------






    /**
     * 用户忘记设备后，删除本地的Key
     */
    public static void forgetDeviceName(Context context ,String mac){
        if(context == null)return;
        removeKey(context , KEY_BLEDEVICE_NAME +mac);

        // Clears the shared latest-name key no matter which device it was saved for.
        removeKey(context , Key_BLEDEVICENAME);
    }
    public static void forgetDeviceMac(Context context ,String mac){
        if(context == null)return;
        removeKey(context , KEY_BLEDEVICE_MAC+mac);
    }

    private static void removeKey(Context context , String key){
        if(context == null)return;
        SharedPreferences.Editor editor=getSharedPreferences(context).edit();
        editor.remove(key);
        editor.commit();
    }


    /**
     * commit writes to disk synchronously before returning; its boolean result is ignored here and
     * in the other write helpers.
     */
    private static void saveString(Context context ,String key, String value) {
        if(context == null){
            return;
        }
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(key , value);
        editor.commit();
    }

    private static String getString(Context context ,String key) {
        if(context == null){
            return null;
        }
        SharedPreferences sp = getSharedPreferences(context);
        // Missing keys read as null, and so does every key when the context is null.
        return sp.getString(key, null);
    }

    private static void saveBoolean(Context context ,String key, boolean value) {
        if(context == null){
            return;
        }
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(key , value);
        editor.commit();
    }
    private static boolean getBoolean(Context context ,String key) {
        if(context == null){
            return false;
        }
        SharedPreferences sp = getSharedPreferences(context);
        return sp.getBoolean(key, false);
    }

    /**
     * Returns null for a null context; every caller in this class checks the context first, so
     * that null is never used.
     */
    static SharedPreferences getSharedPreferences(Context context) {
        if(context == null){
            return null;
        }
        return context.getSharedPreferences(Key_Prefer, Context.MODE_PRIVATE);
    }


}
