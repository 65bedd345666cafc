/*
 * Runs one pass of a file monitor: it lists the monitored folder into currentImage, compares that
 * listing with lastImage, and collects the matching files into outputFileList for fire to act on.
 * When a saved snapshot is required, lastImage is read from an XML file under the monitors
 * directory, and the new listing is written back after the comparison. When the folder is a
 * "share" or "smb" resource URL, checkForNetworkShares sets the SMB resource, NTLM credentials and
 * base paths that setBaseDirectory and resolveFile then read, so it must run before them.
 * Candidate files are confirmed either by a shared lock or, without locks, by a second listing
 * after a delay.
 */
package com.evtenia.ga.core.monitors.runtime;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionTool;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.xmlbeans.DecodingException;
import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.filesystem.NativeNetworkFile;
import com.evtenia.dpa.filesystem.NetworkShareClientType;
import com.evtenia.dpa.filesystem.SMBNetworkFile;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.util.FileList;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.evtenia.ga.core.filesystem.ProjectFileSystemUtilities;
import com.evtenia.ga.core.monitors.FileEventType;
import com.evtenia.ga.core.monitors.FileMonitorDefinition;
import com.evtenia.ga.core.monitors.MonitorType;
import com.evtenia.ga.core.resource.ResourceAPI;
import com.evtenia.ga.data.db.monitors.MonitorVO;
import com.evtenia.ga.projects.FileLockedException;
import com.evtenia.ga.projects.resources.ResourceClientUtilities;
import com.evtenia.ga.projects.resources.ResourceURL;
import com.evtenia.ga.projects.resources.SMBResource;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;
import jcifs.smb.linomaext.SmbRetryAdapter;

import org.slf4j.LoggerFactory;

public class FileMonitorWorker extends MonitorWorker
{
	/**
	 * Collapses each run of slashes to one, e.g. "a//b///c" becomes "a/b/c"; it is applied to both
	 * baseLegacyPath and each file path so the prefix test in getResourceURL compares paths
	 * written the same way.
	 */
	private static final Pattern pattern = Pattern.compile("/+");
	/**
	 * Files found by this pass; it starts empty and getFileList returns it.
	 */
	private FileList<BaseFile> outputFileList = null;
	/**
	 * Folder the results are tied to through setBaseDir; relative paths in resolveFile are
	 * measured from its path.
	 */
	private BaseFile baseDirectory = null;
	/**
	 * Set only when the folder is a "share" or "smb" resource URL, and null otherwise; its client
	 * type picks the branch in setBaseDirectory and resolveFile.
	 */
	private SMBResource smbResource = null;
	/**
	 * Credentials built from smbResource; getSMBFile uses them for every SMB path.
	 */
	private NtlmPasswordAuthentication smbAuth = null;
	/**
	 * Path of the resolved network base folder; getResourceURL prefixes relative file paths with
	 * it.
	 */
	private String baseResourceURL = null;					//resource://client//user/filebase/step/%RUNID/in/
	/**
	 * Slash-collapsed legacy SMB path of the base folder, or null when the resolved file is not an
	 * SMBNetworkFile.
	 */
	private String baseLegacyPath = null;
	
	public FileMonitorWorker(MonitorVO submittedMonitor)
	{
		super(submittedMonitor);
		outputFileList = new FileList<BaseFile>(0);
		// Replaces the inherited LOGGER so this worker's messages are logged under
		// FileMonitorWorker.
		LOGGER = LoggerFactory.getLogger(FileMonitorWorker.class);
	}
	
	@Override
	public void run() {
		logStartMessage();
		thread = Thread.currentThread();

		// calculateNextRunTime runs in the finally block even when loading or processing fails;
		// its own failure also goes to handleException instead of leaving run.
		try
		{
			loadMonitorDefinition();
			processFileMonitor();
		}
		catch (Throwable t)
		{
			handleException(t);
		}
		finally
		{
			try {
				calculateNextRunTime();
			} catch (Throwable t1) {
				handleException(t1);
			}
		}

		logStopMessage();
	}

