/*
 * Exposes every stored white-listed number as LiveData taken from the App's DAO, so observers are
 * updated whenever the table changes.
 */
package com.fenberel.spamblocker.ui.whitelist;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.fenberel.spamblocker.App;
import com.fenberel.spamblocker.database.entity.WhiteNumber;

import java.util.List;

public class WhiteListViewModel extends ViewModel {
    private LiveData<List<WhiteNumber>> whiteNumbers;

    public WhiteListViewModel(){
        // The query LiveData is fetched once per model and the same instance is returned to every
        // caller.
        whiteNumbers = App.getInstance().getWhiteListDao().getAllLiveData();
    }

    public LiveData<List<WhiteNumber>> getWhiteNumbersData(){
        return whiteNumbers;
    }
}
