/*
 * Tests MainActivity's protection banner, which asks for the call-screening role and stays until a
 * request succeeds or the role is already held. Also tests that the daily SpammerJobService job is
 * scheduled on the first start only.
 */
package com.fenberel.spamblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.role.RoleManager;
import android.content.Intent;
import android.view.View;

import com.fenberel.spamblocker.job.SpammerJobService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The main screen: the protection banner and the daily synchronisation job. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs before each test, so every MainActivity built here sees the server as down.
     */
    @Before
    public void pointAtThisMachine() {
        TestSupport.serverDown();
    }

    @Test
    public void bannerAsksForTheRoleUntilItIsHeld() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A positive height shows that the list was laid out.
        assertTrue(main.findViewById(R.id.call_logs_blocked_list).getHeight() > 0);
        View banner = main.findViewById(R.id.protection_disabled);
        assertEquals(View.VISIBLE, banner.getVisibility());
        main.findViewById(R.id.turn_on_protection).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(RoleManager.ACTION_REQUEST_ROLE, request.getAction());
        // A cancelled request leaves the banner up; only RESULT_OK hides it.
        shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, banner.getVisibility());
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals(View.GONE, banner.getVisibility());

        // A new activity on a device that already holds the role hides the banner without asking.
        shadowOf(main.getSystemService(RoleManager.class)).addHeldRole(RoleManager.ROLE_CALL_SCREENING);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.protection_disabled).getVisibility());
    }

    @Test
    public void dailySyncIsScheduledOnTheFirstRunOnly() {
        JobScheduler jobs = App.getInstance().getSystemService(JobScheduler.class);
        Robolectric.buildActivity(MainActivity.class).setup();
        JobInfo job = jobs.getAllPendingJobs().get(0);
        assertEquals(SpammerJobService.class.getName(), job.getService().getClassName());
        // 24 × 60 × 60 × 1000 ms, one run a day.
        assertEquals(24 * 60 * 60 * 1000L, job.getIntervalMillis());
        // Cleared, so any pending job after the second start would have to be newly scheduled.
        jobs.cancelAll();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(0, jobs.getAllPendingJobs().size());
    }
}
