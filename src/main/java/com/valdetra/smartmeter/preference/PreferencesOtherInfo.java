/*
 * Static helpers over a separate SharedPreferences file, named by Key_Prefer, for app settings.
 * They cover generic access by caller-supplied keys, flags recording whether permission prompts
 * were shown, and per-type notification switches. Unlike PreferenceBleConed, nothing here checks
 * the context, so a null context throws a NullPointerException from getSharedPreferences. Booleans
 * default to false and strings to null.
 */
package com.valdetra.smartmeter.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.valdetra.smartmeter.utils.StringUtils;

public class PreferencesOtherInfo {

    private static final String Key_Prefer = "SmartMeterInfo";
    /**
     * Public keys for callers to pass to the generic key methods below.
     */
    public static final String Key_Sensor_Wheel_Value = "SensorWheelValue";
    public static final String Key_Sensor_Wheel_Switch = "SensorWheelSwitch";
    public static final String Key_Unit = "UnitKey";

    private static final String KEY_AskPhoneSMS_Com = "AskPhoneSMS_Com";
    /**
     * Prefix joined to the caller's switch name by the notification switch methods.
     */
    private static final String KEY_MsgNotifySwitch = "MsgNotifySwitch_";
    private static final String KEY_AskRequestLocatin_Contact = "AskRequestLocatin_Contact";
    private static final String KEY_AskRequestSendSMS = "AskRequestSendSMS";
    public static final String KEY_ASK_STORAGE_PERMISSION = "AskStoragePermission";



    //按key保存和获取数据
    public static void saveKeyBooleanValue(Context context , String prefKey , boolean value){
        // The write is skipped when StringUtils.isEmpty reports the key empty.
        if(!StringUtils.isEmpty(prefKey)){
            saveBoolean(context ,prefKey , value );
        }
    }
    public static boolean getBooleanValueByKey(Context context , String prefKey ){
        if(!StringUtils.isEmpty(prefKey) ){
            return getBoolean(context , prefKey );
        }
        return false;
    }
    public static void saveKeyWidthValue(Context context ,String prefKey , String value){
        // An empty value is skipped as well, so a stored string cannot be cleared through this
        // method and the old value stays.
        if( !StringUtils.isEmpty(prefKey) && !StringUtils.isEmpty(value)){
            saveString(context,prefKey , value);
        }
    }
    public static String getValueByKey(Context context , String prefKey ){
        // An empty key returns null without reading the file.
        if(!StringUtils.isEmpty(prefKey) ){
            return getString(context , prefKey );
        }
        return null;
    }


    //---------------------打电话的权限，短信的权限，访问联系人的权限，定位的权限，储存的授权-------
    public static void saveAskPhoneSmsCom(Context context , boolean value){
        saveBoolean(context , KEY_AskPhoneSMS_Com , value);
    }
    public static boolean isAskPhoneSmsCom(Context context ){
        return getBoolean(context , KEY_AskPhoneSMS_Com );
    }

    //设置是否通知 ，短信，电话，来电等
    public static void saveMsgNotifySwitchCom(Context context ,String SW_Key, boolean value){
        // The key is the prefix plus SW_Key, so a switch named Sms is stored as
        // MsgNotifySwitch_Sms; a switch that was never saved reads as false.
        saveBoolean(context , KEY_MsgNotifySwitch+SW_Key , value);
    }
    public static boolean getMsgNotifySwitchState(Context context ,String SW_Key){
        return getBoolean(context , KEY_MsgNotifySwitch+SW_Key );
    }


    public static void saveAskRequestLocationContact(Context context , boolean value){
        saveBoolean(context ,KEY_AskRequestLocatin_Contact, value);
    }
    public static boolean isAskRequestLocationContact(Context context ){
        return getBoolean(context , KEY_AskRequestLocatin_Contact );
    }

    public static void saveAskRequestSendSms(Context context , boolean value){
        saveBoolean(context , KEY_AskRequestSendSMS, value);
    }
    public static boolean isAskRequestSendSMS(Context context ){
        return getBoolean(context , KEY_AskRequestSendSMS );
    }

    /**
     * Generic flag under a caller-chosen key such as KEY_ASK_STORAGE_PERMISSION; unlike the
     * generic key methods above, this one has no empty-key check.
     */
    public static boolean isAskPermission(Context context ,String KEY ){
        return getBoolean(context, KEY);
    }
    public static void saveAskPermission(Context context , String KEY , boolean isOK ){
        saveBoolean(context, KEY , isOK);
    }



    private static void removeKey(Context context , String key){
        SharedPreferences.Editor editor=getSharedPreferences(context).edit();
        editor.remove(key);
        editor.commit();
    }


    /**
     * Each write helper commits synchronously on the calling thread.
     */
    private static void saveString(Context context ,String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(key , value);
        editor.commit();
    }

    private static String getString(Context context ,String key) {
        SharedPreferences sp = getSharedPreferences(context);
        return sp.getString(key, null);
    }

    private static void saveBoolean(Context context ,String key, boolean value) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(key , value);
        editor.commit();
    }
    private static boolean getBoolean(Context context ,String key) {
        SharedPreferences sp = getSharedPreferences(context);
        return sp.getBoolean(key, false);
    }

    static SharedPreferences getSharedPreferences(Context context) {
        // Requires a non-null context; no caller in this class checks it first.
        return context.getSharedPreferences(Key_Prefer, Context.MODE_PRIVATE);
    }

}
