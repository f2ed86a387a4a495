/*
 * Shows a form for one blacklist entry's number and name, with a switch that makes the number a
 * mask, and saves it through the blacklist DAO when the bottom save action is chosen. The form can
 * be filled from the start extra, from a value published on the app's shared blackNumber LiveData,
 * or from the result of the system contact picker. The mask switch keeps isMask in step with the
 * field, and isMask both swaps the field hints and turns off phone-number validation on save. Each
 * import action first shows an explanation dialog, then opens its picker or asks for the
 * permission, and onRequestPermissionsResult goes on to the same picker once it is granted. Save
 * and the home button clear the shared value before finishing.
 */
package com.fenberel.spamblocker.ui.blacklistdetails;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.fenberel.spamblocker.App;
import com.fenberel.spamblocker.R;
import com.fenberel.spamblocker.constants.RequestCode;
import com.fenberel.spamblocker.database.entity.BlackNumber;
import com.fenberel.spamblocker.ui.selectcalllog.SelectCallLogActivity;

import java.util.Arrays;
import java.util.Locale;

/**
 * Adds a new blacklist entry or edits an existing one. Which it does depends only on whether the
 * entry extra was passed at start.
 */
public class BlackListDetailsActivity extends AppCompatActivity {

    /**
     * Key for the parcelable entry. Whether the intent has it, not what it holds, decides edit or
     * add, both in onCreate and again on save.
     */
    private static final String EXTRA_BLACK_NUMBER = "BlackListDetailsActivity.EXTRA_BLACK_NUMBER";

    /**
     * Input wrappers: errors and helper text are set on the layouts, while the text is read and
     * written through getEditText().
     */
    private TextInputLayout number;
    private TextInputLayout name;
    private TextView maskDescription;
    private Switch mask;

    /**
     * Entry written on save: the parcelled one when editing, so its other fields carry through to
     * update, or a new one for insert. The contact pick also writes into it, but save overwrites
     * name and number from the fields.
     */
    private BlackNumber blackNumber;

    /**
     * Changed only by the switch listener. If an edited entry is not a mask, setChecked(false)
     * leaves the switch unchanged, the listener does not run, and this stays false.
     */
    private boolean isMask = false;

