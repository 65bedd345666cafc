/*
 * Supports the software library directory. It creates a uniquely named scratch directory inside
 * it, and it confirms that a stored software file exists and that its SHA-256 checksum matches the
 * recorded one. Failures are reported with messages from the SoftwareCoreMessages resource bundle
 * for the caller's locale.
 */
package com.evtenia.ga.core.software;

import com.evtenia.commons.checksum.ChecksumCalculator;
import com.evtenia.commons.checksum.SHA256ChecksumCalculator;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.evtenia.ga.core.locker.LockService;
import com.evtenia.ga.core.settings.LibrarySettings;
import com.evtenia.ga.core.settings.SettingsWorker;
import com.evtenia.ga.data.db.software.SoftwareVO;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.concurrent.locks.Lock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoftwareWorker {
	private static final Logger LOGGER=LoggerFactory.getLogger(SoftwareWorker.class);

	public static BaseFile getTemporaryDirectory() throws FileSystemException {
		BaseFile temp=null;
		
		// The named local lock makes the pick-and-create steps atomic within this process, so two
		// callers cannot pick the same random name between the exists check and mkdir.
		Lock lock=LockService.getInstance().getLocalLock("Software_tempdir");
		try
		{
			lock.lock();
			BaseFile libraryDirectory=FileSystemUtilities.resolveLocalOrNetworkFile(-1, SettingsWorker.getLibrarySettings().getLibraryDirectorySetting());
			temp=libraryDirectory.resolve(UUID.randomUUID().toString());
			// A name that already exists is replaced with a fresh random UUID until one is unused.
			while(temp.exists()) 
			{
				temp=libraryDirectory.resolve(UUID.randomUUID().toString());
			}
			temp.mkdir();
			
		}
		finally
		{
			lock.unlock();
		}
		return temp;
	}
	
	/**
	 * Uses the library directory from the passed settings rather than from SettingsWorker. A
	 * missing file throws FileSystemException, and a checksum mismatch throws IOException.
	 */
	public static void validateSoftwareFile(LibrarySettings librarySettings, SoftwareVO softwareVO, Locale locale) throws FileSystemException,IOException {
		BaseFile libraryDirectory=FileSystemUtilities.resolveLocalOrNetworkFile(-1, librarySettings.getLibraryDirectorySetting());
		BaseFile softwareFile=libraryDirectory.resolve(softwareVO.getFilename());
		if (!softwareFile.exists()) 
		{
			throw new FileSystemException( MessageFormat.format(getBundleString("error.softwareMissing", locale), softwareFile));
		}
		
		InputStream is=null;
		
		try 
		{
			is=softwareFile.getInputStream();
			ChecksumCalculator checksumCalculator=new SHA256ChecksumCalculator();
			// The comparison ignores letter case, so upper- and lower-case forms of the same
			// checksum text are treated as equal.
			if(!checksumCalculator.getChecksum(is).equalsIgnoreCase(softwareVO.getChecksum())) {
				throw new IOException( MessageFormat.format(getBundleString("error.softwareChecksum", locale), softwareFile));
			}
		} 
		catch (IOException e)
		{
			throw e;
		}
		catch (Exception e) 
		{
			LOGGER.error("Error validating checksum on software :"+softwareFile, e);
			throw new IOException( MessageFormat.format(getBundleString("error.checksumError", locale), e.getMessage()));
		}
		finally
		{
			// Runs on every path, so the stream is closed after success, mismatch or error.
			IOUtils.closeQuietly(is);
		}
	}
	
	private static String getBundleString(String key, Locale locale)
    {
    	// Loads the bundle for the given locale on each call. A missing key throws
    	// MissingResourceException, which would replace the intended error.
    	return  ResourceBundle.getBundle("com.evtenia.ga.core.software.SoftwareCoreMessages", locale).getString(key);
    }
}
