/*
 * Sends an emergency SMS with the phone's current coordinates to the stored emergency contacts.
 * sendSafeSmsToEmergencyContact is the entry point: it checks location permission, loads the
 * contacts into the shared companion field contacts and requests a location fix. In the callback
 * it either sends directly through SmsManager or opens the SMS app with the recipients and text
 * filled in. Both senders read the contacts field instead of taking a list, so it must be filled
 * first, and each sets it to null after sending.
 */
package com.valdetra.smartmeter.utils

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.telephony.SmsManager
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.preference.PreferenceBleConed
import com.valdetra.smartmeter.setting.bean.EmergencyContactBean

class BleDataUtil {
    companion object {
        /**
         * Shared by the entry point and both senders; when it is null or empty, either sender logs
         * and returns without sending.
         */
        var contacts: ArrayList<EmergencyContactBean?>? = null
        fun sendSafeSmsToEmergencyContact(context: Context) {
            // Checked before anything else, so without fine location no contacts are loaded and no
            // GPS request is started.
            if (BlePermissionUtil.lacksPermission(
                    context,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
                )
            ) {
                LogUtil.e("---没有定位权限，拿不到经纬度，不发送短信到联系人--")
                return
            }

            // Reloaded on every call, replacing any list a previous call left behind.
            contacts = JsonUtil.getInstance().getEmergencyContacts(
                context
            )

            // Returning here means location is never requested when there is no one to notify.
            if (contacts == null || contacts!!.isEmpty()) {
                LogUtil.e("---没有设置紧急联系人，不发送短信到联系人--")
                return
            }

            // The callback stops location updates as soon as it receives a fix, then works with
            // that fix's coordinates.
            RequestGpsLocationUtil.requestLocation(
                context
            ) { location ->
                RequestGpsLocationUtil.stopRequestLocation()
                val longitude = location.longitude
                val latitude: Double = location.latitude

                LogUtil.d("--给紧急联系人发送短信------经纬度为：$longitude , $latitude")

                // Without SEND_SMS the SMS app opens and the user sends; with it, the message goes
                // straight to each contact.
                if (BlePermissionUtil.lacksPermission(
                        context,
                        arrayOf(Manifest.permission.SEND_SMS)
                    )
                ) {
                    sendSmsConntentWidthEmergencyContact(context, longitude, latitude)
                    return@requestLocation
                }

                sendSmsToEmergencyContact(
                    context,
                    longitude,
                    latitude
                )
            }
        }

        /**
         *
         * 直接发送短信，不跳转界面
         *
         * @param longitude 经度
         * @param latitude  纬度
         */
        fun sendSmsToEmergencyContact(context: Context, longitude: Double, latitude: Double) {
            // The stored message text is used when it is not empty; otherwise the built-in
            // resource text is the message.
            var content =
                PreferenceBleConed.getEmergencySmsContent(
                    context
                )
            if (StringUtils.isEmpty(content)) {
                content = context.getString(R.string.emergency_contact_safety_accidents_con)
            }
            // Appends a space, the location label and the coordinates, e.g. longitude 113.25 and
            // latitude 22.5 add the label followed by "(113.25,22.5)".
            content = content + " " + context.getString(R.string.location_) + "(" + longitude + "," + latitude + ")"

            LogUtil.d("--给紧急联系人发送短信------$content")

            try {
                // The location is appended just above, so content is not empty here and the
                // contact list decides whether sending goes ahead.
                if (StringUtils.isEmpty(content) || contacts == null || contacts!!.isEmpty()) {
                    LogUtil.e("---没有设置紧急联系人，不发送短信到联系人--")
                    return
                }

                // Sends to every contact that is not null, then clears the shared list.
                if (contacts!!.isNotEmpty()) {
                    val iterator: Iterator<*> = contacts!!.iterator()
                    while (iterator.hasNext()) {
                        val bean: EmergencyContactBean? = iterator.next() as EmergencyContactBean?
                        if (bean != null) {
                            val smsManager: SmsManager = SmsManager.getDefault()
                            if (bean.phoneNumber != null) {
                                // Spaces are removed from the number on the bean itself, so the
                                // entry in the shared list is changed.
                                bean.phoneNumber = bean.phoneNumber!!.replace(" ", "")
                            }
                            LogUtil.d("--给紧急联系人发送短信------手机号码：" + bean.phoneNumber)
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                PendingIntent.getBroadcast(
                                    context,
                                    0, Intent(), PendingIntent.FLAG_IMMUTABLE
                                )
                                LogUtil.e("----------TargetSDK为31以上--")
                            } else {
                                PendingIntent.getBroadcast(context, 0, Intent(), 0)
                                LogUtil.e("----------TargetSDK为31以下--")
                            }

                            // divideMessage splits text longer than one SMS into parts that
                            // sendMultipartTextMessage sends together; no sent or delivery intents
                            // are passed, so the result is not reported back. This inner catch
                            // lets the loop go on to the next contact when one send throws.
                            try {
                                val parts = smsManager.divideMessage(content)
                                smsManager.sendMultipartTextMessage(bean.phoneNumber, null, parts, null, null)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                LogUtil.e("--给紧急联系人发送短信--Exception----" + e.message)
                            }
                        }
                    }
                    // Cleared only after the loop, so a later call to a sender without a new load
                    // finds no contacts.
                    contacts?.clear()
                    contacts = null
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e("--给紧急联系人发送短信--Exception----" + e.message)
            }
        }


        /**
         *
         * 根据紧急联系人的手机号
         * 跳转到短信界面，并且显示短信的内容
         *
         * @param longitude 经度
         * @param latitude  纬度
         */
        fun sendSmsConntentWidthEmergencyContact(
            context: Context,
            longitude: Double,
            latitude: Double
        ) {
            var content =
                PreferenceBleConed.getEmergencySmsContent(
                    context
                )
            if (StringUtils.isEmpty(content)) {
                content = context.getString(R.string.emergency_contact_safety_accidents_con)
            }
            // Unlike the direct sender, no space or location label is added: text "Help" with
            // 113.25 and 22.5 becomes "Help(113.25,22.5)".
            content = "$content($longitude,$latitude)"

            if (StringUtils.isEmpty(content) || contacts == null || contacts!!.isEmpty()) {
                LogUtil.e("---跳转短信界面--没有设置紧急联系人，不发送短信到联系人--")
                return
            }

            // 获取所有的手机号码
            var smsToPhoneNumbers = ""
            // Joins the numbers with commas, skipping null beans and empty numbers: "12 34" and
            // "56" give "12 34,56,", then the trailing comma is dropped and spaces removed, giving
            // "1234,56".
            val iterator: Iterator<*> = contacts!!.iterator()
            while (iterator.hasNext()) {
                val bean: EmergencyContactBean? = iterator.next() as EmergencyContactBean?
                if (bean != null && !StringUtils.isEmpty(bean.phoneNumber)) {
                    smsToPhoneNumbers = smsToPhoneNumbers + bean.phoneNumber + ","
                }
            }
            // If every contact was skipped, the string stays empty and the SMS app is still opened
            // with no recipients.
            if (smsToPhoneNumbers.endsWith(",")) {
                smsToPhoneNumbers = smsToPhoneNumbers.substring(0, smsToPhoneNumbers.length - 1)
            }

            smsToPhoneNumbers = smsToPhoneNumbers.replace(" ", "")
            LogUtil.d("--给紧急联系人发送短信------经纬度为：$longitude , $latitude  紧急联系人电话：$smsToPhoneNumbers")
            try {
                // ACTION_SENDTO with an smsto: URI opens the SMS app addressed to the joined
                // numbers, and the sms_body extra fills in the text; FLAG_ACTIVITY_NEW_TASK is
                // required when context is not an Activity.
                val intent: Intent = Intent(Intent.ACTION_SENDTO)
                intent.setAction(Intent.ACTION_SENDTO)
                intent.setData(Uri.parse("smsto:$smsToPhoneNumbers"))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra("sms_body", content)
                context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // The list is dropped even when the SMS app could not be opened.
            contacts?.clear()
            contacts = null
        }
    }
}
