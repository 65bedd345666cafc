package com.evtenia.ga.service.shared.fileextension;

import com.evtenia.ga.service.shared.fileextension.policy.FileExtensionPolicy;

/**
 * Checks file names and folders that an administrator enters against a
 * {@link FileExtensionPolicy}.
 */
public interface FileExtensionPolicyService {

	/**
	 * Whether the extension of the given file name (or the given bare extension) is one the
	 * policy allows.
	 */
	boolean validateExtension(FileExtensionPolicy policy, String extension);

	/**
	 * Whether the given folder or file lies within the folder the policy restricts it to.
	 */
	boolean validateDirectory(FileExtensionPolicy policy, String directory);
}
