/*
 * Room entity and Parcelable for a white-list entry. The parcel carries id, number and name, so an
 * entry opened for editing is saved back under its own id instead of being added again.
 */
package com.fenberel.spamblocker.database.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/** A white-list entry, whose calls are always let through. Parcelable with its id, as BlackNumber. */
@Entity(tableName = "white_number")
public class WhiteNumber implements Parcelable {
    @PrimaryKey(autoGenerate = true)
    public long id;
    public String number;
    public String name;

    public WhiteNumber() {
    }

    @Ignore
    protected WhiteNumber(Parcel in) {
        id = in.readLong();
        number = in.readString();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id goes first so the edit form still has the row key; change this order only together
        // with the constructor above.
        dest.writeLong(id);
        dest.writeString(number);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds the entry that WhiteListAdapter passes to WhiteListDetailsActivity.
     */
    public static final Creator<WhiteNumber> CREATOR = new Creator<WhiteNumber>() {
        @Override
        public WhiteNumber createFromParcel(Parcel in) {
            return new WhiteNumber(in);
        }

        @Override
        public WhiteNumber[] newArray(int size) {
            return new WhiteNumber[size];
        }
    };
}
