// Stand-in for linkedin-j's PhoneNumber: a number and its type ("home", "work" or "mobile").
package com.google.code.linkedinapi.schema;

import org.json.JSONObject;

public class PhoneNumber {

	private final String phoneNumber;
	private final PhoneType phoneType;

	PhoneNumber(JSONObject json) {
		phoneNumber = json.optString("phoneNumber", null);
		String type = json.optString("phoneType", null);
		phoneType = type == null ? null : PhoneType.valueOf(type.toUpperCase());
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public PhoneType getPhoneType() {
		return phoneType;
	}
}
