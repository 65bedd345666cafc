package com.evtenia.commons.file.nio;

import com.evtenia.commons.crypto.EncryptionInfo;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.commons.file.StreamOptions;
import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.core.encfolders.EncryptedFolderCache;

/**
 * Fills the stream options of a file before a stream is opened on it: the key of the encrypted
 * folder it lies in, and the file locking settings.
 */
public class BaseFileOptionsSetting {

	/**
	 * Fills whichever of the options is given; the other may be null.
	 */
	public void setAll(BaseFile file, InputStreamOptions inputOptions, OutputStreamOptions outputOptions)
			throws FileSystemException {
		EncryptionInfo encryptionInfo = EncryptedFolderCache.getInstance().getEncryptionInfo(file);
		DPASettings settings = DPASettings.getCurrentSettings();
		if (inputOptions != null) {
			set(inputOptions, encryptionInfo, settings);
		}
		if (outputOptions != null) {
			set(outputOptions, encryptionInfo, settings);
		}
	}

	private static void set(StreamOptions options, EncryptionInfo encryptionInfo, DPASettings settings) {
		options.setEncryptionInfo(encryptionInfo);
		options.setAcquireLock(settings.isFileLockEnabled());
		options.setAcquireLockTimeout(settings.getFileLockTimeout());
	}
}
