// Stand-in for linkedin-j's Company.
package com.google.code.linkedinapi.schema;

public class Company {

	private final String name;

	Company(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