	/**
	 * The snapshot file is <monitors directory>/<FILE folder name>/<monitor id>.xml, e.g. "42.xml"
	 * for monitor 42. A snapshot that cannot be decoded is renamed with a ".corrupted" suffix, the
	 * current listing is saved as the new baseline, and a MonitorException ends the pass before
	 * any comparison. When no saved snapshot is found, the current listing is saved and a warning
	 * is logged, so nothing is compared or fired on that pass.
	 */
	private void processFileMonitor()
			throws FileSystemException, EncodingException, DAOException, IOException, DecodingException,
				   FileLockedException, MonitorException
	{
		currentImage = MonitorUtilities.getCurrentImage(submittedMonitor.getDomain().getId(),
				monitorDefinition.getFolder(),
				monitorDefinition.isRecursive(),
				monitorDefinition.getFileNamePattern(),
				monitorDefinition.getPatternType());

		File monitorFile = null;

		if (monitorDefinition.isSavedSnapshotRequired())
		{
			File monitorsDirectory = DPASettings.getCurrentSettings().getMonitorsDirectory();

			// The monitors directory itself must already exist; only the per-type subdirectory
			// below it is created.
			if (!monitorsDirectory.exists())
			{
				String strError = MessageFormat.format(
						MonitorRuntimeMessages.getSystemString("error.monitorsDirectoryNotFound"),
						monitorsDirectory.getPath());

				throw new MonitorException(strError);
			}

			File monitorTypeDirectory = new File(monitorsDirectory, MonitorType.FILE.getFolderName());

			// mkdir creates a single level, which is enough because its parent was checked just
			// above.
			if (!monitorTypeDirectory.exists() && !monitorTypeDirectory.mkdir())
			{
				String strError = MessageFormat.format(
						MonitorRuntimeMessages.getSystemString("error.createMonitorDirectory"),
						monitorTypeDirectory.getPath());

				throw new MonitorException(strError);
			}

			monitorFile = new File(monitorTypeDirectory, String.valueOf(submittedMonitor.getId()) + ".xml");

			try
			{
				lastImage = MonitorUtilities.loadLastImage(monitorFile);
			}
			catch (DecodingException e)
			{
				String schMsg = MessageFormat.format(
						MonitorRuntimeMessages.getSystemString("error.parseSnapshot"),
						monitorFile);

				LOGGER.error(schMsg, e);

				/*
				 * Save the current monitor file; the CORRUPTED extension will be attached to the monitor file
				 * name.
				 */
				String corruptedFileName = monitorFile.getName() + ".corrupted";
				// For "42.xml" the copy is "42.xml.corrupted" in the same directory; an older copy
				// with that name is deleted first so the rename can succeed.
				File corruptedFile = new File(monitorFile.getParentFile(), corruptedFileName);

				/*
				 * If the renamed file name exists then delete it; otherwise, just generate an error message.
				 */
				if (corruptedFile.exists() && corruptedFile.isFile() && !corruptedFile.delete())
				{
					String strErrMsg = MessageFormat.format(
							MonitorRuntimeMessages.getSystemString("error.deleteCorrupted"),
							corruptedFile);

					LOGGER.error(strErrMsg);
					
					strErrMsg = MessageFormat.format(
							MonitorRuntimeMessages.getSystemString("error.corrupt"),
							monitorFile);
					throw new MonitorException(strErrMsg);
				}

				if (!monitorFile.renameTo(corruptedFile))
				{
					String strErrMsg = MessageFormat.format(
							MonitorRuntimeMessages.getSystemString("error.rename"),
							monitorFile,
							corruptedFile);

					LOGGER.error(strErrMsg);
					strErrMsg = MessageFormat.format(
							MonitorRuntimeMessages.getSystemString("error.corrupt"),
							monitorFile);
					throw new MonitorException(strErrMsg);
				}

				// The fresh listing becomes the baseline for the next pass, while the exception
				// below still marks this pass as failed.
				MonitorUtilities.saveLastImage(currentImage, monitorFile);

				String strErrMsg = MessageFormat.format(
						MonitorRuntimeMessages.getSystemString("error.detectedCorruptSnapshot"),
						monitorFile,
						corruptedFile,
						monitorFile);

				throw new MonitorException(strErrMsg);
			}
		}

		/*
		 * If the saved snapshot is required and the last image cannot be retrieved then save the current image
		 * as the baseline.
		 */
		if (lastImage == null && monitorDefinition.isSavedSnapshotRequired())
		{
			MonitorUtilities.saveLastImage(currentImage, monitorFile);

			String strMessage = MessageFormat.format(
					MonitorRuntimeMessages.getSystemString("warn.monitorSnapshotNotFound"),
					submittedMonitor.getName(),
					monitorFile.getPath());

			LOGGER.warn(strMessage);
		}
		else
		{
			// Order matters: smbResource must be set before setBaseDirectory reads it, and compare
			// may remove entries from currentImage or reset their times before currentImage is
			// saved as the next baseline.
			checkForNetworkShares();

			setBaseDirectory();

			compare();

			// It is saved after compare, so files dropped or reset as unstable are detected again
			// on the next pass.
			if (monitorDefinition.isSavedSnapshotRequired())
				MonitorUtilities.saveLastImage(currentImage, monitorFile);

			fire();
		}
	}

