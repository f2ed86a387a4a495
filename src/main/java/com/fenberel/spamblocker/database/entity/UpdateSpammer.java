package com.fenberel.spamblocker.database.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One synchronisation of the spammer list: the server time from which the next one asks for
 * spammers, just after the newest one received.
 */
@Entity(tableName = "update_spammer")
public class UpdateSpammer {
    @PrimaryKey(autoGenerate = true)
    public long id;
    public long date;
}
