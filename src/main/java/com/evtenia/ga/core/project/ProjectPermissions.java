package com.evtenia.ga.core.project;

import java.util.ArrayList;
import java.util.List;

public class ProjectPermissions 
{
	// Project Specific Permissions
	public static final int CREATE_PROJECT = 1; 
	public static final int EDIT_PROJECT = 2;
	public static final int MOVE_PROJECT = 4;
	public static final int DELETE_PROJECT = 8;
	public static final int EXECUTE_PROJECT = 16;
	public static final int EXPORT_PROJECT = 32;
	public static final int PROMOTE_PROJECT = 64;
	public static final int VIEW_PROJECT = 128;
	
	//Folder Specific Permissions
	public static final int CREATE_FOLDER = 256;
	public static final int EDIT_FOLDER = 512;
	public static final int DELETE_FOLDER = 1024;
	public static final int EXPORT_FOLDER = 2048;
	public static final int MANAGE_FOLDER_PERMISSIONS = 4096;
	
	/**
	 * Thirteen flags, from 1 (bit 0) to 4096 (bit 12).
	 */
	public static final int MAX_BITS = 13;

	/**
	 * Decode the permissions for the given data bits.
	 *
	 *
	 * @return A string array of the permission values set in the data bits,
	 * as defined in this class, or an empty array of 0 length, if there are no permissions.
	 */
	public static String[] decode(int dataBits)
	{

		List<String> tempList = new ArrayList<String>(8);

		int value = 1;
		// 8192 is 2^13, so the loop tests exactly the 13 defined bits and ignores any higher ones.
		// Example: 5 decodes to {"1","4"}.
		while (value < 8192)
		{
			// For these single-bit values, this test is true exactly when the bit is set.
			if ( (dataBits & value) >= value)
				tempList.add(String.valueOf(value));

			value = value * 2;
		}

		return tempList.toArray(new String[0]);
	}

	/**
	 * Encode the given permissions array.
	 *
	 *
	 * @return an encoded integer representation of the permissions.
	 * Return 0, if the array is null or empty.
	 */
	public static int encode(String[] permissions)
	{

		// Each entry must parse as a decimal integer, or NumberFormatException is thrown.
		if ( permissions == null || permissions.length == 0 )
			return 0;

		int dataBits = 0;

		// encode the integer
		for (String permission : permissions)
		{
			// Adding values matches OR-ing them only when each value is a distinct single bit, as
			// with the output of decode.
			dataBits += Integer.parseInt(permission);
		}

		return dataBits;
	}

	/**
	 * Get an array of all of the permissions.
	 *
	 *
	 * @return an array of all permissions.
	 */
	public static String[] getAllPermissions()
	{
		// Array order follows bit order, from 1 up to 4096.
		String[] allPermissions = new String[MAX_BITS];
		allPermissions[0] = Integer.toString(CREATE_PROJECT);
		allPermissions[1] = Integer.toString(EDIT_PROJECT);

		allPermissions[2] = Integer.toString(MOVE_PROJECT);
		allPermissions[3] = Integer.toString(DELETE_PROJECT);

		allPermissions[4] = Integer.toString(EXECUTE_PROJECT);
		allPermissions[5] = Integer.toString(EXPORT_PROJECT);

		allPermissions[6] = Integer.toString(PROMOTE_PROJECT);
		allPermissions[7] = Integer.toString(VIEW_PROJECT);
		
		allPermissions[8] = Integer.toString(CREATE_FOLDER);
		allPermissions[9] = Integer.toString(EDIT_FOLDER);
		allPermissions[10] = Integer.toString(DELETE_FOLDER);
		allPermissions[11] = Integer.toString(EXPORT_FOLDER);
		allPermissions[12] = Integer.toString(MANAGE_FOLDER_PERMISSIONS);
		
		return allPermissions;
	}


	public static String[] getProjectPermissions()
	{
		String[] projectPermissions = new String[8];
		projectPermissions[0] = Integer.toString(CREATE_PROJECT);
		projectPermissions[1] = Integer.toString(EDIT_PROJECT);

		projectPermissions[2] = Integer.toString(MOVE_PROJECT);
		projectPermissions[3] = Integer.toString(DELETE_PROJECT);

		projectPermissions[4] = Integer.toString(EXECUTE_PROJECT);
		projectPermissions[5] = Integer.toString(EXPORT_PROJECT);

		projectPermissions[6] = Integer.toString(PROMOTE_PROJECT);
		projectPermissions[7] = Integer.toString(VIEW_PROJECT);
		
		return projectPermissions;
	}
	
	public static String[] getFolderPermissions()
	{
		String[] folderPermissions = new String[5];
				
		folderPermissions[0] = Integer.toString(CREATE_FOLDER);
		folderPermissions[1] = Integer.toString(EDIT_FOLDER);
		folderPermissions[2] = Integer.toString(DELETE_FOLDER);
		folderPermissions[3] = Integer.toString(EXPORT_FOLDER);
		folderPermissions[4] = Integer.toString(MANAGE_FOLDER_PERMISSIONS);
		
		return folderPermissions;
	}	

	public static boolean isPermissionAllowed(int permissions, int permission)
	{
		// This is true when any bit of permission is set in permissions, so a multi-bit mask
		// passes if even one of its bits is granted.
		boolean allow = (permissions & permission) > 0;
		return allow;
	}
}
