/*
 * Last onboarding step: its button asks the system for the call-screening role, and a RESULT_OK
 * answer leads to onFinish. onFinish reads the device's ANDROID_ID, sets up device info with it,
 * starts a database sync through the REST client, opens MainActivity and closes this screen. The
 * permission callback chains the contacts and call-log permissions so that onFinish runs once both
 * are held. A refused role or a denied permission leaves the user here to try again.
 */
package com.fenberel.spamblocker.ui.initialization;

import android.Manifest;
import android.app.Activity;
import android.app.role.RoleManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fenberel.spamblocker.App;
import com.fenberel.spamblocker.MainActivity;
import com.fenberel.spamblocker.R;
import com.fenberel.spamblocker.constants.RequestCode;
import com.fenberel.spamblocker.services.DeviceService;

import java.util.Arrays;

public class permissionAccessActivity extends AppCompatActivity {
    private final DeviceService _deviceService = new DeviceService();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_access);
        this.getSupportActionBar().hide();
        Button agree = findViewById(R.id.accept_license);
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                permissionAccessActivity.this.requestRole();
            }
        });
    }

    /**
     * The system shows its own role dialog, and its answer comes back in onActivityResult under
     * RequestCode.CALL_SCREENING.
     */
    public void requestRole() {
        // Request Call Screening Role
        RoleManager roleManager = (RoleManager) getSystemService(ROLE_SERVICE);
        Intent intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_CALL_SCREENING);
        startActivityForResult(intent, RequestCode.CALL_SCREENING);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // READ Contact Permission
        if (requestCode == RequestCode.READ_CONTACTS
                && !(Arrays.stream(grantResults).anyMatch(g -> g == PackageManager.PERMISSION_DENIED))) {
            // After a contacts grant, finishes if the call log is already readable, otherwise asks
            // for it next.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
                onFinish();
            } else {
                // Request Call Log Permission
                ActivityCompat.requestPermissions(this,
                        new String[] { Manifest.permission.READ_CALL_LOG },
                        RequestCode.READ_CALL_LOG);
            }
        }

        // READ LOG Permission
        if (requestCode == RequestCode.READ_CALL_LOG
                && !(Arrays.stream(grantResults).anyMatch(g -> g == PackageManager.PERMISSION_DENIED))) {
            // After a grant under the call-log code, finishes if contacts are also readable,
            // otherwise asks for them.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                onFinish();
            } else {
                // Request Read Contacts Permission
                ActivityCompat.requestPermissions(this,
                        new String[] { Manifest.permission.READ_CONTACTS },
                        RequestCode.READ_CALL_LOG);
            }
        }
    }

    // Call Screening Role result
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, including a refused role, leaves the screen open so the button can be
        // pressed again.
        if (requestCode == RequestCode.CALL_SCREENING && resultCode == Activity.RESULT_OK) {
            onFinish();
        }
    }

    private void onFinish() {
        // Settings.Secure.ANDROID_ID is a per-device ID string that is passed to the device
        // service as it is.
        String android_id = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        this._deviceService.InitDeviceInfo(android_id);
        App.getInstance().getSpammerRESTClient().synchronizationDatabase();
        // Finishing after starting MainActivity takes this screen off the back stack, so back does
        // not return to onboarding.
        Intent intent = new Intent(permissionAccessActivity.this, MainActivity.class);
        startActivity(intent);
        this.finish();
    }
}
