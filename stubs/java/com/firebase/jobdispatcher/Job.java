// Stand-in for Firebase JobDispatcher's Job: a tagged job for a JobService.
package com.firebase.jobdispatcher;

public class Job {

	Job() {
	}

	public static class Builder {

		/**
		 * Service and tag are dropped, though the library's Job keeps both.
		 */
		public Builder setService(Class<? extends JobService> service) {
			return this;
		}

		public Builder setTag(String tag) {
			return this;
		}

		public Job build() {
			return new Job();
		}
	}
}
