package com.fenberel.spamblocker.database.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.fenberel.spamblocker.database.entity.BlackNumber;

import java.util.List;

@Dao
public interface BlackNumberDao {
    @Query("SELECT * FROM black_number")
    LiveData<List<BlackNumber>> getAllLiveData();

    /** The entry equal to the number, or a mask entry that the number starts with. */
    @Query("SELECT * FROM black_number WHERE number = :number"
            + " OR (mask AND substr(:number, 1, length(number)) = number) LIMIT 1")
    BlackNumber findMatch(String number);

    @Insert
    void insert(BlackNumber blackNumber);

    @Update
    void update(BlackNumber blackNumber);
}
