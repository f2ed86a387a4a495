package com.fenberel.spamblocker.database.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A call that the screening service rejected: the number, the matched entry's name, the time. */
@Entity(tableName = "blocked_call")
public class BlockedCall {
    @PrimaryKey(autoGenerate = true)
    public long id;
    public String number;
    public String name;
    /** Milliseconds since the epoch. */
    public long date;
}
