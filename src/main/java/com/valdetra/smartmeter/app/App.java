/*
 * Runs once per process, before any screen. It points DemoCache at the application context and
 * builds the one UnitAppViewModel, seeded from the saved preference. It then initialises the
 * BleManager singleton, so later Bluetooth calls find it ready. Screens read the shared unit
 * choice through getAppUnitViewModel.
 */
package com.valdetra.smartmeter.app;

import android.app.Application;

import com.clj.fastble.BleManager;
import com.valdetra.smartmeter.DemoCache;
import com.valdetra.smartmeter.preference.PreferencesOtherInfo;
import com.valdetra.smartmeter.viewmodel.UnitAppViewModel;

/**
 * Holds the unit choice that every screen shares, and starts the Bluetooth manager.
 */
public class App extends Application {

    private UnitAppViewModel appUnitViewModel;

    @Override
    public void onCreate() {
        super.onCreate();
        DemoCache.Companion.setContext(this);
        appUnitViewModel = new UnitAppViewModel();
        // The choice UnitSelectActivity saved; false (metric) when none was made.
        appUnitViewModel.getMUnitForImperial().setValue(
                PreferencesOtherInfo.getBooleanValueByKey(this, PreferencesOtherInfo.Key_Unit));
        initBleManager();
    }

    public UnitAppViewModel getAppUnitViewModel() {
        return appUnitViewModel;
    }

    public void initBleManager() {
        BleManager.getInstance().init(this);
    }
}
