/*
 * A process-wide list of listeners. addObserver ignores null and duplicates, deleteObserver
 * removes, and each notify method walks the list calling one callback. The copy-on-write list
 * means each notify loop walks a snapshot, so adding or removing during a callback affects only
 * later notifications.
 */
package com.valdetra.smartmeter.comm;

import com.clj.fastble.data.BleDevice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes connects and disconnects to the screens and services that registered; an observer may
 * unregister while being told.
 */
public class ObserverManager {

    /**
     * Made when the class loads, so getInstance needs no locking.
     */
    private static final ObserverManager instance = new ObserverManager();

    private final List<Observer> observers = new CopyOnWriteArrayList<>();

    public static ObserverManager getInstance() {
        return instance;
    }

    public void addObserver(Observer observer) {
        // contains compares by equals, so an observer already present is not added again and hears
        // each event once.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void deleteObserver(Observer observer) {
        observers.remove(observer);
    }

    /**
     * Tells every observer that the device disconnected; a null device is not passed on.
     */
    public void notifyObserver(BleDevice bleDevice) {
        if (bleDevice == null) {
            return;
        }
        for (Observer observer : observers) {
            observer.disConnected(bleDevice);
        }
    }

    /**
     * Tells every observer that the device connected; a null device is not passed on.
     */
    public void notifyAddObserver(BleDevice bleDevice) {
        if (bleDevice == null) {
            return;
        }
        for (Observer observer : observers) {
            observer.addConnected(bleDevice);
        }
    }
}
