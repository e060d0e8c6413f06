/*
 * Converts the profile, the emergency contacts and the saved meters to and from JSON strings by
 * hand with org.json, and reads and writes those strings through PreferenceBleConed. Each list
 * change reads the whole saved array, changes it in memory and writes the whole array back, so
 * every write replaces the stored list. A single instance is shared, but it keeps no state of its
 * own; everything lives in the preferences.
 */
package com.valdetra.smartmeter.utils;

import android.content.Context;

import com.valdetra.smartmeter.home.bean.DeviceSavedBean;
import com.valdetra.smartmeter.preference.PreferenceBleConed;
import com.valdetra.smartmeter.setting.bean.EmergencyContactBean;
import com.valdetra.smartmeter.setting.bean.PersonInfoBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The profile, the emergency contacts and the saved meters, kept as JSON in PreferenceBleConed.
 */
public class JsonUtil {

    /**
     * Built eagerly; the instance has no fields, so every call goes straight to the preferences.
     */
    private static final JsonUtil instance = new JsonUtil();

    public static JsonUtil getInstance() {
        return instance;
    }

    /**
     * A missing key or a JSON null gives null rather than the text "null" or "", so unset strings
     * stay null after a round trip.
     */
    private static String opt(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    /**
     * A new empty profile when none is saved or the saved one can't be read.
     */
    public PersonInfoBean getPersonInfoBean(Context context) {
        PersonInfoBean bean = new PersonInfoBean();
        String saved = PreferenceBleConed.getPersonInfoBean(context);
        if (StringUtils.isEmpty(saved)) {
            return bean;
        }
        try {
            JSONObject json = new JSONObject(saved);
            bean.setUserName(opt(json, "userName"));
            bean.setCity(opt(json, "city"));
            bean.setHeadImageUri(opt(json, "headImageUri"));
            bean.setHeadSculpturePath(opt(json, "headSculpturePath"));
            bean.setBirthday(opt(json, "birthday"));
            // Missing numbers read as 0, the profile's "not set" value; optInt also accepts a
            // number stored as text.
            bean.setHeight(json.optInt("height"));
            bean.setWeight(json.optDouble("weight", 0));
            bean.setSex(json.optInt("sex"));
        } catch (JSONException e) {
            // Only the JSONObject constructor can throw here, so an unreadable string leaves the
            // bean empty.
            LogUtil.e("--JsonUtil--unreadable person info: " + e.getMessage());
        }
        return bean;
    }

    public void savePersonInfoBean(Context context, PersonInfoBean bean) {
        if (bean == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            // put with a null value removes the key, so unset strings are simply absent and read
            // back as null through opt.
            json.put("userName", bean.getUserName());
            json.put("city", bean.getCity());
            json.put("headImageUri", bean.getHeadImageUri());
            json.put("headSculpturePath", bean.getHeadSculpturePath());
            json.put("birthday", bean.getBirthday());
            json.put("height", bean.getHeight());
            // put throws for a NaN or infinite weight, and the catch turns that into a log with
            // nothing saved.
            json.put("weight", bean.getWeight());
            json.put("sex", bean.getSex());
            PreferenceBleConed.savePersonInfoBean(context, json.toString());
        } catch (JSONException e) {
            LogUtil.e("--JsonUtil--person info not saved: " + e.getMessage());
        }
    }

    /**
     * An empty or unreadable list string gives an empty array, so the readers below always return
     * a list and never null.
     */
    private static JSONArray readArray(String saved) {
        if (!StringUtils.isEmpty(saved)) {
            try {
                return new JSONArray(saved);
            } catch (JSONException e) {
                LogUtil.e("--JsonUtil--unreadable list: " + e.getMessage());
            }
        }
        return new JSONArray();
    }

    /**
     * Oldest first; empty when none are saved.
     */
    public ArrayList<EmergencyContactBean> getEmergencyContacts(Context context) {
        ArrayList<EmergencyContactBean> list = new ArrayList<>();
        JSONArray array = readArray(PreferenceBleConed.getEmergencySmsList(context));
        for (int i = 0; i < array.length(); i++) {
            // Entries that are not objects are skipped, so a malformed element drops out on the
            // next save.
            JSONObject json = array.optJSONObject(i);
            if (json != null) {
                EmergencyContactBean bean = new EmergencyContactBean();
                bean.setName(opt(json, "name"));
                bean.setPhoneNumber(opt(json, "phoneNumber"));
                list.add(bean);
            }
        }
        return list;
    }

    /**
     * Adds the contact after the saved ones.
     */
    public void saveEmergencyContactList(Context context, EmergencyContactBean bean) {
        if (bean == null) {
            return;
        }
        // Duplicates are kept: saving the same contact twice stores it twice.
        ArrayList<EmergencyContactBean> list = getEmergencyContacts(context);
        list.add(bean);
        saveEmergencyContacts(context, list);
    }

    /**
     * Removes the saved contact with the same name and number, or the oldest one for null.
     */
    public void removeEmergencyContact(Context context, EmergencyContactBean bean) {
        ArrayList<EmergencyContactBean> list = getEmergencyContacts(context);
        // Only the first match is removed and saved; with no match, nothing is written.
        for (int i = 0; i < list.size(); i++) {
            EmergencyContactBean item = list.get(i);
            if (bean == null || (equal(item.getName(), bean.getName())
                    && equal(item.getPhoneNumber(), bean.getPhoneNumber()))) {
                list.remove(i);
                saveEmergencyContacts(context, list);
                return;
            }
        }
    }

    /**
     * Equality that handles null, so contacts with no name or number can still be matched.
     */
    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private void saveEmergencyContacts(Context context, ArrayList<EmergencyContactBean> list) {
        JSONArray array = new JSONArray();
        try {
            for (EmergencyContactBean item : list) {
                // A null name or number drops that key, which getEmergencyContacts reads back as
                // null.
                array.put(new JSONObject().put("name", item.getName()).put("phoneNumber", item.getPhoneNumber()));
            }
        } catch (JSONException e) {
            LogUtil.e("--JsonUtil--contacts not saved: " + e.getMessage());
            // If one entry fails, the stored list is left unchanged rather than partly written.
            return;
        }
        PreferenceBleConed.saveEmergencySmsList(context, array.toString());
    }

    /**
     * Oldest first, the last connected meter last; empty when none are saved.
     */
    public ArrayList<DeviceSavedBean> getSavedDevices(Context context) {
        ArrayList<DeviceSavedBean> list = new ArrayList<>();
        JSONArray array = readArray(PreferenceBleConed.getBleDeviceList(context));
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null) {
                DeviceSavedBean bean = new DeviceSavedBean();
                bean.setDeviceName(opt(json, "deviceName"));
                bean.setDeviceMac(opt(json, "deviceMac"));
                bean.setLogoManufactureType(opt(json, "logoManufactureType"));
                list.add(bean);
            }
        }
        return list;
    }

    /**
     * Saves a connected meter at the end of the list, replacing an entry with the same MAC
     * (ignoring case). The device type is not kept: DeviceSavedBean has no field for it.
     */
    public void saveDeviceName(Context context, String name, String deviceType, String mac, String manufacturer) {
        if (StringUtils.isEmpty(mac)) {
            return;
        }
        // Removing before adding moves a reconnected meter to the end, so the last connected one
        // stays last. For example, [A, B] plus B again gives [A, B] with B's new name, and plus A
        // gives [B, A].
        ArrayList<DeviceSavedBean> list = getSavedDevices(context);
        removeByMac(list, mac);
        DeviceSavedBean bean = new DeviceSavedBean();
        bean.setDeviceName(name);
        bean.setDeviceMac(mac);
        bean.setLogoManufactureType(manufacturer);
        list.add(bean);
        saveDevices(context, list);
    }

    /**
     * Removes the entries with this MAC (ignoring case); the name is not needed to find them.
     */
    public void removeDevice(Context context, String name, String mac) {
        ArrayList<DeviceSavedBean> list = getSavedDevices(context);
        // Writing only when something was removed leaves the preferences untouched for an unknown
        // or null MAC.
        if (removeByMac(list, mac)) {
            saveDevices(context, list);
        }
    }

    private static boolean removeByMac(ArrayList<DeviceSavedBean> list, String mac) {
        boolean removed = false;
        // Walking backwards lets entries be removed by index without skipping the one that shifts
        // into place.
        for (int i = list.size() - 1; i >= 0; i--) {
            // A null MAC matches nothing, and a saved null MAC never matches a given one either.
            if (mac != null && mac.equalsIgnoreCase(list.get(i).getDeviceMac())) {
                list.remove(i);
                removed = true;
            }
        }
        return removed;
    }

    private void saveDevices(Context context, ArrayList<DeviceSavedBean> list) {
        JSONArray array = new JSONArray();
        try {
            for (DeviceSavedBean item : list) {
                array.put(new JSONObject().put("deviceName", item.getDeviceName())
                        .put("deviceMac", item.getDeviceMac())
                        .put("logoManufactureType", item.getLogoManufactureType()));
            }
        } catch (JSONException e) {
            LogUtil.e("--JsonUtil--devices not saved: " + e.getMessage());
            return;
        }
        PreferenceBleConed.saveBleDeviceList(context, array.toString());
    }
}
