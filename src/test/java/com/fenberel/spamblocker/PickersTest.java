/*
 * Checks that the home report tab and the black- and white-list detail screens each fill their
 * number and name fields from the contact picker and from the call-log picker. The phone's
 * providers, the permission dialogs and the pickers are all driven through TestSupport.
 */
package com.fenberel.spamblocker;

import static com.fenberel.spamblocker.TestSupport.text;
import static com.fenberel.spamblocker.TestSupport.type;
import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Activity;
import android.widget.TabHost;

import com.fenberel.spamblocker.ui.blacklistdetails.BlackListDetailsActivity;
import com.fenberel.spamblocker.ui.whitelistdetails.WhiteListDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The three forms filled from a contact (before and after READ_CONTACTS is granted) and from
 * the call log, with the phone's providers stood in.
 */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    /**
     * Takes the ids of the form's contact trigger, call-log trigger, number field and name field.
     * The contact pass runs twice: the first time READ_CONTACTS is not yet held, so continueDialog
     * grants it through the request callback, and the second time the dialog leads straight to the
     * picker. The fields are cleared first, so the asserted text can only come from the pick. The
     * provider row holds "+44 20 7946 0000", but the form shows "+442079460000" with the spaces
     * dropped.
     */
    private void fill(ActivityController<? extends Activity> controller, int contact, int calls,
            int number, int name) {
        Activity activity = controller.get();
        for (int i = 0; i < 2; i++) {
            type(activity, number, "");
            type(activity, name, "");
            activity.findViewById(contact).performClick();
            TestSupport.continueDialog(activity, Manifest.permission.READ_CONTACTS);
            TestSupport.pickContact(activity);
            assertEquals("+442079460000", text(activity, number));
            assertEquals("Alice Spammer", text(activity, name));
        }
        // The call-log pick is not preceded by clearing the fields, so its values must overwrite
        // the contact's.
        activity.findViewById(calls).performClick();
        TestSupport.continueDialog(activity, Manifest.permission.READ_CALL_LOG);
        TestSupport.pickCall(activity);
        // The result is checked only after the form has been paused and resumed, as happens when
        // the picker activity closes over it.
        controller.pause().resume();
        assertEquals("+12025550199", text(activity, number));
        assertEquals("New Caller", text(activity, name));
    }

    @Test
    public void homeReportForm() {
        // Points the main screen's start-up sync at a port where nothing answers, so no server
        // data touches this test.
        TestSupport.serverDown();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((TabHost) main.get().findViewById(R.id.tabHost)).setCurrentTab(1);
        fill(main, R.id.add_contact_report_spam, R.id.add_call_logs_report_spam,
                R.id.add_spam_number, R.id.add_spam_name);
    }

    /** Fills a list form, leaves it by the back button, and opens a new one: it starts empty. */
    private void fillAndGoBack(Class<? extends Activity> form, int number, int name) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(form).setup();
        // The list screens offer the contact and call-log imports as menu items rather than
        // buttons.
        fill(controller, R.id.menu_item_import_contact, R.id.menu_item_import_calls, number, name);
        controller.get().onBackPressed();
        // A newly built screen of the same class has an empty number, so the picked values do not
        // outlive the screen that was left.
        assertEquals("", text(Robolectric.buildActivity(form).setup().get(), number));
    }

    @Test
    public void blackListForm() {
        fillAndGoBack(BlackListDetailsActivity.class, R.id.black_list_number, R.id.black_list_name);
    }

    @Test
    public void whiteListForm() {
        fillAndGoBack(WhiteListDetailsActivity.class, R.id.white_list_number, R.id.white_list_name);
    }
}
