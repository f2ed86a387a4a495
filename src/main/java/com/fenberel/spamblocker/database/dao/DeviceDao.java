package com.fenberel.spamblocker.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.fenberel.spamblocker.database.entity.Device;

@Dao
public interface DeviceDao {
    /** IS rather than =, so that a device without an ANDROID_ID is found too. */
    @Query("SELECT * FROM device WHERE androidId IS :androidId LIMIT 1")
    Device findByAndroidId(String androidId);

    @Insert
    void insert(Device device);
}