	/**
	 * Picks one of three ways to reach the folder. With no SMB resource, or the SMB client type,
	 * the folder is resolved as a local or network file. With SMB_ALL, it goes through
	 * resolveJnqFile with the resource user and decrypted password. Any other client type uses a
	 * NativeNetworkFile.
	 */
	private void setBaseDirectory() throws FileSystemException, MonitorException
	{
		if (null == smbResource || NetworkShareClientType.parse(smbResource.getClientType()) == NetworkShareClientType.SMB)
		{
			baseDirectory = ProjectFileSystemUtilities.resolveLocalOrNetworkFile(submittedMonitor.getDomain().getId(),
					monitorDefinition.getFolder(), null, false);
		}
		else
		{
			if (NetworkShareClientType.parse(smbResource.getClientType()) == NetworkShareClientType.SMB_ALL)
			{
				DefaultPrincipal user = new DefaultPrincipal();
				user.setName(smbResource.getUser());
				user.setPassword(getResourceUserPassword(smbResource));

				baseDirectory = FileSystemUtilities.resolveJnqFile(getResourceURL(monitorDefinition.getFolder()),
						smbResource.getDomainId(), user);
			}
			else
			{
				baseDirectory = new NativeNetworkFile(smbResource.getDomainId(), smbResource, monitorDefinition.getFolder());
			}
		}
	}


	/**
	 * Checks if the monitor file path points to a remote folder. If so, generates a SMB file connection adapter to
	 * the remote resource.
	 */
	private void checkForNetworkShares() throws MonitorException, DAOException
	{
		// A folder that is not a valid resource URL throws MalformedURLException, which marks the
		// folder as local. The three SMB fields are then cleared, as they are for a resource of
		// any other type, so values from an earlier pass do not remain.
		try
		{
			ResourceURL resURL = new ResourceURL(monitorDefinition.getFolder());
			String resType = resURL.getResourceType();
			String resName = resURL.getResourceName();

			// the resource type must be share (SMB)
			if (resType.equals("share") || resType.equals("smb"))
			{
				// The resource object is cast to SMBResource, so a "share" or "smb" resource must
				// carry one.
				smbResource = (SMBResource) ResourceAPI.getDetails(new SystemSession(),
                        resType, resName, submittedMonitor.getDomain().getId()).getResourceObject();
				String strUser = smbResource.getUser();
				String strDomain = smbResource.getDomain();
				String strPwd = getResourceUserPassword(smbResource);

				smbAuth = new NtlmPasswordAuthentication(strDomain, strUser, strPwd);

				try
				{
					// The base path and legacy path are read once here from the resolved base
					// folder; resolveFile later maps each snapshot path back through them.
					BaseFile f = ProjectFileSystemUtilities.resolveNetworkFile(resURL, null, submittedMonitor.getDomain().getId(), false);
					baseResourceURL = f.getPath();

					if (f instanceof SMBNetworkFile)
					{
						SMBNetworkFile smbNetFile = (SMBNetworkFile)f;
						baseLegacyPath = pattern.matcher(smbNetFile.getLegacySMBPath()).replaceAll("/");
					}
					else
					{
						baseLegacyPath = null;
					}
				}
				catch (FileSystemException e)
				{
					throw new MonitorException(e.getMessage(), e);
				}
			}
			else
			{
				smbResource = null;
				baseResourceURL = null;
				baseLegacyPath = null;
			}
		}
		catch (MalformedURLException e)
		{
			smbResource = null;
			baseResourceURL = null;
			baseLegacyPath = null;
		}
	}
	
