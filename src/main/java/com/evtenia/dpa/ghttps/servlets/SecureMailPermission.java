package com.evtenia.dpa.ghttps.servlets;

import java.util.ArrayList;
import java.util.List;

import javax.faces.model.SelectItem;

/**
 * Securemail permissions with utility methods to help decode permissions for input. The permissions are backed by a decimal value where a power of 2 would
 * indicate a specific permission. For example: 1, 2, 4, 8, 16 etc... represents the permission value and can be added to represent the value of the full permission.
 * Encoding is used to encode a decimal value representing a permission and the decode method is used to decode a decimal value to represent permissions. 
 */
public class SecureMailPermission
{
	/**
	 *SEND_FILES permission allowing web user to send packages.
	 */
	public static final int SEND_FILES = 0x01;
	/**
	 * The maximum limit of the permission which should equal the sum of all the valid permissions values.
	 */
	public static final int MAX_BITS = 0x01;
	/**
	 * decode the decimal value to represent the individual permissions. Permission value's are 
	 * à la carte as in they are derived by a power of 2, adding up all the individual permissions of power of 2.
	 * @param permissions the encoded permission value
	 * @return List of permission values (decimal values) for specific enumerations.
	 */
	public static List<String> decode(int permissions) {
        List<String> values = new ArrayList<String>(8);
        // Visits each power of two up to MAX_BITS; with MAX_BITS of 1 only bit 1 is tested, so
        // decode(3) returns ["1"] and higher bits are ignored.
        for (int power = 1; power < MAX_BITS + 1; power = power * 2)
        {
            if((permissions & power) >= 1) {
            	values.add(String.valueOf(power));
            }
        }
        return values;
    }
	/**
	 * encode the passed in Package Permission values into a single decimal value that can be used to decode for validating the permissions for a web user.
	 * @param permissions Package Permission
	 * @return the sum of all the permission values as a decimal value
	 */
	public static int encode(List<String> permissions) {
		int permissionValue = 0;
		if (permissions != null && !permissions.isEmpty()) {
			for (String permission: permissions) {
				// Values are summed rather than OR-ed, so ["1","1"] encodes to 2. A non-numeric
				// entry throws NumberFormatException, and a null or empty list gives 0.
				permissionValue+=Integer.parseInt(permission);
			}
		} 
		return permissionValue;
	}
	
	/**
	 * One select item per permission bit, valued by its power of two as a string and with an empty
	 * label.
	 */
	public static List<SelectItem> getAllPermissions() {
		List<SelectItem> permissions = new ArrayList<SelectItem>(1);
	    for (int power = 1; power < MAX_BITS + 1; power = power * 2) {
	    	permissions.add(new SelectItem(String.valueOf(power), ""));
	    }
	    return permissions;
	}
}
