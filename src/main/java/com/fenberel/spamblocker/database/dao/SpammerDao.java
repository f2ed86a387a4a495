/*
 * Finds a server-reported spammer by exact number and stores the batches that synchronisation
 * receives.
 */
package com.fenberel.spamblocker.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.fenberel.spamblocker.database.entity.Spammer;

import java.util.List;

@Dao
public interface SpammerDao {
    @Query("SELECT * FROM spammer WHERE number = :number")
    Spammer findByNumber(String number);

    /**
     * REPLACE: a number sent again overwrites its stored row instead of failing the batch, because
     * number is the key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<Spammer> spammers);
}
