/*
 * Runs as a foreground service that keeps scanning for Bluetooth LE devices through BleManager,
 * broadcasts each scan and connection event as an intent carrying the BleDevice, and reconnects on
 * its own to devices whose MAC is stored in PreferenceBleConed. Scans loop: when one finishes, the
 * next is posted five seconds later on mMainHandler until onDestroy clears isServiceRunnable.
 * Intents sent to onStartCommand stop scanning, restart it, connect a given device, or set the
 * reconnect key held in DemoCache. The reconnect and upgrade keys in DemoCache decide both which
 * scanned device gets connected and which successful connection is kept. After a kept connection,
 * two handlers repeat the connect command and the upgrade request on timers.
 */
package com.valdetra.smartmeter.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;
import com.valdetra.smartmeter.DemoCache;
import com.valdetra.smartmeter.MainActivity;
import com.valdetra.smartmeter.R;
import com.valdetra.smartmeter.preference.PreferenceBleConed;
import com.valdetra.smartmeter.protocol.socket2.SendCmd6ToSifi;
import com.valdetra.smartmeter.service.BleConnect.BleConManagerUtil;
import com.valdetra.smartmeter.service.BleConnect.BleConnectCallback;
import com.valdetra.smartmeter.service.BleConnect.BleConnectManager;
import com.valdetra.smartmeter.utils.LogUtil;
import com.valdetra.smartmeter.utils.StringUtils;

import java.util.List;
import java.util.regex.Pattern;

