/*
 * Permission bit flags, each a distinct power of two from 1 to 128, with helpers to turn a
 * combined mask into string values and back and to test a mask.
 */
package com.evtenia.ga.core.resource;

import java.util.ArrayList;
import java.util.List;

public class ResourcePermissions {

	public static final int EDIT = 1;
	public static final int DELETE = 2;
	public static final int EXPORT = 4;
	public static final int PROMOTE = 8;
	public static final int TEST = 16;
	public static final int VIEW = 32;
	public static final int USE = 64;
	public static final int MANAGE_PERMISSIONS = 128;
	public static final int MAX_BITS = 8;
	
	public static String[] decode(int permission){
		
		List<String> permissions = new ArrayList<String>(MAX_BITS);

		// n runs 1, 2, 4 up to 128; e.g. decode(5) gives {"1","4"}, and bits above 128 are
		// ignored.
		for (int n = EDIT; n < 256; n*=2){
			
			if((permission & n)>=1)
				permissions.add(String.valueOf(n));
		}
			
		return permissions.toArray(new String[0]);
	}
	
	public static int encode(String[] permission){
		
		if(permission == null || permission.length == 0)
			return 0;
		
		int ret = 0;
		// Values are summed, so encode(decode(x)) == x for x in 0..255; a repeated entry counts
		// each time it appears, and a non-numeric one throws NumberFormatException.
		for (String str : permission)
			ret += Integer.parseInt(str);
			
		return ret;
	}
	
	public static String[] getAllPermissions() {
		
		String[] ret = new String[MAX_BITS];
		ret[0] = Integer.toString(EDIT);
		ret[1] = Integer.toString(DELETE);
		ret[2] = Integer.toString(EXPORT);
		ret[3] = Integer.toString(PROMOTE);
		ret[4] = Integer.toString(TEST);
		ret[5] = Integer.toString(VIEW);
		ret[6] = Integer.toString(USE);
		ret[7] = Integer.toString(MANAGE_PERMISSIONS);
		
		return ret;
	}
	
	public static boolean isPermissionAllowed(int grantedPermissions, int targetPermission){
		// True if any bit is shared: granted 3 with target 6 gives 3 & 6 = 2, so true.
		return (grantedPermissions & targetPermission)>0;
	}
}
