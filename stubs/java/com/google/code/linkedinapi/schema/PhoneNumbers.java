// Stand-in for linkedin-j's PhoneNumbers: a member's phone numbers.
package com.google.code.linkedinapi.schema;

import java.util.ArrayList;
import java.util.List;

public class PhoneNumbers {

	private final List<PhoneNumber> phoneNumberList = new ArrayList<PhoneNumber>();

	public List<PhoneNumber> getPhoneNumberList() {
		return phoneNumberList;
	}
}
