/*
 * Job that does no work: it reports itself finished as soon as it starts and asks not to be
 * rescheduled when stopped.
 */
package com.solnovik.confpal.c.firebase;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

/**
 * Job scheduled by MyFirebaseMessagingService.scheduleJob(). It has no long-running work.
 */
public class MyJobService extends JobService {

	@Override
	public boolean onStartJob(JobParameters jobParameters) {
		return false;
	}

	@Override
	public boolean onStopJob(JobParameters jobParameters) {
		return false;
	}
}
