/*
 * Watches posted and removed status-bar notifications, takes the title and text of each, and
 * forwards selected ones through SendCallMsgToSifi with a per-app type code. Call notifications
 * are debounced: each one cancels the pending mPhoneRunnable, fills the shared
 * phoneNumber/phoneTitle/phonePkg fields, and schedules a send one second later, so updates that
 * arrive less than a second apart produce one send. Other notifications go straight to
 * sendMsgToSifi, which trims the strings, checks the per-app switches and applies a one-second
 * throttle shared by all apps. Removing a call notification sends status 101. Each onStartCommand
 * schedules a check ten seconds later that toggles the component if the listener has not connected
 * yet.
 */
package com.valdetra.smartmeter.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.valdetra.smartmeter.R;
import com.valdetra.smartmeter.protocol.socket.SendCallMsgToSifi;
import com.valdetra.smartmeter.utils.LogUtil;
import com.valdetra.smartmeter.utils.MsgNotifySwitchUtil;
import com.valdetra.smartmeter.utils.StringUtils;

/**
 * Description: 来电、来短信通知服务
 */
public class MyReceiveNotifyService extends NotificationListenerService {
    private static final String TAG = "NotifyService";

    /**
     * Minimum gap in milliseconds between two accepted sends. It is shared by every app type, so a
     * QQ message arriving 500 ms after an accepted SMS is dropped.
     */
    private static final int SendCmdTimeInterval = 1000;

    /**
     * Wall-clock time of the last accepted send. It starts at 0, so the first checkSendTime call
     * always passes.
     */
    private long sendCmdTime = 0;

    /**
     * Call fields carry state between repeated call notifications; they are reset to null once
     * the delayed call send has run.
     */
    String phoneNumber;
    String phoneTitle;
    /**
     * The runnable does not clear phonePkg; each call notification overwrites it before the send
     * is scheduled.
     */
    String phonePkg;

