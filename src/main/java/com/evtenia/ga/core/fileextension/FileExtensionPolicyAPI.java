/*
 * Static entry points that check an extension or a directory name against a given
 * FileExtensionPolicy by forwarding each call unchanged to FileExtensionPolicyDelegate and
 * returning its answer.
 */
package com.evtenia.ga.core.fileextension;

import com.evtenia.ga.service.shared.fileextension.policy.FileExtensionPolicy;

public class FileExtensionPolicyAPI {
	
	public static boolean validateExtension(FileExtensionPolicy policy, String extension)
	{
		return FileExtensionPolicyDelegate.validateExtension(policy, extension);
	}
	
	public static boolean validateDirectory(FileExtensionPolicy policy, String directory)
	{
		return FileExtensionPolicyDelegate.validateDirectory(policy, directory);
	}	
}
