// Stand-in for linkedin-j's ProfileField: the profile fields the app asks for.
package com.google.code.linkedinapi.client.enumeration;

public enum ProfileField {
	FIRST_NAME, LAST_NAME, POSITIONS, PHONE_NUMBERS, EMAIL_ADDRESS, MAIN_ADDRESS,
	POSITIONS_TITLE, POSITIONS_COMPANY, TWITTER_ACCOUNTS, SUMMARY, PICTURE_URL
}
