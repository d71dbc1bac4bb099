// Stand-in for Firebase JobDispatcher's FirebaseJobDispatcher: builds jobs and hands them to the driver.
package com.firebase.jobdispatcher;

public class FirebaseJobDispatcher {

	public static final int SCHEDULE_RESULT_SUCCESS = 0;

	private final GooglePlayDriver driver;

	public FirebaseJobDispatcher(GooglePlayDriver driver) {
		this.driver = driver;
	}

	public Job.Builder newJobBuilder() {
		return new Job.Builder();
	}

	/**
	 * Only records the job and always succeeds; the library's dispatcher has the driver schedule
	 * it.
	 */
	public int schedule(Job job) {
		synchronized (driver.jobs) {
			driver.jobs.add(job);
		}
		return SCHEDULE_RESULT_SUCCESS;
	}
}
