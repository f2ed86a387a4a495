package com.fenberel.spamblocker.services;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import com.fenberel.spamblocker.dtos.CallDetail;

import java.util.ArrayList;

/** Reads the device's call log; the caller must hold READ_CALL_LOG. */
public class CallsService {
    private final Context context;

    public CallsService(Context context) {
        this.context = context;
    }

    /** The calls of the call log, newest first, with the name the call log cached. */
    public ArrayList<CallDetail> getCallDetails() {
        ArrayList<CallDetail> calls = new ArrayList<>();
        String[] projection = {CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME};
        try (Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                projection, null, null, CallLog.Calls.DATE + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                CallDetail call = new CallDetail();
                call.Number = cursor.getString(0);
                call.Name = cursor.getString(1);
                calls.add(call);
            }
        }
        return calls;
    }
}