    /**
     * Disables and then re-enables this listener component without killing the process. The enable
     * must come last, or the listener would be left disabled.
     */
    private void toggleNotificationListenerService() {
        LogUtil.e(TAG,"------MyReceiveNotifyService----toggleNotificationListenerService()----------");
        PackageManager pm = getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName(this, MyReceiveNotifyService.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        pm.setComponentEnabledSetting(new ComponentName(this, MyReceiveNotifyService.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.e(TAG,"------MyReceiveNotifyService----onCreate()----------");
    }
    // 10 seconds to check if still connected or not after start()
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command queues its own check, so several starts lead to several checks of
        // isConnected.
        mReqHandler.sendEmptyMessageDelayed(0, 10000);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Set by onListenerConnected. onListenerDisconnected does not clear it, so after the first
     * connection the delayed check no longer toggles the component.
     */
    boolean isConnected = false;
    /**
     * Created without a Looper argument, so it runs on the looper of the thread that builds the
     * service.
     */
    Handler mReqHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!isConnected) {
                toggleNotificationListenerService();
            }
        }
    };

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        isConnected = true;
        LogUtil.e(TAG,"----------onListenerConnected()----------");
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
        LogUtil.e(TAG,"----------onListenerDisconnected()----------");
    }

    @SuppressLint("NewApi")
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);
        readPostedData(sbn);
    }

    Handler mHandler = new Handler();
    /**
     * Sends the buffered call data once the one-second quiet period ends. It clears the number and
     * title even when sendMsgToSifi drops the send, so the next call starts fresh.
     */
    Runnable mPhoneRunnable = new Runnable() {
        @Override
        public void run() {
            // The argument order is deliberate: the number goes in as the title, which the call
            // branch forwards as the phone number, and phoneTitle goes in as the text, which
            // becomes the nickname.
            sendMsgToSifi(phonePkg, phoneNumber, phoneTitle);
            phoneNumber = null;
            phoneTitle = null;
        }
    };

    /**
     * Returns null when the key is missing or holds null. Otherwise it turns the CharSequence,
     * which may be styled text, into a plain String.
     */
    private static String getExtraText(Bundle extras, String key) {
        CharSequence value = extras.getCharSequence(key);
        return value == null ? null : value.toString();
    }

    private void readPostedData(StatusBarNotification sbn) {
        if (sbn == null) {
            return;
        }

        @SuppressLint("NewApi") Notification notification = sbn.getNotification();
        Bundle extras;
        extras = notification.extras;
        String notificationPkg = sbn.getPackageName();

        String notificationTitle = getExtraText(extras, Notification.EXTRA_TITLE);
        String notificationText = getExtraText(extras, Notification.EXTRA_TEXT);
        String text = notificationText;
        String bigText = getExtraText(extras, Notification.EXTRA_BIG_TEXT);
        LogUtil.e(TAG,"----notificationPkg=" + notificationPkg + "   notificationTitle=" + notificationTitle
                + "   notificationText=" + notificationText + "  text=" + extras.getString("android.text")
                + "    -bigText- " + bigText + "  " + extras.toString());

        // The text falls back from EXTRA_TEXT to EXTRA_BIG_TEXT to a fixed resource string. For
        // example, a notification with empty text and big text "Hello" is forwarded with "Hello".
        // As a result, a notification is never dropped for lack of text.
        if (StringUtils.isEmpty(notificationText)) {
            if (!StringUtils.isEmpty(bigText)) {
                text = bigText;
            } else {
                text = getString(R.string.had_news_message);
            }
        }

        // This check comes after the text fallback, so the fallback string is worked out even for
        // notifications that are then ignored.
        if (StringUtils.isEmpty(notificationPkg)) {
            return;
        }

        // In the call branch, any pending send is cancelled first, so only the last notification
        // of a burst triggers mPhoneRunnable.
        if (isCallPackage(notificationPkg)) {
            // 发送蓝牙模块来电状态
            mHandler.removeCallbacks(mPhoneRunnable, null);

            phonePkg = notificationPkg;
            // Only the first title of a burst is kept as the number; later notifications do not
            // replace it until the runnable clears it.
            if (phoneNumber == null) {
                phoneNumber = notificationTitle;
            }

            if (phoneTitle == null) {
                phoneTitle = text;
            }

            // When both values are present, this check overrides the earlier phoneTitle. For
            // example, number "5551234" with text "555 1234" matches once spaces are removed, so
            // the title itself becomes phoneTitle. With text "Incoming call", phoneTitle becomes
            // the "unknown" string instead.
            if (!StringUtils.isEmpty(phoneNumber) && !StringUtils.isEmpty(text)) {
                String noSpaceText = text.replaceAll(" ", "");
                if (noSpaceText.contains(phoneNumber)) {
                    phoneTitle = notificationTitle;
                } else {
                    phoneTitle = getString(R.string.unknown);
                }
            }
            // Each new call notification pushes the send back by a full second from its own
            // arrival.
            mHandler.postDelayed(mPhoneRunnable, 1000);
        } else {
            // 短信等信息
            sendMsgToSifi(notificationPkg, notificationTitle, text);
        }
    }

    /**
     * 短信等信息
     */
    private void sendMsgToSifi(String pkg, String notificationTitle, String text) {
        // All three strings are required. If any is empty, nothing is sent, and for calls the
        // fields are cleared only by the runnable.
        if (StringUtils.isEmpty(notificationTitle) || StringUtils.isEmpty(text)
                || StringUtils.isEmpty(pkg)) {
            return;
        }
        // Both strings are cut to their first 50 characters; an 80-character title is sent as
        // characters 0 to 49.
        if (notificationTitle.length() > 50) {
            notificationTitle = notificationTitle.substring(0, 50);
        }

        if (text.length() > 50) {
            text = text.substring(0, 50);
        }

        // checkSendTime is the last term of each condition, so the throttle window is used up only
        // when both the package and its switch match. The string and int codes are paired per app:
        // QQ uses "04"/4, WeChat "03"/3, Facebook "05"/5, SMS "02"/2, and calls 1.
        if ("com.tencent.mobileqq".equals(pkg)
                && MsgNotifySwitchUtil.Companion.qqSwitchAble(this) && checkSendTime()) {
            // qq通知
            SendCallMsgToSifi.getInstance().sendSMSToSifi(this, "04", notificationTitle);
            SendCallMsgToSifi.getInstance().sendNickNameToSifi(this, 4, text);
        } else if ("com.tencent.mm".equals(pkg)
                && MsgNotifySwitchUtil.Companion.wechatSwitchAble(this) && checkSendTime()) {
            // 微信通知
            SendCallMsgToSifi.getInstance().sendSMSToSifi(this, "03", notificationTitle);
            SendCallMsgToSifi.getInstance().sendNickNameToSifi(this, 3, text);
        } else if (("com.facebook.katana".equals(pkg)
                || "com.facebook.orca".equals(pkg))
                && MsgNotifySwitchUtil.Companion.faceBookSwitchAble(this) && checkSendTime()) {
            // Facebook通知
            SendCallMsgToSifi.getInstance().sendSMSToSifi(this, "05", notificationTitle);
            SendCallMsgToSifi.getInstance().sendNickNameToSifi(this, 5, text);
        } else if (isMmsPackage(pkg)
                && MsgNotifySwitchUtil.Companion.smsSwitchAble(this) && checkSendTime()) {
            // 短信通知
            LogUtil.e("---收到短信通知：-title=" + notificationTitle + "   content=" + text);
            SendCallMsgToSifi.getInstance().sendSMSToSifi(this, "02", notificationTitle);
            SendCallMsgToSifi.getInstance().sendNickNameToSifi(this, 2, text);
        } else if (isCallPackage(pkg)
                && MsgNotifySwitchUtil.Companion.callSwitchAble(this) && checkSendTime()) {
            // The call branch sends status 100, then the number (passed in as notificationTitle),
            // then the name (passed in as text).
            LogUtil.e(TAG,"---收到来电通知：-title=" + notificationTitle + "   content=" + text);
            //来电状态
            SendCallMsgToSifi.getInstance().sendPhoneStatusToSifi(this, 100);

            //发来电送号码、联系人名
            SendCallMsgToSifi.getInstance().sendPhoneNumberToSifi(this, notificationTitle);
            SendCallMsgToSifi.getInstance().sendNickNameToSifi(this, 1, text);

            // These fields are also cleared here, but only on an accepted send, since this branch
            // runs only then.
            phoneNumber = null;
            phoneTitle = null;
        }
    }

    /**
     * Example: with sendCmdTime at 10000, a call at 10800 gives 800 < 1000 and returns false
     * without touching the stamp. A call at 11000 passes and moves the stamp, so rejected calls
     * never extend the window.
     */
    private boolean checkSendTime() {
        long now = System.currentTimeMillis();
        if (now - sendCmdTime < SendCmdTimeInterval) {
            return false;
        }
        // The clock is read a second time instead of reusing now, so the stamp can be a few
        // milliseconds later than the time that was checked.
        sendCmdTime = System.currentTimeMillis();
        return true;
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
        LogUtil.d(TAG,"----------onNotificationRemoved()----------");
        readRemoveData(sbn);
    }

    /**
     * Only the package and title decide what happens. The text and ticker text are read just for
     * logging.
     */
    private void readRemoveData(StatusBarNotification sbn) {
        if (sbn == null) {
            return;
        }

        @SuppressLint("NewApi") Notification notification = sbn.getNotification();
        Bundle extras;
        extras = notification.extras;

        String notificationPkg = sbn.getPackageName();
        String notificationTitle = getExtraText(extras, Notification.EXTRA_TITLE);
        String notificationText = getExtraText(extras, Notification.EXTRA_TEXT);
        LogUtil.e(TAG,"-RemoveData---notificationPkg=" + notificationPkg
                + "   notificationTitle=" + notificationTitle
                + "   notificationText=" + notificationText);

        if (notification.tickerText != null) {
            Log.e(TAG, "--RemoveData--Get Message-----" + notification.tickerText.toString());
        }
        sendRemoveMsgToSifi(notificationPkg, notificationTitle);
    }

    /**
     * 发送来电通知移除状态
     */
    private void sendRemoveMsgToSifi(String pkg, String notificationTitle) {
        // A removed notification with an empty title is not reported, even for a call.
        if (StringUtils.isEmpty(notificationTitle)) {
            return;
        }
        if (notificationTitle.length() > 50) {
            notificationTitle = notificationTitle.substring(0, 50);
        }

        // No checkSendTime here, so removal status 101 is never throttled and does not use up the
        // send window.
        if (isCallPackage(pkg)
                && MsgNotifySwitchUtil.Companion.callSwitchAble(this)) {
            // 来电状态
            LogUtil.e("---收到移除来电通知：-title=" + notificationTitle);
            SendCallMsgToSifi.getInstance().sendPhoneStatusToSifi(this, 101);
        }
    }

    /**
     * Matches the two exact names or any package ending in "android.incallui", such as a
     * vendor-prefixed in-call UI.
     */
    private boolean isCallPackage(String pkg) {
        if (StringUtils.isEmpty(pkg)) {
            return false;
        }
        return "com.android.incallui".equals(pkg)
                || "com.google.android.dialer".equals(pkg)
                || pkg.endsWith("android.incallui");
    }

    /**
     * Like isCallPackage, it uses exact names plus a suffix match on "android.mms". It returns
     * false for a null or empty package.
     */
    public boolean isMmsPackage(String pkg) {
        if (StringUtils.isEmpty(pkg)) {
            return false;
        }
        return "com.android.mms".equals(pkg)
                || "com.google.android.apps.messaging".equals(pkg)
                || "com.samsung.android.messaging".equals(pkg)
                || pkg.endsWith("android.mms");
    }
}
