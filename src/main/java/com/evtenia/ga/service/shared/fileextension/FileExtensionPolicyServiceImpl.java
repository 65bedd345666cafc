package com.evtenia.ga.service.shared.fileextension;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.service.shared.fileextension.policy.FileExtensionPolicy;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An empty value has nothing to check and passes; the forms check required values themselves.
 */
public class FileExtensionPolicyServiceImpl implements FileExtensionPolicyService {

	private static final Logger LOGGER = LoggerFactory.getLogger(FileExtensionPolicyServiceImpl.class);

	private FileExtensionPolicyServiceImpl() {
	}

	private static class FileExtensionPolicyServiceImplHolder {
		private static final FileExtensionPolicyServiceImpl INSTANCE = new FileExtensionPolicyServiceImpl();
	}

	public static final FileExtensionPolicyServiceImpl getInstance() {
		return FileExtensionPolicyServiceImplHolder.INSTANCE;
	}

	/**
	 * The extension is the text after the last dot of the name, or the whole value when it has no
	 * dot, compared without case against the policy's list: "logo.PNG" and "png" both pass the
	 * image policy, "logo.exe" does not.
	 */
	@Override
	public boolean validateExtension(FileExtensionPolicy policy, String extension) {
		if (StringUtilities.isEmpty(extension)) {
			return true;
		}
		// getName drops any folder part, so a dot in a folder name is not taken for the extension.
		// For example, "a.b/c" gives "c".
		String name = new File(extension).getName();
		// lastIndexOf gives -1 when there is no dot, so +1 takes the whole name, and
		// "archive.tar.gz" gives "gz". A name ending in a dot gives "", which passes only if the
		// list has an empty entry, as "png,,jpg" does.
		String ext = name.substring(name.lastIndexOf('.') + 1).trim();
		// The allowed list is one comma-separated string, and spaces around its entries are
		// ignored.
		for (String allowed : policy.getFileTypeExtension().getAllowedExtensions().split(",")) {
			if (allowed.trim().equalsIgnoreCase(ext)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Relative paths are taken from the installation folder; the path is compared after "." and
	 * ".." are resolved, so "userdata/../lib" is outside "userdata".
	 */
	@Override
	public boolean validateDirectory(FileExtensionPolicy policy, String directory) {
		if (!policy.isRestrictDirectory() || StringUtilities.isEmpty(directory)) {
			return true;
		}
		try {
			String path = GAFileUtilities.resolveFile(directory).getCanonicalPath();
			// Unlike the checked path, the policy folder is resolved with new File, so a relative
			// one is taken from the working directory.
			String restricted = new File(policy.getRestrictedDirectory()).getCanonicalPath();
			// The separator check stops "/data/userdata2" from passing as inside "/data/userdata".
			return path.equals(restricted) || path.startsWith(restricted + File.separator);
		} catch (IOException e) {
			LOGGER.error("Cannot resolve " + directory + ": " + e.getMessage(), e);
			// A path that cannot be resolved is rejected.
			return false;
		}
	}
}
