/*
 * Reads and stores per-channel notification switches kept through PreferencesOtherInfo under the
 * keys "1" to "6", where key "1" acts as a master switch. A channel getter returns true only when
 * context is non-null, the master flag is on, system notifications are enabled and the channel's
 * own flag is on. Overloads that take a Boolean write a flag instead of reading one, using the
 * same key as the getter of the same name.
 */
package com.valdetra.smartmeter.utils

import android.content.Context
import com.valdetra.smartmeter.preference.PreferencesOtherInfo

class MsgNotifySwitchUtil {
    companion object {

    fun callSwitchAble(context: Context?):Boolean{
        return if (context != null){
            (allSwitchAble(context)
        && PreferencesOtherInfo.getMsgNotifySwitchState(context,
        "2"))
        }else false
    }


    fun smsSwitchAble(context: Context?):Boolean{
        return if (context != null){
            (allSwitchAble(context)
                    && PreferencesOtherInfo.getMsgNotifySwitchState(context,
                    "3"))
        }else false
    }

    fun qqSwitchAble(context: Context?):Boolean{
        return if (context != null){
            (allSwitchAble(context)
                    && PreferencesOtherInfo.getMsgNotifySwitchState(context,
                            "4"))
        }else false
    }

    fun wechatSwitchAble(context: Context?):Boolean{
        return if (context != null){
            (allSwitchAble(context)
                    && PreferencesOtherInfo.getMsgNotifySwitchState(context,
                            "5"))
        }else false
    }

    fun faceBookSwitchAble(context: Context?):Boolean{
        return if (context != null){
            (allSwitchAble(context)
                    && PreferencesOtherInfo.getMsgNotifySwitchState(context,
                            "6"))
        }else false
    }

    /**
     * Because NotifyPermissionManager.isNotifyEnabled is part of this check, turning off the app's
     * notifications in the system makes every channel getter return false even when the stored
     * flags are on.
     */
    fun allSwitchAble(context: Context?):Boolean{
        return context != null && PreferencesOtherInfo.getMsgNotifySwitchState(context,
                       "1") && NotifyPermissionManager.isNotifyEnabled(context)
    }

    fun callSwitchAble(context: Context?,swtich:Boolean){
        if (context != null){
            PreferencesOtherInfo.saveMsgNotifySwitchCom(context,
                    "2",swtich)
        }
    }


    fun smsSwitchAble(context: Context?,swtich:Boolean){
        PreferencesOtherInfo.saveMsgNotifySwitchCom(context,
                "3",swtich)
    }

    fun qqSwitchAble(context: Context?,swtich:Boolean){
        if (context != null){
            PreferencesOtherInfo.saveMsgNotifySwitchCom(context,
                    "4",swtich)
        }
    }

    fun wechatSwitchAble(context: Context?,swtich:Boolean){
        if (context != null){
            PreferencesOtherInfo.saveMsgNotifySwitchCom(context,
                    "5",swtich)
        }
    }

    fun faceBookSwitchAble(context: Context?,swtich:Boolean){
        if (context != null){
            PreferencesOtherInfo.saveMsgNotifySwitchCom(context,
                    "6",swtich)
        }
    }

    /**
     * Writes only the master flag; the channel flags stay stored, so switching the master back on
     * restores each channel's earlier result.
     */
    fun allSwitchAble(context: Context?,swtich:Boolean){
        if (context != null){
            PreferencesOtherInfo.saveMsgNotifySwitchCom(context,
                    "1",swtich)
        }
    }

    }
}
