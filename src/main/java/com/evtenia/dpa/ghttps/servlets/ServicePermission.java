/*
 * Defines service permissions as single-bit flags in an int, from 0x01 to 0x200, and converts
 * between such a mask and the decimal strings a JSF selection list uses. decode and encode turn a
 * mask into its set flag values and back. The two list builders label each flag from a resource
 * bundle, and the is methods and hasPermission test bits of a stored mask. Every loop walks the
 * powers of two below 2 to the MAX_BITS, so MAX_BITS has to grow with any new flag.
 */
package com.evtenia.dpa.ghttps.servlets;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.faces.model.SelectItem;

public class ServicePermission
{
	//	Permission values.
	public static final int GHTTPS = 0x01;
	public static final int GFTP = 0x02;
	public static final int GFTPS = 0x04;
	public static final int GSFTP = 0x08;
	public static final int AS2 = 0x10;
	public static final int GOFAST = 0x20;
	public static final int AGENT = 0x40;
	public static final int ADMIN = 0x80;
	public static final int AS4 = 0x100;
	public static final int PESIT = 0x200;
	/**
	 * Count of flag bits the loops visit: 1, 2, 4 and so on up to 512, matching the ten flags
	 * above.
	 */
	public static final int MAX_BITS = 10;

	public static List<String> decode(int permissions)
	{
		List<String> result = new ArrayList(MAX_BITS);
		// Walks i = 1, 2, 4 ... 512, so mask bits above 512 are never reported; 0x11 (17) yields
		// "1" and "16", in ascending order.
		for(int i = 1; i < (Math.pow(2, MAX_BITS)); i = i * 2)
		{
			int and = permissions & i;
			if(and >= 1)
			{
				result.add(String.valueOf(i));
			}
		}
		return result;
	}

	public static int encode(List<String> permissions)
	{
		if(permissions == null || permissions.isEmpty()) return 0;

		int result = 0;
		for(String p:permissions)
		{
			// Sums instead of ORing, so the result equals the mask only when each string is a
			// distinct flag value; "16" given twice adds 32, the GOFAST bit. A non-numeric string
			// makes parseInt throw NumberFormatException.
			result = result + Integer.parseInt(p);
		}
		return result;
	}

	public static List<SelectItem> getAllPermissions(Locale locale) {
		List<SelectItem> result = new ArrayList(MAX_BITS);
		ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.dpa.gdx.ServicePermission",
				locale);
		// Needs a key label.permission.N for each of the ten values N; getString throws
		// MissingResourceException for a missing key.
		for(int i = 1; i < (Math.pow(2, MAX_BITS)); i = i * 2)
		{
			String label = bundle.getString("label.permission." + i);
			result.add(new SelectItem(String.valueOf(i),label));
		}
		return result;
	}

	public static List<SelectItem> getWebClientPermissions(Locale locale) {
		List<SelectItem> result = new ArrayList(MAX_BITS);
		ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.dpa.gdx.ServicePermission",
				locale);
		for (int i = 1; i < (Math.pow(2, MAX_BITS)); i = i * 2) {
			// Leaves out AGENT (64) and ADMIN (128), giving eight choices.
			if (i == ServicePermission.AGENT || i == ServicePermission.ADMIN) continue;
			String label = bundle.getString("label.permission." + i);
			result.add(new SelectItem(String.valueOf(i), label));
		}
		return result;
	}

	public static boolean isHttps(int permissions) {
		return (permissions & GHTTPS) > 0;
	}

	public static boolean isAs2(int permissions) {
		return (permissions & AS2) > 0;
	}

	public static boolean isFtp(int permissions) {
		return (permissions & GFTP) > 0;
	}

	public static boolean isFtps(int permissions) {
		return (permissions & GFTPS) > 0;
	}

	public static boolean isSftp(int permissions) {
		return (permissions & GSFTP) > 0;
	}

	public static boolean isGoFast(int permissions) {
		return (permissions & GOFAST) > 0;
	}

	public static boolean isAgent(int permissions) {
		return (permissions & AGENT) > 0;
	}

	public static boolean isAdmin(int permissions) {
		return (permissions & ADMIN) > 0;
	}

	public static boolean isAs4(int permissions) {
		return (permissions & AS4) > 0;
	}

	public static boolean isPesit(int permissions) {
		return (permissions & PESIT) > 0;
	}

	public static boolean hasPermission(int configuredValue, int compareValue) {
		// True when any bit is shared, so a multi-flag compareValue passes on one match: 0x03
		// against 0x06 is true through 0x02.
		return (configuredValue & compareValue) > 0;
	}
}
