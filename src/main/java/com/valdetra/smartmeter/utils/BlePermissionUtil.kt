/*
 * Checks Bluetooth runtime permissions and adapter state, with requirements that depend on the API
 * level. Android 12 (S) and later need BLUETOOTH_SCAN and BLUETOOTH_CONNECT, while earlier
 * versions need only ACCESS_FINE_LOCATION. lacksPermission is the shared check the other methods
 * build on. When the adapter is off, checkAndOpenBluetooth asks the system to turn Bluetooth on
 * through openBleEnable.
 */
package com.valdetra.smartmeter.utils

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.PermissionChecker

class BlePermissionUtil {
    companion object {
        /**
         * Permissions used below S; because it is a public var, any caller can replace it and
         * change what those checks require.
         */
        var permissions: Array<String> = arrayOf<String>(
                "android.permission.ACCESS_FINE_LOCATION"
        )
        private val BluetoothPermissions: Array<String> = arrayOf<String>(
                "android.permission.BLUETOOTH_SCAN",
                "android.permission.BLUETOOTH_CONNECT"
        )

            /**
             * Returns the private array itself, so element changes made by a caller affect later
             * checks.
             */
            fun getBluetoothPermissions(): Array<String> {
                return BluetoothPermissions
            }
            /**
             * Returns true at the first permission that is not granted, after logging it, and
             * false only when all are granted; an empty array gives false.
             */
            fun lacksPermission(mContext: Context, permissions: Array<String>): Boolean {
                for (permission in permissions) {
                    if (PermissionChecker.checkSelfPermission(
                            mContext,
                            permission
                        ) != PermissionChecker.PERMISSION_GRANTED
                    ) {
                        LogUtil.e(
                            "--BLEUtil--没有权限，申请--------permission=$permission" + "  判断结果=" + PermissionChecker.checkSelfPermission(
                                mContext,
                                permission
                            )
                        )
                        return true
                    }
                }
                return false
            }

            /**
             * Returns false whenever the adapter is off, even when the enable request is launched;
             * resultCode is used as the request code, so the outcome arrives in the activity's
             * onActivityResult under that code.
             */
            fun checkAndOpenBluetooth(
                appCompatActivity: AppCompatActivity,
                resultCode: Int
            ): Boolean {
                if (!BluetoothAdapter.getDefaultAdapter().isEnabled) {
                     openBleEnable(appCompatActivity,resultCode)
                    return false
                }
                return true
            }

            /**检查蓝牙开关(不带权限) 返回蓝牙的开启状态*/
            fun checkBluetoothOpenOnly(): Boolean {
                return BluetoothAdapter.getDefaultAdapter().isEnabled
            }

            /***
             * 检查蓝牙运行权限和开关状态
             */
            fun isAllowBlePermissionAndOpenBluetooth(mContext: Context): Boolean {
                //        如果版本大于等于12
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // Needs both granted permissions and an enabled adapter; if either fails, the
                    // result is false.
                    if (lacksPermission(mContext, getBluetoothPermissions()) || !checkBluetoothOpenOnly()) {
                        return false
                    }
                    return true
                }

            if (lacksPermission(mContext, permissions) || !checkBluetoothOpenOnly()) {
                return false
            }
            return true
        }

        /**检查蓝牙运行权限 返回权限的检测结果*/
        fun isAllowBlePermission(mContext: Context): Boolean {
            //        如果版本大于等于12
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                return !lacksPermission(mContext, getBluetoothPermissions())
            }
            return !lacksPermission(mContext, permissions)
        }

        protected fun openBleEnable(
            appCompatActivity: AppCompatActivity,
            resultCode : Int
        ) {
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // From S on, the enable request is launched only when the Bluetooth permissions
                // are granted; otherwise nothing is shown.
                if (!lacksPermission(appCompatActivity, getBluetoothPermissions())) {
                    appCompatActivity.startActivityForResult(enableBtIntent, resultCode)
                }
            } else {
                appCompatActivity.startActivityForResult(enableBtIntent, resultCode)
            }
        }
    }

}