	/**
	 * Returns the stored password, decrypted only when the encrypted flag is present and parses as
	 * true; a missing flag leaves the value as stored. A decryption failure becomes a
	 * MonitorException.
	 */
	private String getResourceUserPassword(SMBResource smbResource) throws MonitorException {
		String resPwd = smbResource.getPassword();
		String pwdEnc = smbResource.getPasswordIsEncrypted();
		if (null != pwdEnc && StringUtilities.parseBoolean(pwdEnc)) {
			try {
				resPwd = EncryptionTool.decryptPassword(smbResource.getPassword());
			} catch (CryptoException e) {
				throw new MonitorException(e.getMessage(), e);
			}
		}
		return resPwd;
	}

	/**
	 * Dispatches on the event type code. A code that matches none of the five leaves
	 * outputFileList empty, so fire receives no files.
	 */
	private void compare() throws MonitorException, FileSystemException
	{
		if (FileEventType.CREATED.getCode().equals(monitorDefinition.getFileEventType()))
			lookForNewFiles();
		else if (FileEventType.MODIFIED.getCode().equals(monitorDefinition.getFileEventType()))
			lookForModifiedFiles();
		else if (FileEventType.DELETED.getCode().equals(monitorDefinition.getFileEventType()))
			lookForDeletedFiles();
		else if (FileEventType.CREATED_OR_MODIFIED.getCode().equals(monitorDefinition.getFileEventType()))
			lookForNewOrModifiedFiles();
		else if (FileEventType.EXISTS.getCode().equals(monitorDefinition.getFileEventType()))
			lookForExistingFiles();
	}

	private String getResourceURL(SmbFile f) throws MonitorException
	{
		String smbP = pattern.matcher(f.getPath()).replaceAll("/");
		if (smbP.startsWith(baseLegacyPath))
		{
			smbP = smbP.substring(baseLegacyPath.length());
			// The base resource URL ends without a slash (except at the share's root), so one joins it
			// to the file's path, which keeps none at its end.
			if (!baseResourceURL.endsWith("/"))
				smbP = "/" + smbP;
			
			return baseResourceURL + smbP;
		}
		else
		{
			throw new MonitorException("Failed to determine the full resource path. The snapshot path '"
					+ f.getPath() + "' does not start with the base path '" + baseLegacyPath + "'.");
		}
	}

	/**
	 * Parses a resource URL and converts MalformedURLException into MonitorException, so callers
	 * handle only monitor errors.
	 */
	private ResourceURL getResourceURL(String path) throws MonitorException
	{
		try
		{
			return new ResourceURL(path);
		}
		catch (MalformedURLException e)
		{
			throw new MonitorException(e.getMessage(), e);
		}
	}

