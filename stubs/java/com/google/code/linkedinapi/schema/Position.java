// Stand-in for linkedin-j's Position: a title at a company.
package com.google.code.linkedinapi.schema;

import org.json.JSONObject;

public class Position {

	private final String title;
	private final Company company;

	Position(JSONObject json) {
		title = json.optString("title", null);
		JSONObject c = json.optJSONObject("company");
		company = c == null ? null : new Company(c.optString("name", null));
	}

	public String getTitle() {
		return title;
	}

	public Company getCompany() {
		return company;
	}
}
