package com.fenberel.spamblocker.services;

import com.fenberel.spamblocker.App;
import com.fenberel.spamblocker.database.entity.Device;

/** The device saved at the end of onboarding, which tells the splash screen where to go. */
public class DeviceService {

    /** Returns the device saved under this ANDROID_ID, or null before onboarding. */
    public Device GetDeviceInfo(String androidId) {
        return App.getInstance().getDeviceDao().findByAndroidId(androidId);
    }

    public void InitDeviceInfo(String androidId) {
        Device device = new Device();
        device.androidId = androidId;
        App.getInstance().getDeviceDao().insert(device);
    }
}
