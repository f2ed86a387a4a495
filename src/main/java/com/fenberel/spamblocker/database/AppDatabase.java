/*
 * Declares the Room database over the six entity tables and exposes one DAO per table. Room
 * generates the implementation of the class and of every abstract getter.
 */
package com.fenberel.spamblocker.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.fenberel.spamblocker.database.dao.BlackNumberDao;
import com.fenberel.spamblocker.database.dao.BlockedCallDao;
import com.fenberel.spamblocker.database.dao.DeviceDao;
import com.fenberel.spamblocker.database.dao.SpammerDao;
import com.fenberel.spamblocker.database.dao.UpdateSpammerDao;
import com.fenberel.spamblocker.database.dao.WhiteNumberDao;
import com.fenberel.spamblocker.database.entity.BlackNumber;
import com.fenberel.spamblocker.database.entity.BlockedCall;
import com.fenberel.spamblocker.database.entity.Device;
import com.fenberel.spamblocker.database.entity.Spammer;
import com.fenberel.spamblocker.database.entity.UpdateSpammer;
import com.fenberel.spamblocker.database.entity.WhiteNumber;

/**
 * A table exists only for a class listed here, so a query on any other table does not compile.
 * exportSchema false means no schema file is written at build time.
 */
@Database(
        entities = {BlackNumber.class, WhiteNumber.class, Device.class, UpdateSpammer.class,
                Spammer.class, BlockedCall.class},
        version = 1,
        exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    // Room returns the generated DAO for the black_number table; the other getters follow the same
    // pattern.
    public abstract BlackNumberDao blackNumberDao();

    public abstract WhiteNumberDao whiteNumberDao();

    public abstract DeviceDao deviceDao();

    public abstract UpdateSpammerDao updateSpammerDao();

    public abstract SpammerDao spammerDao();

    public abstract BlockedCallDao blockedCallDao();
}