public class FindBleService extends Service {
    /**
     * Set in onCreate and passed to the connect, preference and command helpers from inside
     * anonymous callbacks, where this would refer to the callback instead.
     */
    Context mContext;
    public static final String NOTIFICATION_CHANNEL_ID = "com.valdetra.smartmeter";
    /**
     * Cleared in onDestroy before the callbacks are removed, so a scan that finishes afterwards
     * does not post another restart.
     */
    boolean isServiceRunnable = true;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        isServiceRunnable = true;
        // From Android 8 on, a notification needs an existing channel, so the channel is created
        // before startForeground is called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startNotificationChannel();
        }
        // Called directly from onCreate so the service is in the foreground before the first scan
        // begins.
        startForegroundWithNotification();

        LogUtil.d("-------------FindBleService----onCreate()----------------");
        // If Bluetooth is off or the permission check fails, nothing is scanned until a
        // RestartScanInBackground intent or a failed connection calls scanBleDevice again.
        scanBleDevice();
    }
    private void startForegroundWithNotification() {
        // Tapping the notification opens MainActivity with its parent activities rebuilt as the
        // back stack; FLAG_IMMUTABLE stops the sender from altering the wrapped intent.
        Intent resultIntent = new Intent(this, MainActivity.class);
        // Create the TaskStackBuilder.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // Add the intent, which inflates the back stack.
        stackBuilder.addNextIntentWithParentStack(resultIntent);
        // Get the pendingIntent containing the entire back stack.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setOngoing(true)
                .setSmallIcon(R.mipmap.icon_logo)
                .setContentTitle(getResources().getString(R.string.text_scan_foreground_service))
                .setContentIntent(pendingIntent)
                .setChannelId(NOTIFICATION_CHANNEL_ID)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .build();
        Log.e("mira","---MyForegroundService---startForeground()Notify-----------");

        // From Android 10 on, startForeground is given the connected-device service type; earlier
        // versions take no type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The id 2 is fixed, so starting foreground again reuses the same ongoing
            // notification.
            startForeground(2,
                    notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
        }else
            startForeground(2, notification);
    }

    /**
     * Registers the channel with default importance and public lock-screen visibility; creating it
     * again with the same id does not add a second channel.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startNotificationChannel() {

        NotificationChannel serviceChannel = new NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                "Find Ble Service",
                NotificationManager.IMPORTANCE_DEFAULT
        );
        serviceChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(serviceChannel);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the first matching extra is handled, checked in this order; a null intent does
        // nothing.
        if (intent != null) {
            if (intent.getStringExtra("StopScanInBackground")!=null){
                // Pending callbacks are cleared before cancelling so that a queued five-second
                // restart cannot start a new scan after this stop.
                removeAllCallback();
                stopScan();
            } else if (intent.getStringExtra("RestartScanInBackground")!=null){
                scanBleDevice();
            } else if (intent.hasExtra("ConnectBleDevice")){
                BleDevice device = intent.getParcelableExtra("ConnectBleDevice");
                if (device!=null){
                    removeAllCallback();
                    stopScan();
                    // The reconnect key is cleared so onConnectSuccess does not disconnect the
                    // chosen device for not matching a stale key. For example, with key "A" left
                    // over and device "B" requested, B would otherwise be dropped.
                    DemoCache.Companion.setReConnectDeviceKey(null);
                    connectBleDevice(device);
                }
            } else if (intent.hasExtra("ReConnectDeviceKey")){
                String key = intent.getStringExtra("ReConnectDeviceKey");
                // Only stored here; findConnectedDevice and onConnectSuccess read it to limit
                // reconnection to that MAC.
                DemoCache.Companion.setReConnectDeviceKey(key);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients reach the service through start intents and receive
        // its broadcasts.
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // The flag is cleared first so an onScanFinished that arrives during teardown does not
        // queue another scan.
        isServiceRunnable = false;
        super.onDestroy();
        removeAllCallback();
        stopScan();
    }

    private void stopScan() {
        // cancelScan runs only while BleManager reports scanning, so calling stopScan when idle
        // does nothing.
        if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING)
            BleManager.getInstance().cancelScan();
    }

    /**
     * Starts a single scan only if checkPermission passes; otherwise it returns without scheduling
     * a retry. Anything queued on mMainHandler is dropped first so that a pending restart cannot
     * start a second scan on top of this one.
     */
    private void scanBleDevice(){
        if (!checkPermission()){
            return;
        }
        removeAllCallback();
        LogUtil.e("---FindBleService scanBleDevice-------");
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                // The started broadcast goes out whether success is true or false.
                LogUtil.e("---FindBleService 开发发送开始搜索的广播-------");
                Intent intent = new Intent("com.valdetra.smartmeter.BLEScan_Stared");
                sendBroadcast(intent);
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                // Devices named like "<x>" are neither broadcast nor considered for reconnection;
                // all other devices pass on.
                if (filterateUnknowDevice(bleDevice))
                    return;
                Intent intent = new Intent("com.valdetra.smartmeter.BLEScan_Scaning");
                Bundle bundle = new Bundle();
                bundle.putParcelable("BleDevice",bleDevice);
                intent.putExtras(bundle);
                sendBroadcast(intent);

                // Each device is also checked against the stored MACs; a match can cancel this
                // scan from inside its own callback and start a connection.
                findConnectedDevice(bleDevice);
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                Intent intent = new Intent("com.valdetra.smartmeter.BLEScan_Finished");
                sendBroadcast(intent);
                if (isServiceRunnable)//防止服务关闭后，还重启搜索
                    mMainHandler.postDelayed(mStartScanRun,5000);
            }
        });
    }

    /**
     * Returns true only when the whole name is one lowercase ASCII letter between angle brackets:
     * "<k>" is filtered, while "<kk>", "<K>" and "x<k>" are not. A null device or a name that
     * StringUtils.isEmpty rejects returns false.
     */
    private boolean filterateUnknowDevice(BleDevice bleDevice){
        if (bleDevice!=null &&!StringUtils.isEmpty(bleDevice.getName())){
            String strName = bleDevice.getName();
            boolean isUnknow = false;
            if ("".equals(strName)){
                return false;
            }
            if (Pattern.compile("<[a-z]>").matcher(strName).matches()) {
                isUnknow = true;
            }
            return isUnknow;
        }
        return false;
    }

    /**
     * The service object is constructed on the main thread, so runnables posted here run on the
     * main looper.
     */
    Handler mMainHandler = new Handler();
    Runnable mStartScanRun = new Runnable() {
        @Override
        public void run() {
            scanBleDevice();
        }
    };

    /**
     * Clears only mMainHandler, which holds the queued scan restart; the handshake and upgrade
     * timers on the other two handlers keep running.
     */
    private void removeAllCallback(){
        mMainHandler.removeCallbacks(mStartScanRun);
        mMainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Reconnects only when all of these hold: the scanned MAC has a stored entry in
     * PreferenceBleConed, DemoCache holds no current device, isMaBiaoDevice accepts the device,
     * and isInDeviceList rejects it.
     */
    private void findConnectedDevice(BleDevice bleDevice) {
        if (bleDevice != null && !StringUtils.isEmpty(bleDevice.getMac())
                && !StringUtils.isEmpty(PreferenceBleConed.getBleDeviceMac(getApplicationContext(), bleDevice.getMac()))) {
            LogUtil.e(DemoCache.Companion.getTAG(),"----发现已经连接过的设备，重连------"+bleDevice.getName()+"  Mac："+bleDevice.getMac());
            if (DemoCache.Companion.getMaBiaoDevice() == null) {
                if (DemoCache.Companion.isMaBiaoDevice(bleDevice) && !DemoCache.Companion.isInDeviceList(bleDevice)) {
                    String deviceKey = DemoCache.Companion.getReConnectDeviceKey();
                    String needUpgradeDeviceKey = DemoCache.Companion.getNeedUpgradeDeviceKey();

                    LogUtil.e("FastBle", "--发现设备-判断是否为目标设备---------reConnectDeviceKey=" + deviceKey + "   bleDevice.getKey()=" + bleDevice.getKey() +
                            "   结果" + (StringUtils.isEmpty(deviceKey) || deviceKey.equals(bleDevice.getMac())));
                    LogUtil.e(DemoCache.Companion.getTAG(),"--筛选重连的设备---needUpgradeDeviceKey=" + needUpgradeDeviceKey);

                    //没连接上，则重连
                    if ((!PreferenceBleConed.isActiveDisconnectDevice(getApplicationContext(), bleDevice.getMac()) &&
                            (StringUtils.isEmpty(deviceKey) && StringUtils.isEmpty(needUpgradeDeviceKey)))
                            || (!StringUtils.isEmpty(deviceKey) && deviceKey.equals(bleDevice.getMac()))
                            || (!StringUtils.isEmpty(needUpgradeDeviceKey) && needUpgradeDeviceKey.equals(bleDevice.getMac()))) {

                        LogUtil.e(DemoCache.Companion.getTAG(),"--筛选重连的设备---needUpgradeDeviceKey=" + needUpgradeDeviceKey
                                + "  bleDevice.getKey()=" + bleDevice.getKey());
                        // The upgrade key wins over the reconnect key. With reconnect key "A",
                        // upgrade key "B" and device A, the second clause lets A through, but this
                        // check returns before connecting.
                        if (!StringUtils.isEmpty(needUpgradeDeviceKey) && !needUpgradeDeviceKey.equals(bleDevice.getMac())){//指定升级了别的设备
                            return;
                        }

                        LogUtil.e(DemoCache.Companion.getTAG(),"--筛选重连的设备---开始重连设备---" + bleDevice.getMac());
                        //找到目标重连的设备，开始重连
                        removeAllCallback();
                        stopScan();
                        LogUtil.i(DemoCache.Companion.getTAG(),"-----开始发起重连接--------");
                        connectBleDevice(bleDevice);
                    }
                } else {
                    LogUtil.i("-----重连失败，该设备不属于码表类型--------");
                }
            }else {
                LogUtil.i("----重连失败，要么设备已经连接，要么不是Norvik公司码表 "+DemoCache.Companion.getMaBiaoDevice().getKey());
            }
        }
    }

    /**
     * Connects through BleConnectManager and turns each callback into a broadcast that carries the
     * device. A failed connection restarts scanning at once instead of waiting five seconds.
     */
    private void connectBleDevice(BleDevice bleDevice) {
        if (bleDevice == null)
            return;
        BleConnectManager.Companion.connectBleDevice(mContext, bleDevice, new BleConnectCallback() {
            @Override
            public void onStartConnect() {
                bleDevice.setConnecting(true);
                sendConnectBroadcast("com.valdetra.smartmeter.BLEScan_StartConnect", bleDevice);
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                bleDevice.setConnecting(false);
                LogUtil.e(DemoCache.Companion.getTAG(),"--onConnectFail--连接失败----" + exception.toString());
                scanBleDevice();
                sendConnectBroadcast("com.valdetra.smartmeter.BLEScan_ConnectFail", bleDevice);
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                if (bleDevice == null){
                    return;
                }

                LogUtil.e(DemoCache.Companion.getTAG(),"--onConnectSuccess--连接成功----" + bleDevice.getMac());
                // A connection is kept only if it matches whichever keys are set, checking the
                // upgrade key first. On a mismatch the device is disconnected and both keys are
                // left unchanged.
                String deviceKey = DemoCache.Companion.getReConnectDeviceKey();
                String needUpgradeDeviceKey = DemoCache.Companion.getNeedUpgradeDeviceKey();
                boolean isUpgradingStatusDevice = DemoCache.Companion.isUpgradingStatusDeviceLSEC(bleDevice);
                //指定重连
                if (!StringUtils.isEmpty(needUpgradeDeviceKey) && !needUpgradeDeviceKey.equals(bleDevice.getMac())){
                    LogUtil.e(DemoCache.Companion.getTAG(),"--不是指定设备，断开重连----needUpgradeDeviceKey=" + needUpgradeDeviceKey + "   bleDevice.getKey()=" + bleDevice.getKey());
                    BleManager.getInstance().disconnect(bleDevice);
                    return;
                }else if (!StringUtils.isEmpty(deviceKey) && !deviceKey.equals(bleDevice.getMac())){
                    LogUtil.e(DemoCache.Companion.getTAG(),"--不是指定设备，断开重连----reConnectDeviceKey=" + deviceKey + "   bleDevice.getKey()=" + bleDevice.getKey());
                    BleManager.getInstance().disconnect(bleDevice);
                    return;
                }

                // When PreferenceBleConed reports false for this MAC and the device is not
                // upgrading, only the connected broadcast is sent. The reconnect key, connecting
                // flag and handshake timer are left as they are.
                if (!PreferenceBleConed.isFirstConnectedMaBiao(mContext,bleDevice.getMac()) && !isUpgradingStatusDevice) {//第一次连，需要等待输入成功后再执行连接成功的操作
                    LogUtil.e(DemoCache.Companion.getTAG(),"----第一次连，需要等待输入成功后再执行连接成功的操作-------   bleDevice.getKey()=" + bleDevice.getKey());
                    sendConnectBroadcast("com.valdetra.smartmeter.BLEScan_Connected",bleDevice);
                    return;
                }
                if (!StringUtils.isEmpty(needUpgradeDeviceKey) && needUpgradeDeviceKey.equals(bleDevice.getMac())){
                    // For the device awaiting upgrade, the first upgrade request goes out 500 ms
                    // after the connection.
                    mSendMsgHandler.postDelayed(mUpgradeRun,500);
                }
                DemoCache.Companion.setReConnectDeviceKey(null);
                bleDevice.setConnecting(false);
                DemoCache.Companion.setMJustAutoConnected(true);

                // Any earlier handshake timer is dropped so that only one resend loop runs;
                // upgrading devices get no loop.
                autoConnectedHandler.removeCallbacksAndMessages(null);
                if (!isUpgradingStatusDevice)
                    autoConnectedHandler.postDelayed(mWaitForAutoConnectRun, DemoCache.Companion.getMWaitForHandshakeTime());
                LogUtil.e(DemoCache.Companion.getTAG(),"--onConnectSuccess--连接成功--222222222--mac="+bleDevice.getMac());
                sendConnectBroadcast("com.valdetra.smartmeter.BLEScan_Connected",bleDevice);
                LogUtil.e("mira","--成功连接码表，已经第一次连接了？--"
                        + PreferenceBleConed.isFirstConnectedMaBiao(mContext,bleDevice.getKey())
                        + " isUpgradingStatusDevice="+isUpgradingStatusDevice);
                if (PreferenceBleConed.isFirstConnectedMaBiao(mContext,bleDevice.getMac()) || isUpgradingStatusDevice) {//是第一次配置的码表？或者升级用的码表
                    BleConManagerUtil.Companion.sendConnectResult(mContext,bleDevice,true);
                }
            }

            @Override
            public void onDisConnected(boolean isActive, BleDevice device, BluetoothGatt gatt, int status) {
                LogUtil.e(DemoCache.Companion.getTAG(),"--断开连接回调---onDisConnected()----------status="+status);
                LogUtil.e("--断开连接回调---onDisConnected()----------");
                // Broadcasts the device that was passed to connectBleDevice, not the callback's
                // device argument.
                sendConnectBroadcast("com.valdetra.smartmeter.BLEScan_DisConnected",bleDevice);
            }
        });
    }

    /**
     * Receivers read the device under the "BleDevice" key, the same key the scanning broadcast
     * uses.
     */
    private void sendConnectBroadcast(String action,BleDevice bleDevice){
        Intent intent = new Intent(action);
        Bundle bundle = new Bundle();
        bundle.putParcelable("BleDevice",bleDevice);
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    Handler autoConnectedHandler = new Handler();
    /**
     * Resends the connect command to Sifi every getMWaitForHandshakeTime() while
     * getMJustAutoConnected() stays true, isDevice322Upgrade332 is false and a current device is
     * held. Once any of these fails, nothing is reposted and the loop ends.
     */
    Runnable mWaitForAutoConnectRun = new Runnable() {
        @Override
        public void run() {
            //自动连接后，定时向Sifi重发连接命令
            if (DemoCache.Companion.getMJustAutoConnected()
                    && !DemoCache.Companion.isDevice322Upgrade332(DemoCache.Companion.getMaBiaoDevice())) {
                BleDevice bleDevice = DemoCache.Companion.getMaBiaoDevice();
                LogUtil.e("-------监听自动连接情况22---" + (bleDevice != null));
                if (bleDevice != null) {
                    BleConManagerUtil.Companion.sendConnectCmdToSifiOnly(mContext,bleDevice);
                    autoConnectedHandler.removeCallbacksAndMessages(null);
                    autoConnectedHandler.postDelayed(mWaitForAutoConnectRun, DemoCache.Companion.getMWaitForHandshakeTime());
                }
            }
        }
    };

    /**
     * Returns false while the adapter is off, so no scan starts. Below Android 12 (API 31), fine
     * location must also be granted; from 12 on it returns true without checking any permission.
     */
    private boolean checkPermission() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            return false;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {//12
            String[] permissions = {
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
            boolean isAllGranted = checkPermissionAllGranted(permissions);
            return isAllGranted;
        }
        return true;
    }

    /**
     * Returns true for an empty array, since there is nothing to check.
     */
    private boolean checkPermissionAllGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // 只要有一个权限没有被授予, 则直接返回 false
                return false;
            }
        }
        return true;
    }

    Handler mSendMsgHandler = new Handler();
    /**
     * Sends the upgrade start request, then sends it again every second while
     * getMWaitUpgradeReboot() is true.
     */
    Runnable mUpgradeRun = new Runnable() {
        @Override
        public void run() {
            LogUtil.e(DemoCache.Companion.getTAG(),"--onConnectSuccess--连接成功-前就是需要升级的设备，发送升级请求---");
            SendCmd6ToSifi.getInstance().requestUpdate2BinStart(mContext);
            if (DemoCache.Companion.getMWaitUpgradeReboot()){
                mSendMsgHandler.postDelayed(mUpgradeRun,1000);
            }
        }
    };
}
