/*
 * Main screen that hosts bottom navigation across the spam, black list and settings destinations
 * and handles the activity-level work its fragments delegate through listener interfaces. On
 * create it starts the ads SDK and asks the REST client to synchronize the database. On the first
 * run recorded in default shared preferences, it also schedules a persisted daily job. Each resume
 * checks the call screening role and shows or hides a banner whose button requests it. Granted
 * contacts permission opens a contact picker whose result goes to the hosted fragments, and
 * granted call log permission opens the call log selection screen.
 */
package com.fenberel.spamblocker;

import android.Manifest;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.fenberel.spamblocker.constants.RequestCode;
import com.fenberel.spamblocker.job.SpammerJobService;
import com.fenberel.spamblocker.ui.blacklistdetails.BlackListDetailsActivity;
import com.fenberel.spamblocker.ui.home.HomeFragment;
import com.fenberel.spamblocker.ui.mylist.MyListFragment;
import com.fenberel.spamblocker.ui.selectcalllog.SelectCallLogActivity;
import com.fenberel.spamblocker.ui.whitelistdetails.WhiteListDetailsActivity;

import java.util.Arrays;

/**
 * RoleManager and ROLE_CALL_SCREENING exist only from API 29, so the whole activity is limited to
 * that level.
 */
@RequiresApi(api = Build.VERSION_CODES.Q)
public class MainActivity extends AppCompatActivity
    implements MyListFragment.BlackListEventListener,
        MyListFragment.WhiteListEventListener,
        HomeFragment.HomeEventListener,
        HomeFragment.RoleServiceListener {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    // Initialize the Google Mobile Ads SDK.
    MobileAds.initialize(this, initializationStatus -> {});

    // Runs on every creation of this activity, including recreation after a configuration change,
    // not only on first launch.
    App.getInstance().getSpammerRESTClient().synchronizationDatabase();

    final BottomNavigationView navView = findViewById(R.id.nav_view);
    // These three IDs are top-level destinations, so the action bar shows no up arrow on any of
    // them.
    final AppBarConfiguration appBarConfiguration =
        new AppBarConfiguration.Builder(
                R.id.navigation_spam, R.id.navigation_black_list, R.id.navigation_settings)
            .build();

    final NavController navController =
        Navigation.findNavController(this, R.id.nav_host_fragment);
    NavigationUI.setupActionBarWithNavController(
        MainActivity.this, navController, appBarConfiguration);
    NavigationUI.setupWithNavController(navView, navController);

    scheduleJob();
  }

  @Override
  protected void onPostResume() {
    super.onPostResume();
    getDelegate().onPostResume();
    RoleManager roleManager = (RoleManager) getSystemService(ROLE_SERVICE);
    // Rechecked on every resume because the role can be granted or revoked in system settings
    // while the app is in the background.
    boolean isRoleHeld = roleManager.isRoleHeld(RoleManager.ROLE_CALL_SCREENING);

    LinearLayout layout = findViewById(R.id.protection_disabled);

    if (isRoleHeld) {
      layout.setVisibility(View.GONE);
    } else {
      layout.setVisibility(View.VISIBLE);

      MaterialButton button = findViewById(R.id.turn_on_protection);
      button.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              requestRole();
            }
          });
    }
  }

  private void scheduleJob() {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    // The flag defaults to false when absent, so a fresh install or cleared app data schedules the
    // job once.
    boolean firstRunCompleted = sharedPreferences.getBoolean("firstRunComplete", false);

    if (!firstRunCompleted) {
      scheduleJobFirebaseToRoomDataUpdate();
      SharedPreferences.Editor e = sharedPreferences.edit();
      e.putBoolean("firstRunComplete", true);
      // commit writes synchronously, so the flag is stored before onCreate continues.
      e.commit();
    }
  }

  private void scheduleJobFirebaseToRoomDataUpdate() {
    JobScheduler jobScheduler =
        (JobScheduler) getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);

    ComponentName componentName = new ComponentName(this, SpammerJobService.class);
    // Job ID 1 identifies this job; scheduling again with the same ID replaces the pending one.
    JobInfo.Builder builder = new JobInfo.Builder(1, componentName);

    // 1000 * 60 * 60 * 24 = 86,400,000 ms, which fits in int arithmetic before widening to long.
    long sync24h = 1000 * 60 * 60 * 24; // Every 24 hours
    builder.setPeriodic(sync24h);

    // Keeps the job across device reboots; the platform requires the RECEIVE_BOOT_COMPLETED
    // permission for this.
    builder.setPersisted(true);

    jobScheduler.schedule(builder.build());
  }

  @RequiresApi(api = Build.VERSION_CODES.Q)
  @Override
  public void requestRole() {
    RoleManager roleManager = (RoleManager) getSystemService(ROLE_SERVICE);
    Intent intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_CALL_SCREENING);
    // The user's choice comes back in onActivityResult under RequestCode.CALL_SCREENING.
    startActivityForResult(intent, RequestCode.CALL_SCREENING);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == RequestCode.CALL_SCREENING) {
      LinearLayout layout = findViewById(R.id.protection_disabled);
      // Updates the banner at once from the dialog result instead of waiting for the role check in
      // onPostResume.
      if (resultCode == RESULT_OK) {
        layout.setVisibility(View.GONE);
      } else {
        layout.setVisibility(View.VISIBLE);
      }
    }
    // The picker was started from the activity, so its result arrives here and must be handed by
    // hand to each fragment in the nav host's child fragment manager.
    if (requestCode == RequestCode.SELECT_CONTACT) {
      // The picker opened by onRequestPermissionsResult answers here; the home form takes it.
      getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager()
          .getFragments().forEach(fragment -> fragment.onActivityResult(requestCode, resultCode, data));
    }
  }

  @Override
  public void openBlackListDetailsActivity() {
    BlackListDetailsActivity.start(this, null);
  }

  @Override
  public void openWhiteListDetailsActivity() {
    WhiteListDetailsActivity.start(this, null);
  }

  @Override
  public void openImportCallLogsActivity() {
    int hasReadCallLogsPermission =
            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG);

    // Without the permission, the request dialog is shown, and onRequestPermissionsResult opens
    // the screen once the permission is granted.
    if (hasReadCallLogsPermission == PackageManager.PERMISSION_GRANTED) {
      SelectCallLogActivity.start(this);
    } else {
      String[] permissions = new String[] {Manifest.permission.READ_CALL_LOG};
      ActivityCompat.requestPermissions(this, permissions, RequestCode.READ_CALL_LOG);
    }
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // An empty grantResults array, as when the dialog is dismissed, fails this check.
    if (requestCode == RequestCode.READ_CONTACTS
        && grantResults.length > 0
        && !Arrays.stream(grantResults)
            .anyMatch((permission) -> permission == PackageManager.PERMISSION_DENIED)) {
      // ACTION_PICK on the contacts URI, narrowed to phone entries, lets the user pick one phone
      // row; the result returns under RequestCode.SELECT_CONTACT.
      Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
      intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
      startActivityForResult(intent, RequestCode.SELECT_CONTACT);
    }

    // Same all-granted check as above; here it leads to the call log selection screen that
    // openImportCallLogsActivity opens directly when the permission is already held.
    if (requestCode == RequestCode.READ_CALL_LOG
        && grantResults.length > 0
        && !Arrays.stream(grantResults)
            .anyMatch((permission) -> permission == PackageManager.PERMISSION_DENIED)) {
      SelectCallLogActivity.start(this);
    }
  }
}
