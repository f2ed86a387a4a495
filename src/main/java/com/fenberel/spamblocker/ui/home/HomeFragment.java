/*
 * Builds the home screen with two tabs: a live list of blocked calls and a form for reporting a
 * spam number. The blocked-call list comes from a HomeViewModel shared with the host activity and
 * redraws whenever the database changes. The form is filled from three sources: the app-wide call
 * detail (observed in both onCreateView and onResume), a contact picked through the system picker
 * (handled in onActivityResult), or the call-log import screen opened through HomeEventListener.
 * onAttach must run first, because it stores the host activity and both listener casts that the
 * click handlers later use.
 */
package com.fenberel.spamblocker.ui.home;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.fenberel.spamblocker.App;
import com.fenberel.spamblocker.R;
import com.fenberel.spamblocker.adapters.BlockedCallAdapter;
import com.fenberel.spamblocker.constants.RequestCode;
import com.fenberel.spamblocker.database.entity.BlackNumber;
import com.fenberel.spamblocker.database.entity.Spammer;
import com.fenberel.spamblocker.ui.blacklistdetails.BlackListDetailsActivity;

import java.util.Locale;

public class HomeFragment extends Fragment {
    private HomeViewModel homeViewModel;
    private HomeEventListener homeEventListener;
    private RoleServiceListener roleServiceListener;
    /**
     * Host activity stored in onAttach; the contacts permission check and permission request use
     * it.
     */
    private FragmentActivity myContext;
    private RecyclerView recyclerBlockView;
    private LinearLayout lockNotificationGreeting;
    private TextInputLayout name;
    private TextInputLayout number;

    /**
     * Opens BlackListDetailsActivity; a null blackNumber starts the screen without the EXTRA_CALL
     * extra.
     */
    public static void start(Activity activity, BlackNumber blackNumber) {
        Intent intent = new Intent(activity, BlackListDetailsActivity.class);
        if (blackNumber != null)
            intent.putExtra(EXTRA_CALL, blackNumber);
        activity.startActivity(intent);
    }

