/*
 * Reads the call details once, when the model is built, from the App's calls service and exposes
 * them to the picker screen.
 */
package com.fenberel.spamblocker.ui.selectcalllog;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.fenberel.spamblocker.App;
import com.fenberel.spamblocker.dtos.CallDetail;

import java.util.ArrayList;

public class SelectCallLogsViewModel extends ViewModel {
    private ArrayList<CallDetail> callLogs;

    public SelectCallLogsViewModel(){
        this.callLogs = App.getInstance().getCallsService().getCallDetails();
    }

    public LiveData<ArrayList<CallDetail>> getCallsData(){
        // Each call wraps the same cached list in a new MutableLiveData, so every observer gets it
        // at once and no later change reaches it.
        return new MutableLiveData<>(this.callLogs);
    }
}