	/**
	 * With the SMB client type, the file is rebuilt from its snapshot path (the old path for
	 * MonitorFileV2) as an SMBNetworkFile with its resource URL and retry adapter. Otherwise the
	 * base path and one separator are removed, and the rest is resolved under baseDirectory. For
	 * example, base "/data/in" and file "/data/in/sub/a.txt" give "sub/a.txt". This requires each
	 * snapshot path to start with the base path.
	 */
	private BaseFile resolveFile(MonitorFile monitorFile) throws MonitorException, FileSystemException {
		BaseFile bf = null;
		if (null != smbResource && NetworkShareClientType.parse(smbResource.getClientType()) == NetworkShareClientType.SMB) {
			/*
			 * For moved file, we have the old path (which what was detected by the monitor, therefore,
			 * it's the path of the file before it was moved)
			 */
			String legacyPath;
			if (monitorFile instanceof MonitorFileV2)
				legacyPath = ((MonitorFileV2)monitorFile).getOldPath();
			else
				legacyPath = monitorFile.getPath();

			SmbFile smbFile = getSMBFile(legacyPath);
			SmbRetryAdapter smbRetryAdapter = ResourceClientUtilities.getSmbRetryAdapter(smbResource);
			bf = new SMBNetworkFile(smbFile, getResourceURL(smbFile), smbRetryAdapter);
		}
		else {
			String baseDirPath = baseDirectory.getPath();
			String relPath = monitorFile.getPath().substring(baseDirPath.length() + 1);
			bf = baseDirectory.resolve(relPath);
		}
		return bf;
	}
	
	private void lookForNewFiles() throws MonitorException, FileSystemException
	{
		FileMonitorDefinition fmd = (FileMonitorDefinition)monitorDefinition;
		List<MonitorFile> checkList = new ArrayList<MonitorFile>();
		// binarySearch requires lastImage's files to be sorted in MonitorFile's order; a negative
		// result means the file was absent from the last snapshot, so it is new.
		for (Iterator<MonitorFile> i = currentImage.getFiles().iterator(); i.hasNext();)
		{
			MonitorFile cf = i.next();
			int fIdx = Collections.binarySearch(lastImage.getFiles(), cf);
			if (fIdx < 0) {
				foundNewFile(i, fmd, cf, checkList);
			}
		}

		// The second listing runs only when candidates were deferred, which happens only when file
		// locks are off.
		if (!checkList.isEmpty() && !fmd.isUseFileLocks())
		{
			/* start double listing */
			delay();
			MonitorSnapshot ms = MonitorUtilities.getCurrentImage(submittedMonitor.getDomain().getId(),
					monitorDefinition.getFolder(),
					monitorDefinition.isRecursive(),
					monitorDefinition.getFileNamePattern(),
					monitorDefinition.getPatternType());

			dualListingForNewOrExistingFiles(ms, checkList);
		}
	}

	/**
	 * A candidate is output only if the second listing still has it with the same lastModified and
	 * size. For example, a size of 100 bytes in the first listing and 250 in the second means it
	 * is still being written. Such a file, or one that is gone, is removed from currentImage so it
	 * counts as new on the next pass.
	 */
	private void dualListingForNewOrExistingFiles(MonitorSnapshot monitorSnapshot, List<MonitorFile> checkList)
			throws MonitorException, FileSystemException
	{
		for (Iterator<MonitorFile> it = checkList.iterator(); it.hasNext();)
		{
			MonitorFile mf = it.next();
			int fIdx = Collections.binarySearch(monitorSnapshot.getFiles(), mf);

			if (fIdx >= 0 &&
					mf.getLastModified() == monitorSnapshot.getFiles().get(fIdx).getLastModified() &&
					mf.getSize() == monitorSnapshot.getFiles().get(fIdx).getSize())
			{
				BaseFile fFile = resolveFile(mf);
				
				fFile.setBaseDir(baseDirectory);
				outputFileList.add(fFile);
			}
			else
			{
				currentImage.removeFile(mf);
			}
		}
	}

	/**
	 * Every file in the current listing is a candidate; lastImage is not consulted, so files are
	 * reported on every pass while they exist.
	 */
	private void lookForExistingFiles() throws MonitorException, FileSystemException
	{
		FileMonitorDefinition fmd = (FileMonitorDefinition)monitorDefinition;
		List<MonitorFile> checkList = new ArrayList<MonitorFile>();
		for (Iterator<MonitorFile> i = currentImage.getFiles().iterator(); i.hasNext();)
		{
			MonitorFile cf = i.next();
			foundNewFile(i, fmd, cf, checkList);
		}

		if (!checkList.isEmpty() && !fmd.isUseFileLocks())
		{
			/* start double listing */
			delay();
			MonitorSnapshot ms = MonitorUtilities.getCurrentImage(submittedMonitor.getDomain().getId(),
					monitorDefinition.getFolder(),
					monitorDefinition.isRecursive(),
					monitorDefinition.getFileNamePattern(),
					monitorDefinition.getPatternType());

			dualListingForNewOrExistingFiles(ms, checkList);
		}
	}