    /**
     * Start new activity
     *
     * @param activity current activity
     * @param blackNumber entry to edit, or null for a new one
     */
    public static void start(Activity activity, BlackNumber blackNumber) {
        Intent intent = new Intent(activity, BlackListDetailsActivity.class);
        // Leaving the extra out for null is what marks the form as new, because the activity tests
        // hasExtra rather than the value.
        if (blackNumber != null) {
            intent.putExtra(EXTRA_BLACK_NUMBER, blackNumber);
        }
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_list_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setTitle(getString(R.string.new_number));
        // Loads an ad into the layout's ad view each time the activity is created.
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        number = findViewById(R.id.black_list_number);
        name = findViewById(R.id.black_list_name);
        mask = findViewById(R.id.use_mask);
        maskDescription = findViewById(R.id.use_mask_description);
        // Plain-number help is the default; the switch listener swaps it for mask help and back.
        number.setHelperText(getString(R.string.phone_number_format_instruction));
        // Registered before the extra is applied, so setChecked(true) for a mask entry runs this
        // listener and sets isMask, hint and description together.
        mask.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isMask = isChecked;
                if (isChecked) {
                    number.setHelperText(getString(R.string.mask_format_instruction));
                    number.setHint(R.string.sequence_of_numbers);
                    maskDescription.setVisibility(View.VISIBLE);
                } else {
                    number.setHelperText(getString(R.string.phone_number_format_instruction));
                    number.setHint(R.string.phone_number);
                    maskDescription.setVisibility(View.GONE);
                }

            }
        });
        if (getIntent().hasExtra(EXTRA_BLACK_NUMBER)) {
            blackNumber = getIntent().getParcelableExtra(EXTRA_BLACK_NUMBER);
            // The form starts with the saved values, so an unchanged save writes them back as they
            // were.
            number.getEditText().setText(blackNumber.number);
            name.getEditText().setText(blackNumber.name);
            mask.setChecked(blackNumber.mask);
        } else {
            blackNumber = new BlackNumber();
        }
        // This observer does not clear the shared value, and it lasts only until onResume removes
        // every observer this activity has on that LiveData.
        App.getInstance().getBlackNumber().observe(this, number -> {
            if (number != null) {
                this.number.getEditText().setText(number.number);
                name.getEditText().setText(number.name);
            }
        });

        onInitActions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A pick is applied once and cleared, so no later form is prefilled with it; one observer
        // replaces the one of the last resume.
        App.getInstance().getBlackNumber().removeObservers(this);
        App.getInstance().getBlackNumber().observe(this, number -> {
            // The null check also skips the cleared state.
            if (this.number != null && number != null) {
                this.number.getEditText().setText(number.number);
                name.getEditText().setText(number.name);
                App.getInstance().setBlackNumber(null);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.my_list_actions_menu, menu);
        // Hides the import and save items in the toolbar menu; the same ids are handled only by
        // the bottom navigation listener.
        menu.findItem(R.id.menu_item_import_calls).setVisible(false);
        menu.findItem(R.id.menu_item_import_contact).setVisible(false);
        menu.findItem(R.id.menu_item_save_contact_list).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Set at construction to the activity itself; the dialogs below use it for their builders and
     * resources.
     */
    Context context = this;
    /**
     * Bottom actions listener
     */
    BottomNavigationView.OnNavigationItemSelectedListener navigationItemSelectedListener =
            new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    // Returning true marks an id as handled; any other id returns false and is
                    // left to the view.
                    switch (item.getItemId()) {
                        case R.id.menu_item_save_contact_list:
                            // An empty number stops the save before anything else is checked.
                            if (number.getEditText().getText() == null || number.getEditText().getText().length() == 0) {
                                number.setError(getString(R.string.error_required));
                                return true;
                            }
                            // In mask mode nothing is parsed, so any non-empty text, such as a
                            // bare digit sequence, is accepted as typed.
                            if (!isMask) {
                                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                                Phonenumber.PhoneNumber phoneNumber = null;
                                try {
                                    // A number without a leading plus is read in the region of
                                    // the device's locale.
                                    phoneNumber = phoneUtil.parse(number.getEditText().getText(), Locale.getDefault().getCountry());
                                } catch (NumberParseException e) {
                                    // Text that cannot be parsed at all gets the same format error
                                    // as an invalid number.
                                    number.setError(getString(R.string.error_format));
                                    return true;
                                }
                                // Parsing checks only the shape of the text; isValidNumber also
                                // checks length and prefix against the numbering plan, so a number
                                // that parses but is too short fails here.
                                if (!phoneUtil.isValidNumber(phoneNumber)) {
                                    number.setError(getString(R.string.error_format));
                                    return true;
                                } else {
                                    number.setError(null);
                                }
                            }

                            // The name is checked after the number, so each tap marks only the
                            // first field that fails.
                            if (name.getEditText().getText() == null || name.getEditText().getText().length() == 0) {
                                name.setError(getString(R.string.error_required));
                                return true;
                            }
                            // The stored number is the raw text as typed, not the parsed or
                            // normalised form.
                            blackNumber.number = number.getEditText().getText().toString();
                            blackNumber.name = name.getEditText().getText().toString();
                            blackNumber.mask = isMask;

                            if (getIntent().hasExtra(EXTRA_BLACK_NUMBER)) {
                                App.getInstance().getBlackListDao().update(blackNumber);
                            } else {
                                App.getInstance().getBlackListDao().insert(blackNumber);
                            }

                            // Cleared before finishing, so the next form opened does not start
                            // with the shared value.
                            App.getInstance().setBlackNumber(null);
                            finish();
                            return true;
                        case R.id.menu_item_import_contact:
                            // The explanation dialog's negative "continue" button does the work,
                            // and the positive cancel button only closes it.
                            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_Design_NoActionBar);
                            builder.setView(R.layout.view_permission_read_contact_access);
                            builder.setNegativeButton(context.getResources().getString(R.string.continue_install), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // With the permission already held the picker opens at once;
                                    // otherwise the request's answer reaches
                                    // onRequestPermissionsResult, which opens the same picker.
                                    if (ContextCompat.checkSelfPermission(BlackListDetailsActivity.this, Manifest.permission.READ_CONTACTS)
                                            == PackageManager.PERMISSION_GRANTED) {
                                        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                                        // The phone content type makes the picker return a phone
                                        // data row, which is why onActivityResult can read its
                                        // display name and number columns.
                                        contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                                        startActivityForResult(contactPickerIntent, RequestCode.SELECT_CONTACT);
                                    } else {
                                        ActivityCompat.requestPermissions(BlackListDetailsActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, RequestCode.READ_CONTACTS);
                                    }
                                }
                            });
                            builder.setPositiveButton(context.getResources().getString(R.string.cancel_title), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.show();

                            return true;
                        case R.id.menu_item_import_calls:

                            // Same two-step flow as the contact import, but for call-log access.
                            AlertDialog.Builder permissionCallsBuilder = new AlertDialog.Builder(context, R.style.Theme_Design_NoActionBar);
                            permissionCallsBuilder.setView(R.layout.view_permission_call_logs_access);
                            permissionCallsBuilder.setNegativeButton(context.getResources().getString(R.string.continue_install), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    if (ContextCompat.checkSelfPermission(BlackListDetailsActivity.this, Manifest.permission.READ_CALL_LOG)
                                            == PackageManager.PERMISSION_GRANTED) {
                                        // Hands off to SelectCallLogActivity; this form then takes
                                        // the chosen entry from the shared LiveData observed in
                                        // onResume.
                                        SelectCallLogActivity.start(BlackListDetailsActivity.this);
                                    } else {
                                        ActivityCompat.requestPermissions(BlackListDetailsActivity.this, new String[]{Manifest.permission.READ_CALL_LOG}, RequestCode.READ_CALL_LOG);
                                    }
                                }
                            });

                            permissionCallsBuilder.setPositiveButton(context.getResources().getString(R.string.cancel_title), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });

                            permissionCallsBuilder.show();
                            return true;
                        default:
                            return false;
                    }
                }
            };


    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Only the contact pick is handled here; a cancelled pick or any other request code leaves
        // the form as it is.
        if (reqCode == RequestCode.SELECT_CONTACT) {
            if (resultCode == Activity.RESULT_OK) {
                String number;
                // With RESULT_OK the intent is taken to carry the picked row's URI.
                Uri result = data.getData();
                // Queries every column of that row; a managed cursor is tied to the activity's
                // lifecycle, so it is not closed here.
                Cursor cursor = managedQuery(result, null, null, null, null);
                // An empty cursor leaves the form unchanged.
                if (cursor.moveToFirst()) {
                    int nameIdx = cursor.getColumnIndex(
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    int numIdx = cursor.getColumnIndex(
                            ContactsContract.CommonDataKinds.Phone.NUMBER);

                    blackNumber.name = cursor.getString(nameIdx);
                    number = cursor.getString(numIdx);
                    // Only whitespace is stripped from the formatted number and other separators
                    // stay, e.g. "555 123-4567" becomes "555123-4567".
                    blackNumber.number = PhoneNumberUtils.formatNumber(number).replaceAll("\\s+", "");
                    // The picked values go straight into the fields, since save reads from the
                    // fields and not from the entry.
                    this.number.getEditText().setText(blackNumber.number);
                    name.getEditText().setText(blackNumber.name);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home clears the shared value and finishes, and the item is still passed to super for its
        // own result.
        if (item.getItemId() == android.R.id.home) {
            App.getInstance().setBlackNumber(null);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Called at the end of onCreate, after the fields are bound, because the listener reads them.
     */
    public void onInitActions() {
        ((BottomNavigationView) findViewById(R.id.contact_list_bottom_navigation)).setOnNavigationItemSelectedListener(navigationItemSelectedListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RequestCode.READ_CONTACTS) {
            // Any denied entry skips the follow-up. An empty result array, as when the request is
            // interrupted, counts as denied.
            boolean isPermissionDeny = grantResults.length == 0 || Arrays.stream(grantResults).anyMatch(i -> i == PackageManager.PERMISSION_DENIED);
            if (!isPermissionDeny) {
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(contactPickerIntent, RequestCode.SELECT_CONTACT);
            }
        }
        // Same rule as for contacts: a granted answer goes straight on to the call-log screen, and
        // any other answer does nothing.
        if (requestCode == RequestCode.READ_CALL_LOG) {
            boolean isPermissionDeny = grantResults.length == 0 || Arrays.stream(grantResults).anyMatch(i -> i == PackageManager.PERMISSION_DENIED);
            if (!isPermissionDeny) {
                SelectCallLogActivity.start(BlackListDetailsActivity.this);
            }
        }
    }
}
