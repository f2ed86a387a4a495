package com.fenberel.spamblocker.database.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * A black-list entry: a whole number, or a mask, the first digits of the numbers to block.
 * Parcelable with its id, so that an entry opened for editing updates its own row.
 */
@Entity(tableName = "black_number")
public class BlackNumber implements Parcelable {
    @PrimaryKey(autoGenerate = true)
    public long id;
    public String number;
    public String name;
    public boolean mask;

    public BlackNumber() {
    }

    @Ignore
    protected BlackNumber(Parcel in) {
        id = in.readLong();
        number = in.readString();
        name = in.readString();
        mask = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(number);
        dest.writeString(name);
        dest.writeByte((byte) (mask ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BlackNumber> CREATOR = new Creator<BlackNumber>() {
        @Override
        public BlackNumber createFromParcel(Parcel in) {
            return new BlackNumber(in);
        }

        @Override
        public BlackNumber[] newArray(int size) {
            return new BlackNumber[size];
        }
    };
}
