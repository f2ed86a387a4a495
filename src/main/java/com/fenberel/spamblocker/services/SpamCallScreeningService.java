package com.fenberel.spamblocker.services;

import android.net.Uri;
import android.telecom.Call;
import android.telecom.CallScreeningService;

import com.fenberel.spamblocker.App;
import com.fenberel.spamblocker.database.entity.BlackNumber;
import com.fenberel.spamblocker.database.entity.BlockedCall;
import com.fenberel.spamblocker.database.entity.Spammer;

/**
 * Screens incoming calls once the app holds the call-screening role. A white-listed number is let
 * through; a black-listed one, one under a mask or a known spammer's is rejected and recorded.
 * Numbers are compared as stored, the text without spaces.
 */
public class SpamCallScreeningService extends CallScreeningService {
    @Override
    public void onScreenCall(Call.Details callDetails) {
        Uri handle = callDetails.getHandle();
        BlockedCall blockedCall = handle == null ? null : screen(handle.getSchemeSpecificPart());

        CallResponse.Builder response = new CallResponse.Builder();
        if (blockedCall != null) {
            response.setDisallowCall(true).setRejectCall(true);
            App.getInstance().getBlockedCallDao().insert(blockedCall);
        }
        respondToCall(callDetails, response.build());
    }

    /** The record of the blocked call, with the matched entry's name, or null to let it ring. */
    private BlockedCall screen(String number) {
        App app = App.getInstance();
        if (number == null || app.getWhiteListDao().findByNumber(number) != null) {
            return null;
        }
        BlockedCall blockedCall = new BlockedCall();
        BlackNumber blackNumber = app.getBlackListDao().findMatch(number);
        if (blackNumber != null) {
            blockedCall.name = blackNumber.name;
        } else {
            Spammer spammer = app.getSpammerDao().findByNumber(number);
            if (spammer == null) {
                return null;
            }
            blockedCall.name = spammer.name;
        }
        blockedCall.number = number;
        blockedCall.date = System.currentTimeMillis();
        return blockedCall;
    }
}
