/*
 * Looks up the file-extension policy service from SharedServiceFactory on every call and passes
 * the policy and value straight through, returning the service's verdict; the protected methods
 * are reached by FileExtensionPolicyAPI in the same package.
 */
package com.evtenia.ga.core.fileextension;

import com.evtenia.ga.service.shared.SharedServiceFactory;
import com.evtenia.ga.service.shared.fileextension.policy.FileExtensionPolicy;

public class FileExtensionPolicyDelegate {

	protected static  boolean validateExtension(FileExtensionPolicy policy, String extension)
	{
		return SharedServiceFactory.
				getFileExtensionPolicyService().
				validateExtension(policy, extension);
		
	}
	
	protected static  boolean validateDirectory(FileExtensionPolicy policy, String directory)
	{
		return SharedServiceFactory.
				getFileExtensionPolicyService().
				validateDirectory(policy, directory);
		
	}	
}