	/**
	 * Only files present in both snapshots are checked; foundExistingFile decides by comparing
	 * their lastModified values.
	 */
	private void lookForModifiedFiles() throws MonitorException, FileSystemException
	{
		FileMonitorDefinition fmd = (FileMonitorDefinition)monitorDefinition;
		List<MonitorFile> checkList = new ArrayList<MonitorFile>();
		for (Iterator<MonitorFile> i = currentImage.getFiles().iterator(); i.hasNext();)
		{
			MonitorFile cf = i.next();
			int fIdx = Collections.binarySearch(lastImage.getFiles(), cf);
			if (fIdx >= 0) {
				// existing file
				MonitorFile lastMonitorFile = lastImage.getFiles().get(fIdx);
				foundExistingFile(lastMonitorFile, cf, fmd, checkList);
			}
		}

		if (!checkList.isEmpty() && !fmd.isUseFileLocks())
		{
			/* start double listing */
			delay();
			MonitorSnapshot ms = MonitorUtilities.getCurrentImage(submittedMonitor.getDomain().getId(),
					monitorDefinition.getFolder(),
					monitorDefinition.isRecursive(),
					monitorDefinition.getFileNamePattern(),
					monitorDefinition.getPatternType());

			dualListingForModifiedFiles(ms, checkList);
		}
	}


	/**
	 * Handles modified candidates from the second listing. A stable file is output. If its time or
	 * size changed, its entry in currentImage gets the last snapshot's lastModified back, so the
	 * next pass still sees it as modified. A file that has vanished is removed from currentImage.
	 */
	private void dualListingForModifiedFiles(MonitorSnapshot monitorSnapshot, List<MonitorFile> checkList)
			throws MonitorException, FileSystemException
	{
		for (Iterator<MonitorFile> it = checkList.iterator(); it.hasNext();)
		{
			MonitorFile mf = it.next();
			int fIdx = Collections.binarySearch(monitorSnapshot.getFiles(), mf);

			if (fIdx >= 0)
			{
				MonitorFile wrk = monitorSnapshot.getFiles().get(fIdx);
				if (mf.getLastModified() == wrk.getLastModified() && mf.getSize() == wrk.getSize())
				{
					BaseFile fFile = resolveFile(mf);

					fFile.setBaseDir(baseDirectory);
					outputFileList.add(fFile);
				}
				else
				{
					/* restore last modification time */
					int backIdx = Collections.binarySearch(lastImage.getFiles(), mf);
					// Both lookups succeed because each candidate came from currentImage and was
					// found in lastImage.
					MonitorFile lastMonitorFile = lastImage.getFiles().get(backIdx);

					int curIdx = Collections.binarySearch(currentImage.getFiles(), mf);
					wrk = currentImage.getFiles().get(curIdx);
					wrk.setLastModified(lastMonitorFile.getLastModified());
				}
			}
			else
			{
				currentImage.removeFile(mf);
			}
		}
	}

