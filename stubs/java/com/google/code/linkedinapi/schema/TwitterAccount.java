// Stand-in for linkedin-j's TwitterAccount.
package com.google.code.linkedinapi.schema;

import org.json.JSONObject;

public class TwitterAccount {

	private final String providerAccountName;

	TwitterAccount(JSONObject json) {
		providerAccountName = json.optString("providerAccountName", null);
	}

	public String getProviderAccountName() {
		return providerAccountName;
	}
}