    public View onCreateView(@NonNull LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        // Scoped to the activity, so the model and its LiveData are shared with the host activity
        // and outlive this fragment's view.
        homeViewModel =
                new ViewModelProvider(requireActivity()).get(HomeViewModel.class);

        View root = inflater.inflate(R.layout.fragment_home, container, false);
        AdView adView = root.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        TabHost tabs = root.findViewById(R.id.tabHost);
        // A TabHost found by id must be set up before tabs are added, or addTab fails.
        tabs.setup();
        // Tab 1
        TabHost.TabSpec tab1 = tabs.newTabSpec("tag1");
        tab1.setContent(R.id.linearLayoutBlocked);
        tab1.setIndicator(getString(R.string.notifications));
        tabs.addTab(tab1);
        // Tab 2
        TabHost.TabSpec tab2 = tabs.newTabSpec("tag2");
        tab2.setContent(R.id.linearLayout);
        tab2.setIndicator(getString(R.string.complaint));
        tabs.addTab(tab2);
        tabs.setCurrentTab(0);
        // Tab Height
        final int height = 120;
        // LayoutParams heights are in raw pixels, so both tab indicators get exactly 120 px
        // whatever the screen density.
        tabs.getTabWidget().getChildAt(0).getLayoutParams().height = height;
        tabs.getTabWidget().getChildAt(1).getLayoutParams().height = height;

// Root Layout
        this.recyclerBlockView = root.findViewById(R.id.call_logs_blocked_list);
        this.lockNotificationGreeting = root.findViewById(R.id.lock_notification_empty_layout);
        final var adapter = new BlockedCallAdapter();
        var linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerBlockView.setLayoutManager(linearLayoutManager);
        recyclerBlockView.setAdapter(adapter);
        // Bound to the view lifecycle so the observer is dropped with the view; an empty list
        // shows the greeting, a non-empty one hides it but keeps its layout space.
        homeViewModel.getBlockedCallsData().observe(getViewLifecycleOwner(), items -> {
            if (items.size() > 0)
                this.lockNotificationGreeting.setVisibility(View.INVISIBLE);
            else
                this.lockNotificationGreeting.setVisibility(View.VISIBLE);
            adapter.setItems(items);
        });


        this.number = root.findViewById(R.id.add_spam_number);
        this.name = root.findViewById(R.id.add_spam_name);

// Set Static Data
        App.getInstance().getCallDetail().observe(getViewLifecycleOwner(), item -> {
            // A null detail is ignored, so clearing the shared value never wipes what the user has
            // typed.
            if (item != null) {
                number.getEditText().setText(item.Number);
                name.getEditText().setText(item.Name);
            }
        });

        FloatingActionButton importContacts = root.findViewById(R.id.add_contact_report_spam);
        importContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context,
                        com.google.android.material.R.style.Theme_Design_NoActionBar);
                alertDialog.setView(R.layout.view_permission_read_contact_access);
                // The "continue" action sits on the negative button; it opens the picker when
                // contacts access is already granted, otherwise it asks the host activity for the
                // permission under RequestCode.SELECT_CONTACT's sibling code READ_CONTACTS.
                alertDialog.setNegativeButton(context.getResources().getString(R.string.continue_install),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Read Contact Access
                                if (ContextCompat.checkSelfPermission(myContext,
                                        Manifest.permission.READ_CONTACTS)
                                        == PackageManager.PERMISSION_GRANTED) {
                                    Intent contactPickerIntent = new Intent(
                                            Intent.ACTION_PICK,
                                            ContactsContract.Contacts.CONTENT_URI);
                                    // Limiting the picker to phone rows makes the returned URI
                                    // carry both DISPLAY_NAME and NUMBER, which onActivityResult
                                    // reads.
                                    contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                                    startActivityForResult(contactPickerIntent, RequestCode.SELECT_CONTACT);
                                } else {
                                    // Request Read Contact Access
                                    ActivityCompat.requestPermissions(myContext,
                                            new String[] { Manifest.permission.READ_CONTACTS },
                                            RequestCode.READ_CONTACTS);
                                }
                            }
                        });
                // The "cancel" label sits on the positive button, and its empty handler only lets
                // the dialog close.
                alertDialog.setPositiveButton(
                        context.getResources().getString(R.string.cancel_title),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                alertDialog.show();
            }
        });
        FloatingActionButton importCallLogs = root.findViewById(R.id.add_call_logs_report_spam);
        importCallLogs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context,
                        com.google.android.material.R.style.Theme_Design_NoActionBar);
                alertDialog.setView(R.layout.view_permission_call_logs_access);
                alertDialog.setNegativeButton(context.getResources().getString(R.string.continue_install),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The host activity, cast in onAttach, opens the call-log import
                                // screen.
                                homeEventListener.openImportCallLogsActivity();
                            }
                        });
                alertDialog.setPositiveButton(context.getResources().getString(R.string.cancel_title),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                alertDialog.show();

            }
        });
        FloatingActionButton sendSpamReport = root.findViewById(R.id.send_report_spam);
        sendSpamReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in a fixed order and stop at the first failure: number present,
                // number parses, number valid, name present, number not already stored locally.
                if (number.getEditText().getText() == null || number.getEditText().getText().length() == 0) {
                    number.setError(getString(R.string.error_required));
                    return;
                }
                // Number validator
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                Phonenumber.PhoneNumber numberProto = null;
                try {
                    // Numbers without a leading "+" are read with the device locale's country as
                    // the default region, so the same digits can pass or fail depending on the
                    // locale.
                    numberProto = phoneUtil.parse(number.getEditText().getText(),
                            Locale.getDefault().getCountry());
                } catch (NumberParseException e) {
                    number.setError(getString(R.string.error_format));
                    return;
                }
                if (!phoneUtil.isValidNumber(numberProto)) {
                    number.setError(getString(R.string.error_format));
                    return;
                } else {
                    // The number error is cleared only once the number is valid, so an earlier
                    // format error stays visible until then.
                    number.setError(null);
                }
                if (name.getEditText().getText() == null || name.getEditText().getText().length() == 0) {
                    name.setError(getString(R.string.error_required));
                    return;
                }
                // A number already found by the local spammer DAO is rejected as a duplicate
                // before anything is sent.
                var spammer = App.getInstance().getSpammerDao()
                        .findByNumber(number.getEditText().getText().toString());
                if (spammer != null) {
                    number.setError(getString(R.string.error_duplicate));
                    return;
                }
                spammer = new Spammer();
                spammer.number = number.getEditText().getText().toString();
                spammer.name = name.getEditText().getText().toString();

                // The report uses the text as typed, not the parsed numberProto.
                App.getInstance().getSpammerRESTClient().reportSpammer(spammer);

                number.getEditText().setText(null);
                name.getEditText().setText(null);
                // Clearing the shared call detail stops the onResume observer from filling the old
                // values back into the form.
                App.getInstance().setCallDetail(null);
                Toast.makeText(getContext(), R.string.sent, Toast.LENGTH_LONG).show();
            }
        });

        number.setHelperText(getString(R.string.phone_number_format_instruction));
        return root;
    }

    @Override
    public void onResume() {
        // Removing this fragment's earlier observers first keeps repeated resumes from stacking
        // another observer each time; the number null check covers a resume before the view
        // exists.
        App.getInstance().getCallDetail().removeObservers(this);
        App.getInstance().getCallDetail().observe(this, item -> {
            if (number != null && item != null) {
                number.getEditText().setText(item.Number);
                name.getEditText().setText(item.Name);
            }
        });
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful contact pick is handled; the first row of the result fills the name,
        // then the number field.
        if (requestCode == RequestCode.SELECT_CONTACT && resultCode == Activity.RESULT_OK) {
            Uri contactData = data.getData();
            Cursor cursor = getActivity().managedQuery(contactData, null, null, null, null);
            if (cursor.moveToFirst()) {
                name.getEditText().setText(cursor
                        .getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
                String rawContactNumber = cursor
                        .getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Only whitespace is stripped, so other formatting stays; for example, "(650)
                // 555-1234" becomes "(650)555-1234".
                String number = PhoneNumberUtils.formatNumber(rawContactNumber).replaceAll("\\s+", "");
                this.number.getEditText().setText(number);
            }
        }
    }

    public interface HomeEventListener {
        void openImportCallLogsActivity();
    }

    public interface RoleServiceListener {
        void requestRole();
    }

    private static final String EXTRA_CALL = "HomeFragment.EXTRA_CALL";

    @Override
    public void onAttach(@NonNull Activity activity) {
        // Hooks Up Handlers for On Home Action
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);
        try {
            // The host must implement both listener interfaces, otherwise attaching fails with a
            // ClassCastException that names the activity.
            this.homeEventListener = (HomeEventListener) activity;
            this.roleServiceListener = (RoleServiceListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement HomeEventListener and RoleServiceListener");
        }
    }

}
