package com.fenberel.spamblocker.database.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A number known to the spam server as a spammer's; one row a number. */
@Entity(tableName = "spammer")
public class Spammer {
    @PrimaryKey
    @NonNull
    public String number = "";
    public String name;
}
