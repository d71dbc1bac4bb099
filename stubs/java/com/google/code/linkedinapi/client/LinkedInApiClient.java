// Stand-in for linkedin-j's LinkedInApiClient: reads the signed-in member's profile, the JSON file named by the system property "linkedin.profile".
package com.google.code.linkedinapi.client;

import com.google.code.linkedinapi.client.enumeration.ProfileField;
import com.google.code.linkedinapi.schema.Person;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;

public class LinkedInApiClient {

	LinkedInApiClient() {
	}

	/**
	 * profileFields is ignored, so every field in the file comes back, while the library fetches
	 * only those asked for.
	 */
	public Person getProfileForCurrentUser(Set<ProfileField> profileFields) {
		String path = System.getProperty("linkedin.profile");
		if (path == null)
			throw new IllegalStateException("no LinkedIn member signed in (linkedin.profile not set)");
		try {
			return new Person(new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException("cannot read LinkedIn profile " + path, e);
		}
	}
}
