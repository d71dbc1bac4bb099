// Stand-in for Firebase's FirebaseInstanceId: hands out this device's push token.
package com.google.firebase.iid;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {

	private static final FirebaseInstanceId instance = new FirebaseInstanceId();
	private String token;

	public static FirebaseInstanceId getInstance() {
		return instance;
	}

	/**
	 * Made locally at random and kept until deleteInstanceId; the library's token comes from
	 * Firebase.
	 */
	public synchronized String getToken() {
		if (token == null)
			token = UUID.randomUUID().toString().replace("-", "");
		return token;
	}

	public synchronized void deleteInstanceId() throws IOException {
		token = null;
	}
}
