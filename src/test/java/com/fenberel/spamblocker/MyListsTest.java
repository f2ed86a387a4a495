/*
 * Tests the My lists screen in MainActivity. Each list test adds an entry through its form, waits
 * for it to appear, opens the row to edit it, and checks that the stored entry was changed in
 * place. A third test walks the black-list form's checks: required number and name, the number
 * format, and the mask switch that changes the hint and accepts a short prefix.
 */
package com.fenberel.spamblocker;

import static com.fenberel.spamblocker.TestSupport.await;
import static com.fenberel.spamblocker.TestSupport.error;
import static com.fenberel.spamblocker.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenberel.spamblocker.ui.blacklistdetails.BlackListDetailsActivity;
import com.fenberel.spamblocker.ui.whitelistdetails.WhiteListDetailsActivity;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My lists: the black and white lists, their forms, and editing an entry from the list. */
@RunWith(RobolectricTestRunner.class)
public class MyListsTest {
    private MainActivity main;

    @Before
    public void openMyLists() {
        // Called before MainActivity is built, as in the other tests.
        TestSupport.serverDown();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_black_list).performClick();
        // The screen appears after the navigation click, so wait until the black list has a
        // laid-out height.
        await(() -> main.findViewById(R.id.black_list) != null
                && main.findViewById(R.id.black_list).getHeight() > 0);
    }

    /** Opens the form from the add button or a row, then types and saves what is given. */
    private Activity save(Class<? extends Activity> form, View opener, String number, String name) {
        // Clicks the opener and takes the intent it recorded, then builds the form from it,
        // because Robolectric records started activities but does not launch them.
        opener.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(form.getName(), intent.getComponent().getClassName());
        Activity details = Robolectric.buildActivity(form, intent).setup().get();
        // Both forms go through this same flow; only their field ids differ.
        boolean black = form == BlackListDetailsActivity.class;
        assertTrue(details.findViewById(black ? R.id.black_list_name : R.id.white_list_name).getHeight() > 0);
        type(details, black ? R.id.black_list_number : R.id.white_list_number, number);
        type(details, black ? R.id.black_list_name : R.id.white_list_name, name);
        // The returned form lets callers check isFinishing, which becomes true only when the save
        // passes validation.
        details.findViewById(R.id.menu_item_save_contact_list).performClick();
        return details;
    }

    private View firstRow(int list, String name) {
        RecyclerView rows = main.findViewById(list);
        // Each pass lays the list out again so a row view exists; this also waits out the LiveData
        // update after a save.
        await(() -> {
            rows.measure(0, 0);
            rows.layout(0, 0, 1000, 1000);
            RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(0);
            // Exactly one row is required, so an edit that added a second entry instead of
            // updating fails here.
            return row != null && rows.getAdapter().getItemCount() == 1
                    && name.contentEquals(((TextView) row.itemView
                            .findViewById(R.id.item_name)).getText());
        });
        return rows.findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void blackListEntryIsAddedShownAndEditedInItsRow() {
        // The empty-list notice shows before any entry exists.
        assertEquals(View.VISIBLE, main.findViewById(R.id.black_list_notification_layout).getVisibility());
        assertTrue(save(BlackListDetailsActivity.class, main.findViewById(R.id.add_contact_black_list),
                "+442079460000", "Alice").isFinishing());
        View row = firstRow(R.id.black_list, "Alice");
        assertEquals(View.INVISIBLE, main.findViewById(R.id.black_list_notification_layout).getVisibility());

        // The row passes the entry with its id, so saving updates that row instead of adding
        // another.
        assertTrue(save(BlackListDetailsActivity.class, row, "+442079460001", "Alice B").isFinishing());
        firstRow(R.id.black_list, "Alice B");
        // The old number no longer matches anything, so it was replaced, not kept alongside the
        // new one.
        assertNull(App.getInstance().getBlackListDao().findMatch("+442079460000"));
        assertEquals("Alice B", App.getInstance().getBlackListDao().findMatch("+442079460001").name);
    }

    @Test
    public void whiteListEntryIsAddedShownAndEditedInItsRow() {
        TabHost tabs = main.findViewById(R.id.myListTabHost);
        // Tab 1 is the white list.
        tabs.setCurrentTab(1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.white_list_notification_layout).getVisibility());
        // A number without a leading plus is accepted here.
        assertTrue(save(WhiteListDetailsActivity.class, main.findViewById(R.id.add_contact_white_list),
                "2025550100", "Bob").isFinishing());
        View row = firstRow(R.id.white_list, "Bob");
        assertEquals(View.INVISIBLE, main.findViewById(R.id.white_list_notification_layout).getVisibility());

        assertTrue(save(WhiteListDetailsActivity.class, row, "+12025550101", "Bob B").isFinishing());
        firstRow(R.id.white_list, "Bob B");
        // The old number is gone, so the edit replaced the stored entry.
        assertNull(App.getInstance().getWhiteListDao().findByNumber("2025550100"));
    }

    @Test
    public void formChecksNumberAndNameButNotTheFormatOfAMask() {
        // An empty number brings the required error.
        Activity details = save(BlackListDetailsActivity.class,
                main.findViewById(R.id.add_contact_black_list), "", "Carol");
        assertEquals(details.getString(R.string.error_required), error(details, R.id.black_list_number));
        // Five digits fail the whole-number format.
        type(details, R.id.black_list_number, "12345");
        details.findViewById(R.id.menu_item_save_contact_list).performClick();
        assertEquals(details.getString(R.string.error_format), error(details, R.id.black_list_number));
        type(details, R.id.black_list_number, "2025550100");
        type(details, R.id.black_list_name, "");
        details.findViewById(R.id.menu_item_save_contact_list).performClick();
        // A valid number clears its error, while the empty name still blocks the save.
        assertNull(error(details, R.id.black_list_number));
        assertEquals(details.getString(R.string.error_required), error(details, R.id.black_list_name));
        assertFalse(details.isFinishing());

        TextInputLayout number = details.findViewById(R.id.black_list_number);
        ((Switch) details.findViewById(R.id.use_mask)).setChecked(true);
        // With the mask switch on, the field asks for a sequence of digits and shows the mask
        // instructions.
        assertEquals(details.getString(R.string.sequence_of_numbers), number.getHint().toString());
        assertEquals(details.getString(R.string.mask_format_instruction), number.getHelperText().toString());
        assertEquals(View.VISIBLE, details.findViewById(R.id.use_mask_description).getVisibility());
        // A short prefix such as +4420 is accepted once the mask switch is on.
        type(details, R.id.black_list_number, "+4420");
        type(details, R.id.black_list_name, "London");
        details.findViewById(R.id.menu_item_save_contact_list).performClick();
        assertTrue(details.isFinishing());
        // Found through a longer number that starts with it, which shows it was saved as a mask.
        assertTrue(App.getInstance().getBlackListDao().findMatch("+442079460000").mask);
    }
}
