/*
 * Records each synchronisation point and reads back the latest one.
 */
package com.fenberel.spamblocker.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.fenberel.spamblocker.database.entity.UpdateSpammer;

@Dao
public interface UpdateSpammerDao {
    /**
     * Returns null on an empty table; otherwise the newest date, which is where the next sync
     * starts.
     */
    @Query("SELECT * FROM update_spammer ORDER BY date DESC LIMIT 1")
    UpdateSpammer getLast();

    @Insert
    void insert(UpdateSpammer updateSpammer);
}
