/*
 * Holds the blacklist entries as LiveData, fetched once from the blacklist DAO when the model is
 * built, so every call to the getter returns that same LiveData instance.
 */
package com.fenberel.spamblocker.ui.blacklist;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.fenberel.spamblocker.App;
import com.fenberel.spamblocker.database.entity.BlackNumber;

import java.util.List;

public class BlackListViewModel extends ViewModel {

    private LiveData<List<BlackNumber>> blackNumbers;

    public BlackListViewModel() {
        blackNumbers = App.getInstance().getBlackListDao().getAllLiveData();
    }

    public LiveData<List<BlackNumber>> getBlackNumbersData () {
        return this.blackNumbers;
    }


}
