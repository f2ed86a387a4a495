/*
 * Room access to the white list: a live list for My lists, an exact-number lookup for call
 * screening, and insert or update from the edit form.
 */
package com.fenberel.spamblocker.database.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.fenberel.spamblocker.database.entity.WhiteNumber;

import java.util.List;

@Dao
public interface WhiteNumberDao {
    @Query("SELECT * FROM white_number")
    LiveData<List<WhiteNumber>> getAllLiveData();

    /**
     * Matches the exact text only, with no prefix rule like the black list's masks; if a number is
     * stored twice, LIMIT 1 returns one of the rows.
     */
    @Query("SELECT * FROM white_number WHERE number = :number LIMIT 1")
    WhiteNumber findByNumber(String number);

    @Insert
    void insert(WhiteNumber whiteNumber);

    @Update
    void update(WhiteNumber whiteNumber);
}