	/**
	 * Sorts each listed file into the new or modified candidate list; a single delayed second
	 * listing then confirms both lists.
	 */
	private void lookForNewOrModifiedFiles() throws MonitorException, FileSystemException
	{
		FileMonitorDefinition fmd = (FileMonitorDefinition)monitorDefinition;
		List<MonitorFile> checkNewList = new ArrayList<MonitorFile>();
		List<MonitorFile> checkModList = new ArrayList<MonitorFile>();
		for (Iterator<MonitorFile> i = currentImage.getFiles().iterator(); i.hasNext();)
		{
			MonitorFile cf = i.next();
			int fIdx = Collections.binarySearch(lastImage.getFiles(), cf);
			if (fIdx >= 0)
			{
				// modified file
				MonitorFile lastMonitorFile = lastImage.getFiles().get(fIdx);
				foundExistingFile(lastMonitorFile, cf, fmd, checkModList);
			}
			else
			{
				// new file
				foundNewFile(i, fmd, cf, checkNewList);
			}
		}

		if ((!checkModList.isEmpty() || !checkNewList.isEmpty())  && !fmd.isUseFileLocks())
		{
			/* start double listing */
			delay();
			MonitorSnapshot ms = MonitorUtilities.getCurrentImage(submittedMonitor.getDomain().getId(),
                    monitorDefinition.getFolder(),
                    monitorDefinition.isRecursive(),
                    monitorDefinition.getFileNamePattern(),
                    monitorDefinition.getPatternType());

			dualListingForNewOrExistingFiles(ms, checkNewList);
			dualListingForModifiedFiles(ms, checkModList);
		}
	}

	/**
	 * Reverse comparison: files in the last snapshot but missing from the current one are
	 * reported. Directories are left out, and no lock or second listing is used.
	 */
	private void lookForDeletedFiles() throws FileSystemException, MonitorException
	{
		for (Iterator<MonitorFile> i = lastImage.getFiles().iterator(); i.hasNext();)
		{
			MonitorFile lf = i.next();
			int fIdx = Collections.binarySearch(currentImage.getFiles(), lf);
			if (fIdx < 0)
			{
				BaseFile fFile = resolveFile(lf);

				fFile.setBaseDir(baseDirectory);
				if (!fFile.isDirectory())
					outputFileList.add(fFile);
			}
		}
	}

	/**
	 * Requires smbAuth, so checkForNetworkShares must already have run for this pass.
	 */
	private SmbFile getSMBFile(String smbPath) throws MonitorException
	{
		try
		{
			return new SmbFile(smbPath, smbAuth);
		}
		catch (MalformedURLException e)
		{
			throw new MonitorException(e.getMessage(), e);
		}
	}

	/**
	 * With file locks, a new file is output only if a shared lock succeeds. Otherwise it is
	 * removed through the iterator and from currentImage, so it counts as new again on the next
	 * pass. Without locks, it is deferred to checkList for the second listing.
	 */
	private void foundNewFile(Iterator<MonitorFile> i, FileMonitorDefinition fmd,
							  MonitorFile cf, List<MonitorFile> checkList) throws MonitorException, FileSystemException
	{
		if (fmd.isUseFileLocks())
		{
			BaseFile fFile = resolveFile(cf);

			if (fFile.trySharedLock())
			{
				fFile.setBaseDir(baseDirectory);
				outputFileList.add(fFile);
			}
			else
			{
				i.remove();
				currentImage.removeChild(cf);
			}
		}
		else
		{
			checkList.add(cf);
		}
	}

	/**
	 * Only a change in lastModified counts; a size change with the same time is not reported. If a
	 * shared lock fails, the old time is put back so the file stays modified for the next pass.
	 */
	private void foundExistingFile(MonitorFile lastMonitorFile, MonitorFile currentMonitorFile,
								   FileMonitorDefinition fmd, List<MonitorFile> checkList)
				throws MonitorException, FileSystemException
	{
		if (currentMonitorFile.getLastModified() != lastMonitorFile.getLastModified())
		{
			// modified file
			if (fmd.isUseFileLocks())
			{
				BaseFile fFile = resolveFile(currentMonitorFile);

				if (fFile.trySharedLock())
				{
					fFile.setBaseDir(baseDirectory);
					outputFileList.add(fFile);
				}
				else
				{
					currentMonitorFile.setLastModified(lastMonitorFile.getLastModified());
				}
			}
			else
			{
				checkList.add(currentMonitorFile);
			}
		}
	}

	/**
	 * Returns the live list, not a copy.
	 */
	@Override
	public FileList<BaseFile> getFileList() {
		return outputFileList;
	}
}
