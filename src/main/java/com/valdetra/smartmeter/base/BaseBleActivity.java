/*
 * Runs the Bluetooth permission chain as a loop. checkPermissions asks for whatever is missing,
 * and onRequestPermissionsResult calls it again once every requested permission is granted. Only
 * when nothing is missing does it ask BlePermissionUtil to switch Bluetooth on. When
 * checkAndOpenBluetooth returns true, success is reported at once; otherwise onActivityResult ends
 * the chain after the system dialog. Subclasses start the chain with onCheckFINELOCATIONPermission
 * or checkPermissions.
 */
package com.valdetra.smartmeter.base;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdetra.smartmeter.utils.BlePermissionUtil;

/**
 * Base for screens that scan for or talk to the meter. The permission checks end in
 * onPermitBlePermissionAndScan once the Bluetooth permissions are granted and Bluetooth is on, or
 * in onDenyBleScanPermission when the user refuses either.
 */
public abstract class BaseBleActivity extends BaseActivity {

    /**
     * Request codes that let the result callbacks pick out this class's own requests; they need
     * only differ from each other and from any codes a subclass uses.
     */
    private static final int REQUEST_FINE_LOCATION = 81;
    private static final int REQUEST_BLE_PERMISSION = 82;
    private static final int REQUEST_OPEN_BLUETOOTH = 83;

    /**
     * Subclasses give their layout here, and contentViewId forwards to it.
     */
    public abstract int contentViewId1();

    @Override
    public int contentViewId() {
        return contentViewId1();
    }

    public void onPermitBlePermissionAndScan() {
    }

    public void onDenyBleScanPermission() {
    }

    public boolean checkFineLocationPermission() {
        return !lacksPermission(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Asks for location; when granted, checkPermissions follows.
     */
    public void requestFineLocationPermission() {
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_FINE_LOCATION);
    }

    /**
     * Location first, then the Bluetooth checks.
     */
    public void onCheckFINELOCATIONPermission() {
        if (checkFineLocationPermission()) {
            checkPermissions();
        } else {
            requestFineLocationPermission();
        }
    }

    /**
     * Asks for the Bluetooth permissions (scan and connect from Android 12, location before),
     * then to switch Bluetooth on, then calls onPermitBlePermissionAndScan.
     */
    public void checkPermissions() {
        // The list depends on the Android version because Android 12 (S) made scanning and
        // connecting runtime permissions of their own.
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? BlePermissionUtil.Companion.getBluetoothPermissions()
                : BlePermissionUtil.Companion.getPermissions();
        // A request here comes back through onRequestPermissionsResult, which calls this method
        // again, so the Bluetooth switch check runs only once nothing is missing.
        if (lacksPermission(permissions)) {
            requestPermissions(permissions, REQUEST_BLE_PERMISSION);
        } else if (BlePermissionUtil.Companion.checkAndOpenBluetooth(this, REQUEST_OPEN_BLUETOOTH)) {
            onPermitBlePermissionAndScan();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results of other requests, such as a subclass's own, are left alone.
        if (requestCode != REQUEST_FINE_LOCATION && requestCode != REQUEST_BLE_PERMISSION) {
            return;
        }
        // An empty result array, as the system gives when the request is cancelled, counts as
        // refused. Example: location granted but coarse refused, [0, -1], gives false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            // Granting location from requestFineLocationPermission lands here too and moves on to
            // the Bluetooth permissions.
            checkPermissions();
        } else {
            onDenyBleScanPermission();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_OPEN_BLUETOOTH) {
            // The result code is ignored; whether Bluetooth is on now decides which hook runs.
            if (BlePermissionUtil.Companion.checkBluetoothOpenOnly()) {
                onPermitBlePermissionAndScan();
            } else {
                onDenyBleScanPermission();
            }
        }
    }
}
