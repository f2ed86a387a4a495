/*
 * A form for adding a white-listed number, or editing one when a WhiteNumber arrives in the
 * intent. The number and name fields can be filled in three ways: by typing, by a contact chosen
 * in the system picker (handled in onActivityResult), or by a call-log entry that
 * SelectCallLogActivity leaves in the App's shared white number (picked up by the observer set in
 * onResume). The bottom navigation drives both imports and the save. When an import needs a
 * permission, the request goes out and onRequestPermissionsResult continues the same step. Saving
 * checks the number with libphonenumber, inserts or updates through the DAO, clears the shared
 * value and closes the screen.
 */
package com.fenberel.spamblocker.ui.whitelistdetails;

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

import androidx.annotation.NonNull;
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
import com.fenberel.spamblocker.database.entity.WhiteNumber;
import com.fenberel.spamblocker.ui.selectcalllog.SelectCallLogActivity;

import java.util.Arrays;
import java.util.Locale;

public class WhiteListDetailsActivity extends AppCompatActivity {
    private TextInputLayout number;
    private TextInputLayout name;
    private WhiteNumber whiteNumber;
    /**
     * Kept so the dialog builders inside the anonymous listener can reach the activity, since this
     * there means the listener.
     */
    Context context = this;

    private final static String EXTRA_WHITE_NUMBER = "WhiteListDetailsActivity.EXTRA_WHITE_NUMBER";
    public static void start(Activity activity, WhiteNumber whiteNumber) {
        Intent intent = new Intent(activity, WhiteListDetailsActivity.class);
        // Without the extra, onCreate makes a new entity and saving inserts instead of updating.
        if(whiteNumber != null){
            intent.putExtra(EXTRA_WHITE_NUMBER, whiteNumber);
        }
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_white_list_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setTitle(getString(R.string.new_number));

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        number = findViewById(R.id.white_list_number);
        name = findViewById(R.id.white_list_name);

        number.setHelperText(getString(R.string.phone_number_format_instruction));

        // The presence of this extra is checked again at save time to choose between update and
        // insert.
        if(getIntent().hasExtra(EXTRA_WHITE_NUMBER)){
            // getParcelableExtra means WhiteNumber must be Parcelable. The fields show the stored
            // values.
            whiteNumber = getIntent().getParcelableExtra(EXTRA_WHITE_NUMBER);

            number.getEditText().setText(whiteNumber.number);
            name.getEditText().setText(whiteNumber.name);
        }
        else{
            whiteNumber = new WhiteNumber();
        }

        // This observer can fill the fields as the activity starts, if a pick is pending. It is
        // then removed by removeObservers in onResume, so its lack of clearing has effect only
        // before the first resume.
        App.getInstance().getWhiteNumber().observe(WhiteListDetailsActivity.this, item -> {
            if(item != null) {
                this.number.getEditText().setText(item.number);
                this.name.getEditText().setText(item.name);
            }
        });

        onInitActions();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refills the fields when returning from the call-log picker, which sets the shared value
        // before finishing. The pick is then cleared, so it is applied once and no later form is
        // prefilled with it, and one observer replaces the one of the last resume.
        App.getInstance().getWhiteNumber().removeObservers(WhiteListDetailsActivity.this);
        App.getInstance().getWhiteNumber().observe(WhiteListDetailsActivity.this, item -> {
            // After a field is filled from a pick, the shared value is reset so the pick is not
            // applied twice.
            if(this.number != null && item != null) {
                this.number.getEditText().setText(item.number);
                this.name.getEditText().setText(item.name);
                App.getInstance().setWhiteNumber(null);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.my_list_actions_menu, menu);

        // These three ids are the ones the bottom navigation handles, so they are hidden from the
        // toolbar.
        menu.findItem(R.id.menu_item_import_calls).setVisible(false);
        menu.findItem(R.id.menu_item_import_contact).setVisible(false);
        menu.findItem(R.id.menu_item_save_contact_list).setVisible(false);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Cancelled pickers and other request codes leave the form unchanged.
        if( resultCode == RESULT_OK){
            if(requestCode == RequestCode.SELECT_CONTACT){
                Uri contactData = data.getData();
                // Because the picker was limited to phone entries, the returned URI names a phone
                // row. The null projection brings back all of its columns, including DISPLAY_NAME
                // and NUMBER.
                Cursor c =  managedQuery(contactData, null, null, null, null);
                // An empty cursor leaves both the entity and the fields untouched.
                if (c.moveToFirst()){
                    this.whiteNumber.name = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    // The number is formatted and then stripped of all whitespace, e.g. a
                    // formatted "020 7946 0000" becomes "02079460000".
                    this.whiteNumber.number =
                            PhoneNumberUtils.formatNumber(c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)))
                                    .replaceAll("\\s+","");

                    this.number.getEditText().setText(this.whiteNumber.number);
                    this.name.getEditText().setText(this.whiteNumber.name);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Leaving by Up discards any pending call-log pick, so it cannot prefill a later form.
            App.getInstance().setWhiteNumber(null);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    BottomNavigationView.OnNavigationItemSelectedListener navigationItemSelectedListener =
            new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                    int itemId = item.getItemId();

                    switch (itemId){
                        case R.id.menu_item_import_contact:{
                            AlertDialog.Builder build = new AlertDialog.Builder(context, R.style.Theme_Design_NoActionBar);
                            build.setView(R.layout.view_permission_read_contact_access);
                            // The negative button carries the continue label and does the work.
                            // The positive button carries the cancel label and only closes the
                            // dialog.
                            build.setNegativeButton(context.getResources().getString(R.string.continue_install), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // With permission already granted, the picker opens at once.
                                    // Otherwise the request goes out, and
                                    // onRequestPermissionsResult opens the picker if the user
                                    // grants it.
                                    if(ContextCompat.checkSelfPermission(WhiteListDetailsActivity.this, Manifest.permission.READ_CONTACTS)
                                            == PackageManager.PERMISSION_GRANTED){
                                        Intent contactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                                        contactIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                                        // The type limits the picker to phone numbers, which
                                        // onActivityResult reads under SELECT_CONTACT.
                                        startActivityForResult(contactIntent, RequestCode.SELECT_CONTACT);
                                    }
                                    else{
                                        ActivityCompat.requestPermissions(WhiteListDetailsActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, RequestCode.READ_CONTACTS);
                                    }
                                }
                            });
                            build.setPositiveButton(context.getResources().getString(R.string.cancel_title), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            build.show();
                            return true;
                        }
                        case R.id.menu_item_import_calls:{
                            AlertDialog.Builder build = new AlertDialog.Builder(context, R.style.Theme_Design_NoActionBar);
                            build.setView(R.layout.view_permission_call_logs_access);
                            build.setNegativeButton(context.getResources().getString(R.string.continue_install), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if(ContextCompat.checkSelfPermission(WhiteListDetailsActivity.this, Manifest.permission.READ_CALL_LOG)
                                            == PackageManager.PERMISSION_GRANTED){
                                        // The picker does not return a result. It stores the
                                        // chosen entry for the observer that onResume registers.
                                        SelectCallLogActivity.start(WhiteListDetailsActivity.this);
                                    }
                                    else{
                                        ActivityCompat.requestPermissions(WhiteListDetailsActivity.this, new String[]{Manifest.permission.READ_CALL_LOG}, RequestCode.READ_CALL_LOG);
                                    }
                                }
                            });
                            build.setPositiveButton(context.getResources().getString(R.string.cancel_title), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            build.show();

                            return true;
                        }
                    case R.id.menu_item_save_contact_list:{
                        // The checks run in a fixed order: an empty number, then a failed parse,
                        // then an invalid number, then an empty name. Each failure shows an error
                        // and returns true without saving.
                        if(number.getEditText().getText() == null || number.getEditText().getText().length() == 0){
                            number.setError(getString(R.string.error_required));
                            return true;
                        }

                        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                        Phonenumber.PhoneNumber phoneNumber;
                        try {
                            // A number without a leading + is read in the region of the device's
                            // locale, e.g. "02079460000" on a phone set to the United Kingdom.
                            phoneNumber = phoneUtil.parse(number.getEditText().getText(), Locale.getDefault().getCountry());
                        } catch (NumberParseException e) {
                            number.setError(getString(R.string.error_format));

                            return true;
                        }

                        // A parse can succeed on a number that no region accepts, so validity is
                        // checked separately.
                        if(!phoneUtil.isValidNumber(phoneNumber)){
                            number.setError(getString(R.string.error_format));

                            return true;
                        }

                        // The number's error is cleared once it passes, even if the name check
                        // below fails.
                        number.setError(null);

                        if(name.getEditText().getText() == null || name.getEditText().getText().length() == 0){
                            name.setError(getString(R.string.error_required));
                            return true;
                        }

                        // The text is saved as typed, not in the parsed form, so spaces or dashes
                        // the user entered are kept.
                        whiteNumber.number = number.getEditText().getText().toString();
                        whiteNumber.name = name.getEditText().getText().toString();

                        if(getIntent().hasExtra(EXTRA_WHITE_NUMBER)){
                            // In edit mode the entity from the intent is updated with the new
                            // text. Otherwise a new row is inserted.
                            App.getInstance().getWhiteListDao().update(whiteNumber);
                        }
                        else{
                            App.getInstance().getWhiteListDao().insert(whiteNumber);
                        }

                        // Clears any pending call-log pick before closing, so the next form opens
                        // empty.
                        App.getInstance().setWhiteNumber(null);

                        finish();
                        return true;
                    }
                    }

                    // Unhandled items return false, so the bottom navigation does not mark them as
                    // selected.
                    return false;
                }
            };

    /**
     * Called at the end of onCreate, after the fields are bound, because the save handler reads
     * them.
     */
    public void onInitActions(){
        BottomNavigationView mBottomNav = findViewById(R.id.contact_list_bottom_navigation);
        mBottomNav.setOnNavigationItemSelectedListener(navigationItemSelectedListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Proceeds only if there are results and none is PERMISSION_DENIED. An empty grantResults
        // array, as when the dialog is dismissed, does not pass this test.
        if(requestCode == RequestCode.READ_CONTACTS && grantResults.length > 0 && !Arrays.stream(grantResults).anyMatch(grant -> grant == PackageManager.PERMISSION_DENIED)){
            Intent contactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            contactIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
            startActivityForResult(contactIntent, RequestCode.SELECT_CONTACT);
        }
        // Same test as the contacts case above. When it passes, the call-log picker opens for this
        // screen.
        if(requestCode == RequestCode.READ_CALL_LOG && grantResults.length > 0 && !Arrays.stream(grantResults).anyMatch(grant -> grant == PackageManager.PERMISSION_DENIED)){
            SelectCallLogActivity.start(WhiteListDetailsActivity.this);
        }
    }
}
