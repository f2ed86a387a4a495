/*
 * Shows the device's call log as a list and hands the tapped entry back to whichever screen opened
 * this one. The caller's class name travels in the intent. On a tap it is compared with three
 * known screens, and the entry is stored on the App singleton in the form that screen expects, as
 * a CallDetail, BlackNumber or WhiteNumber. This screen then finishes, and the caller reads the
 * shared value when it comes back. No activity result is returned.
 */
package com.fenberel.spamblocker.ui.selectcalllog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.fenberel.spamblocker.App;
import com.fenberel.spamblocker.MainActivity;
import com.fenberel.spamblocker.R;
import com.fenberel.spamblocker.adapters.CallLogsAdapter;
import com.fenberel.spamblocker.database.entity.BlackNumber;
import com.fenberel.spamblocker.database.entity.WhiteNumber;
import com.fenberel.spamblocker.dtos.CallDetail;
import com.fenberel.spamblocker.ui.blacklistdetails.BlackListDetailsActivity;
import com.fenberel.spamblocker.ui.whitelistdetails.WhiteListDetailsActivity;

public class SelectCallLogActivity extends AppCompatActivity {
    private ListView callLogsList;
    private static final String EXTRA_CALLER = "SelectCallLogActivity.EXTRA_CALLER";
    private SelectCallLogsViewModel selectCallLogsViewModel;

    /**
     * The caller's class goes with the intent, so the click handler can decide where the pick
     * goes, also when the system restores this screen in a new process.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, SelectCallLogActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of this screen and clears the
        // activities above it, so there is never more than one picker in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_CALLER, activity.getClass().getName());
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The call list is loaded when the view model is built, and the model survives rotation,
        // so the log is not read again.
        selectCallLogsViewModel = new ViewModelProvider(this).get(SelectCallLogsViewModel.class);
        setContentView(R.layout.activity_select_call_log);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setTitle(getString(R.string.call_selection));

        // LiveData delivers only once the activity is started, after onCreate has assigned
        // callLogsList below.
        selectCallLogsViewModel.getCallsData().observe(SelectCallLogActivity.this, list -> {
            // A new adapter is built on each emission, with the full list.
            CallLogsAdapter adapter = new CallLogsAdapter(SelectCallLogActivity.this, R.layout.fragment_item_call_logs,list);
            callLogsList.setAdapter(adapter);
        });

        callLogsList = findViewById(R.id.call_logs_list);
        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The item comes from the adapter set by the observer, so the cast depends on that
                // adapter holding CallDetail objects.
                CallDetail callDetail = (CallDetail) parent.getItemAtPosition(position);
                // The caller is read at click time from the intent that started this screen. If it
                // matches none of the three classes, nothing is stored and the screen stays open.
                String callerActivityName = getIntent().getStringExtra(EXTRA_CALLER);

                if(MainActivity.class.getName().equals(callerActivityName)){
                    // The main screen receives the raw CallDetail. The two detail screens receive
                    // a new entity that holds only the number and the name.
                    App.getInstance().setCallDetail(callDetail);

                    finish();
                }
                else if(BlackListDetailsActivity.class.getName().equals(callerActivityName)){
                    BlackNumber blackNumber = new BlackNumber();
                    blackNumber.number = callDetail.Number;
                    blackNumber.name = callDetail.Name;

                    App.getInstance().setBlackNumber(blackNumber);

                    finish();
                }
                else if(WhiteListDetailsActivity.class.getName().equals(callerActivityName)){
                    WhiteNumber whiteNumber = new WhiteNumber();
                    whiteNumber.number = callDetail.Number;
                    whiteNumber.name = callDetail.Name;

                    App.getInstance().setWhiteNumber(whiteNumber);

                    finish();
                }
            }
        };

        callLogsList.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
           // Up finishes the screen without storing a pick, so the caller's shared value is left
           // as it was.
           finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
