package com.fenberel.spamblocker.job;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.fenberel.spamblocker.App;

/** The daily job that MainActivity schedules: synchronises the spammer list with the server. */
public class SpammerJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        App.getInstance().getSpammerRESTClient().synchronizationDatabase();
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
