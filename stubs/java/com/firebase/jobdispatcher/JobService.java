// Stand-in for Firebase JobDispatcher's JobService: a Service that runs scheduled jobs.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public abstract boolean onStartJob(JobParameters job);

	public abstract boolean onStopJob(JobParameters job);
}
