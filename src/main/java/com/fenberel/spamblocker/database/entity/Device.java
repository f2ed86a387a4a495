package com.fenberel.spamblocker.database.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** This device, saved once onboarding is done, under its ANDROID_ID. */
@Entity(tableName = "device")
public class Device {
    @PrimaryKey(autoGenerate = true)
    public long id;
    public String androidId;
}
