/*
 * Gives the home screen the live list of blocked calls, fetched once from the blocked-call DAO
 * when the model is created and then reused.
 */
package com.fenberel.spamblocker.ui.home;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.fenberel.spamblocker.App;
import com.fenberel.spamblocker.database.entity.BlockedCall;

import java.util.List;

public class HomeViewModel extends ViewModel {

    private LiveData<List<BlockedCall>> blockedCalls;

    public HomeViewModel() {
        this.blockedCalls = App.getInstance().getBlockedCallDao().getAllLiveData();
    }

    public LiveData<List<BlockedCall>> getBlockedCallsData() {
        return blockedCalls;
    }

}
