/*
 * Room access to the blocked-call record: inserts from call screening, and a live, newest-first
 * list for the home screen.
 */
package com.fenberel.spamblocker.database.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.fenberel.spamblocker.database.entity.BlockedCall;

import java.util.List;

@Dao
public interface BlockedCallDao {
    /**
     * id breaks ties between calls in the same millisecond, so the later insert is listed first.
     */
    @Query("SELECT * FROM blocked_call ORDER BY date DESC, id DESC")
    LiveData<List<BlockedCall>> getAllLiveData();

    @Insert
    void insert(BlockedCall blockedCall);
}
