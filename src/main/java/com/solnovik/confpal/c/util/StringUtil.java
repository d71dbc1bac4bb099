package com.solnovik.confpal.c.util;

import android.graphics.Color;
import android.text.Spanned;
import android.util.Patterns;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public final class StringUtil {
	private static final Pattern HTML_TAG = Pattern.compile("</?[a-zA-Z][^>]*>");
	// Order of the lines of getFullAddress, read back by getDividedAddress
	private static final String[] ADDRESS_KEYS = {"addrStreet1", "addrStreet2", "addrCity", "addrState", "addrZip", "addrCountry"};

	private StringUtil() {
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/** Trimmed text, "" for null or the JSON null string "null". */
	public static String myTrim(String s) {
		if (s == null || "null".equals(s)) {
			return "";
		}
		return s.trim();
	}

	public static String getTextStringTrim(EditText et) {
		return et.getText().toString().trim();
	}

	public static Spanned getSpanned(EditText et) {
		return et.getText();
	}

	public static boolean isAUrl(String s) {
		if (s == null) {
			return false;
		}
		String l = s.trim().toLowerCase();
		return l.startsWith("http://") || l.startsWith("https://");
	}

	public static boolean isHtml(String s) {
		return s != null && HTML_TAG.matcher(s).find();
	}

	public static boolean isValidEmail(String s) {
		return s != null && Patterns.EMAIL_ADDRESS.matcher(s).matches();
	}

	/** Lower-case hex MD5 of the UTF-8 bytes; null for null. */
	public static String md5Str(String s) {
		if (s == null) {
			return null;
		}
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/** URL-encodes a file name for a query value, a space as %20. */
	public static String encodeUTF8ForPath(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	public static int parseInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** Key of a time period, from HHMM start and end times. */
	public static int getTimeKey(int start, int end) {
		return start * 10000 + end;
	}

	/** "#RRGGBB", "RRGGBB" or "#AARRGGBB"; transparent when empty or bad. */
	public static int convertToAndroidColor(String color) {
		try {
			String c = color.trim();
			return Color.parseColor(c.startsWith("#") ? c : "#" + c);
		} catch (Exception e) {
			return Color.TRANSPARENT;
		}
	}

	public static String getNameWithoutExt(String name) {
		int p = name.lastIndexOf('.');
		return p > 0 ? name.substring(0, p) : name;
	}

	/** The six parts one per line, trailing empty lines left out. */
	public static String getFullAddress(String street1, String street2, String city, String state, String zip, String country) {
		String[] parts = {street1, street2, city, state, zip, country};
		StringBuilder sb = new StringBuilder();
		int last = -1;
		for (int i = 0; i < parts.length; i++) {
			if (isNotEmpty(myTrim(parts[i]))) {
				last = i;
			}
		}
		for (int i = 0; i <= last; i++) {
			if (i > 0) {
				sb.append('\n');
			}
			sb.append(myTrim(parts[i]));
		}
		return sb.toString();
	}

	/** Splits a getFullAddress text back into addrStreet1 ... addrCountry. */
	public static Map<String, String> getDividedAddress(String address) {
		String[] lines = address == null ? new String[0] : address.split("\n", -1);
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < ADDRESS_KEYS.length; i++) {
			map.put(ADDRESS_KEYS[i], i < lines.length ? lines[i].trim() : "");
		}
		return map;
	}

	/** "City, State, Country" of the non-empty parts. */
	public static String getHalfFullAddress(String city, String state, String country) {
		StringBuilder sb = new StringBuilder();
		for (String s : new String[] {city, state, country}) {
			if (isNotEmpty(myTrim(s))) {
				sb.append(sb.length() > 0 ? ", " : "").append(myTrim(s));
			}
		}
		return sb.toString();
	}
}
