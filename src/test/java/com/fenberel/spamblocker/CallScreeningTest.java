/*
 * Fills the black list with one exact number and one mask, the white list with one number under
 * that mask, and the spammer table with one number. It then drives the declared screening service
 * with six calls and checks which ones are rejected. Finally it opens MainActivity and checks that
 * the three rejected calls are listed with their matched names, newest first.
 */
package com.fenberel.spamblocker;

import static com.fenberel.spamblocker.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.telecom.CallScreeningService;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenberel.spamblocker.database.entity.BlackNumber;
import com.fenberel.spamblocker.database.entity.Spammer;
import com.fenberel.spamblocker.database.entity.WhiteNumber;
import com.fenberel.spamblocker.services.SpamCallScreeningService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CallDetailsBuilder;

import java.util.List;

/** Call screening: which calls are rejected, and the home screen's list of them. */
@RunWith(RobolectricTestRunner.class)
public class CallScreeningTest {

    /**
     * Sends one call as a tel: URI and reads back the service's last response.
     */
    private static boolean screen(CallScreeningService service, String number) {
        service.onScreenCall(CallDetailsBuilder.newBuilder()
                .setHandle(Uri.fromParts("tel", number, null)).build());
        CallScreeningService.CallResponse response =
                shadowOf(service).getLastRespondToCallInput().get().getCallResponse();
        // Disallow and reject must agree, since the service sets both or neither.
        assertEquals(response.getDisallowCall(), response.getRejectCall());
        return response.getDisallowCall();
    }

    @Test
    public void listedMaskedAndSpammerNumbersAreRejectedAndListed() {
        App app = App.getInstance();
        BlackNumber black = new BlackNumber();
        black.number = "+12025550100";
        black.name = "Black";
        app.getBlackListDao().insert(black);
        BlackNumber mask = new BlackNumber();
        mask.number = "+4420";
        mask.name = "London";
        mask.mask = true;
        app.getBlackListDao().insert(mask);
        WhiteNumber white = new WhiteNumber();
        white.number = "+442079460000";
        white.name = "Friend";
        app.getWhiteListDao().insert(white);
        Spammer spammer = new Spammer();
        spammer.number = "+33123456789";
        spammer.name = "Spam Co";
        app.getSpammerDao().insertAll(List.of(spammer));

        // The manifest must declare the service for the screening bind action and protect it with
        // BIND_SCREENING_SERVICE.
        Intent bind = new Intent(CallScreeningService.SERVICE_INTERFACE).setPackage(app.getPackageName());
        List<ResolveInfo> declared = app.getPackageManager().queryIntentServices(bind, 0);
        assertEquals(SpamCallScreeningService.class.getName(), declared.get(0).serviceInfo.name);
        assertEquals(Manifest.permission.BIND_SCREENING_SERVICE, declared.get(0).serviceInfo.permission);
        CallScreeningService service = Robolectric.buildService(SpamCallScreeningService.class, bind)
                .create().bind().get();

        // An exact black-list number.
        assertEquals(true, screen(service, "+12025550100"));
        // Not listed itself, but starts with the +4420 mask.
        assertEquals(true, screen(service, "+442071234567"));
        assertEquals(true, screen(service, "+33123456789"));
        // Also starts with +4420, but the white list is checked first and lets it through.
        assertEquals(false, screen(service, "+442079460000"));
        // The black number plus one digit: exact entries match only the whole number, and only
        // masks match by prefix.
        assertEquals(false, screen(service, "+120255501001"));
        // Listed nowhere, so let through.
        assertEquals(false, screen(service, "+19995550000"));

        TestSupport.serverDown();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView calls = main.findViewById(R.id.call_logs_blocked_list);
        // The list is fed by LiveData, which arrives asynchronously, so wait until all three
        // records are in.
        await(() -> calls.getAdapter().getItemCount() == 3);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.lock_notification_empty_layout).getVisibility());
        // Measured and laid out by hand so that view holders exist for
        // findViewHolderForAdapterPosition.
        calls.measure(0, 0);
        calls.layout(0, 0, 1000, 1000);
        // Reverse of screening order: newest first, with id deciding calls in the same
        // millisecond.
        String[] names = {"Spam Co", "London", "Black"};
        for (int i = 0; i < names.length; i++) {
            View row = calls.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(names[i], ((TextView) row.findViewById(R.id.item_name)).getText().toString());
        }
    }
}
