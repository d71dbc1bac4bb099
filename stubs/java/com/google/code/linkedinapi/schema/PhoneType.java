// Stand-in for linkedin-j's PhoneType.
package com.google.code.linkedinapi.schema;

public enum PhoneType {
	HOME, WORK, MOBILE
}
