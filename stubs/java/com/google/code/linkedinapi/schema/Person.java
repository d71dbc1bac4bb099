// Stand-in for linkedin-j's Person: a member profile, read from JSON keyed like its getters (lists as arrays).
package com.google.code.linkedinapi.schema;

import org.json.JSONArray;
import org.json.JSONObject;

public class Person {

	private final String emailAddress, mainAddress, summary, pictureUrl;
	/**
	 * Unlike the library's, which gives null for fields not fetched, these lists start empty and
	 * are never null; missing string keys give null.
	 */
	private final PhoneNumbers phoneNumbers = new PhoneNumbers();
	private final Positions positions = new Positions();
	private final TwitterAccounts twitterAccounts = new TwitterAccounts();

	public Person(JSONObject json) {
		emailAddress = json.optString("emailAddress", null);
		mainAddress = json.optString("mainAddress", null);
		summary = json.optString("summary", null);
		pictureUrl = json.optString("pictureUrl", null);
		JSONArray a = json.optJSONArray("phoneNumbers");
		for (int i = 0; a != null && i < a.length(); i++)
			phoneNumbers.getPhoneNumberList().add(new PhoneNumber(a.optJSONObject(i)));
		a = json.optJSONArray("positions");
		for (int i = 0; a != null && i < a.length(); i++)
			positions.getPositionList().add(new Position(a.optJSONObject(i)));
		a = json.optJSONArray("twitterAccounts");
		for (int i = 0; a != null && i < a.length(); i++)
			twitterAccounts.getTwitterAccountList().add(new TwitterAccount(a.optJSONObject(i)));
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public String getMainAddress() {
		return mainAddress;
	}

	public String getSummary() {
		return summary;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public PhoneNumbers getPhoneNumbers() {
		return phoneNumbers;
	}

	public Positions getPositions() {
		return positions;
	}

	public TwitterAccounts getTwitterAccounts() {
		return twitterAccounts;
	}
}
