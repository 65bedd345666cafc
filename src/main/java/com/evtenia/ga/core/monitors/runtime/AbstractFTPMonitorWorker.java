/*
 * Polls a remote folder over an FTP-family connection and reports files that were created,
 * modified, deleted or simply present since the last run. run loads the definition and its
 * resource, connects, and takes a current listing. It then compares that listing with the snapshot
 * the previous run saved on disk. Matches become RemoteFile entries in outputFileList, returned by
 * getFileList, before fire() is called. Candidate files are confirmed by a second listing taken
 * after delay(), and files that changed between the two listings are held back by editing
 * currentImage before it is saved. Subclasses supply only the monitor type.
 */
package com.evtenia.ga.core.monitors.runtime;

import com.evtenia.commons.file.FileInterface;
import com.evtenia.commons.xmlbeans.DecodingException;
import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.util.FileList;
import com.evtenia.ga.core.monitors.FTPMonitorDefinition;
import com.evtenia.ga.core.monitors.FileEventType;
import com.evtenia.ga.core.monitors.MonitorType;
import com.evtenia.ga.core.resource.ResourceAPI;
import com.evtenia.ga.data.db.monitors.MonitorVO;
import com.evtenia.ga.projects.FileLockedException;
import com.evtenia.ga.projects.resources.AbstractFTPResource;
import com.evtenia.ga.projects.resources.Resource;
import com.evtenia.ga.projects.tasks.ftp.FTPInterface;
import com.evtenia.ga.projects.tasks.ftp.FTPInterfaceException;
import com.evtenia.ga.projects.tasks.ftp.FTPUtilities;
import com.evtenia.ga.projects.tasks.ftp.RemoteFile;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AbstractFTPMonitorWorker extends MonitorWorker {

	/**
	 * Files matched by this run, filled by lookForDeletedFiles and the two dualSnapshot methods;
	 * each entry carries baseDirectory, size and last-modified time.
	 */
	protected FileList<RemoteFile> outputFileList = null;
	/**
	 * Absolute remote folder being watched; set in run before compare so every reported RemoteFile
	 * can be given it as its base directory.
	 */
	protected RemoteFile baseDirectory = null;

	/**
	 * Connection for this run, reused for the confirming second listing and logged out in run's
	 * finally block when non-null.
	 */
	private FTPInterface ftp = null;
	/**
	 * The inherited definition cast to its FTP form, with its resource attached by
	 * loadMonitorDefinition; null until that call.
	 */
	private FTPMonitorDefinition ftpMonitorDef = null;

	public AbstractFTPMonitorWorker(MonitorVO submittedMonitor) {
	    super(submittedMonitor);
	    this.outputFileList = new FileList<RemoteFile>();
	}

	public abstract MonitorType getMonitorType();

	public FileList<? extends FileInterface> getFileList() {
		return outputFileList;
	}

	/**
	 * Order matters: the definition must be loaded before its resource is read, and the connection
	 * must be open before either listing is taken.
	 */
	public void run() {
		this.logStartMessage();
		this.thread = Thread.currentThread();

		try {
			this.loadMonitorDefinition();

			AbstractFTPResource resource = ftpMonitorDef.getResource();

			this.ftp = FTPUtilities.getImplementation(resource, resource.getType());
			ftp.connectAndLogin();

			// Listing taken now; compare may adjust it, and it is then saved as the next run's
			// snapshot.
			currentImage = MonitorUtilities.getCurrentFTPImage(ftp, ftpMonitorDef);
			File snapshotFile = null;
			// The snapshot path is the monitors directory, then the type's folder, then the
			// monitor id plus ".xml".
			if(ftpMonitorDef.isSavedSnapshotRequired()) {
				snapshotFile = this.getSnapshotFile();
				lastImage = getLastImage(snapshotFile);
			}

			// No earlier snapshot: the current listing is stored as the baseline and nothing is
			// compared or fired, so files already present are not reported as new.
			if (lastImage == null && ftpMonitorDef.isSavedSnapshotRequired()) {
				MonitorUtilities.saveLastImage(currentImage, snapshotFile);

				String s = MessageFormat.format(
						MonitorRuntimeMessages.getSystemString("warn.monitorSnapshotNotFound"),
						new Object[] { submittedMonitor.getName(),
								(snapshotFile.getPath()) });

				LOGGER.warn(s);

			}

			else {
				// Changing into the configured folder and reading the working directory back
				// yields the absolute path the server reports, e.g. a folder "in" may come back as
				// "/data/in".
				baseDirectory = new RemoteFile(ftpMonitorDef.getFolder(), true);
				ftp.setWorkingDirectory(baseDirectory);
				String absolutePath = ftp.getWorkingDirectory();
				baseDirectory = new RemoteFile(absolutePath, true);

				compare();

				// Saved after compare because the dualSnapshot methods edit currentImage to hold
				// back files that are still changing.
				if(ftpMonitorDef.isSavedSnapshotRequired())
					MonitorUtilities.saveLastImage(currentImage, snapshotFile);

				fire();
			}

		} catch (Throwable se) {
			// Any Throwable lands here; since fire is inside the try, a failure before it means
			// nothing is fired.
			handleException(se);
		}

		finally {

		    // The next run time is calculated even after a failure, and its own errors are caught
		    // separately so the connection still gets closed.
		    try {
			    calculateNextRunTime();	    	
		    }catch (Throwable e) {
		    	handleException(e);
		    }
			if(ftp != null) {
				ftp.logout();
				ftp.disconnect();				
			}
		}

		this.logStopMessage();
	}

	/**
	 * Extends the inherited load by looking up the named resource in the monitor's domain and
	 * attaching it to the definition; the cast throws ClassCastException if the resource is not an
	 * AbstractFTPResource.
	 */
	public void loadMonitorDefinition()  throws DAOException, MonitorException {
		super.loadMonitorDefinition();

		ftpMonitorDef = ((FTPMonitorDefinition)monitorDefinition);
		Resource resource = ResourceAPI.getDetails(
				new SystemSession(),
				ftpMonitorDef.getResourceType(),
				ftpMonitorDef.getResourceName(),
				submittedMonitor.getDomain().getId()).getResourceObject();

		ftpMonitorDef.setResource((AbstractFTPResource)resource);
	}

	/**
	 * The monitors directory must already exist, while the per-type subfolder is created on demand
	 * with a single mkdir; either failure throws MonitorException.
	 */
	private File getSnapshotFile() throws MonitorException  {
		DPASettings settings = DPASettings.getCurrentSettings();
		File dir = settings.getMonitorsDirectory();

		if (!dir.exists()) {

			String s = MessageFormat.format(
					MonitorRuntimeMessages.getSystemString("error.monitorsDirectoryNotFound"),
					new Object[] { (dir.getPath()) });

			throw new MonitorException(s);
		}

		dir = new File(dir, getMonitorType().getFolderName());

		if (!dir.exists() && !dir.mkdir()) {

			String s = MessageFormat.format(
					MonitorRuntimeMessages.getSystemString("error.createMonitorDirectory"),
					new Object[] { (dir.getPath()) });

			throw new MonitorException(s);
		}

		return new File(dir, this.submittedMonitor.getId() + ".xml");
	}

	/**
	 * On a parse error the bad file is moved aside and the current listing becomes a fresh
	 * baseline. A MonitorException then ends this run, so no events fire against unreadable data.
	 * For example, snapshot 42.xml becomes 42.xml.corrupted.
	 */
	private MonitorSnapshot getLastImage(File snapshotFile)
			throws MonitorException, IOException, EncodingException, FileLockedException  {

		MonitorSnapshot lastImage = null;

		try {
			lastImage = MonitorUtilities.loadLastImage(snapshotFile);
		}

		catch (DecodingException e) {
			String s = MessageFormat.format(
					MonitorRuntimeMessages.getSystemString("error.parseSnapshot"),
					new Object[] { snapshotFile });

			LOGGER.error(s, e);

			String corruptedName = snapshotFile.getName() + ".corrupted";

			File corruptedFile = new File(snapshotFile.getParentFile(),
					corruptedName);

			// An older .corrupted file is deleted first so the rename can succeed; if that delete
			// fails the run stops with the corrupt snapshot left in place.
			if (corruptedFile.exists()) {
				if (corruptedFile.isFile()) {
					if (!corruptedFile.delete()) {
						 s = MessageFormat.format(
								MonitorRuntimeMessages.getSystemString("error.deleteCorrupted"),
								new Object[] { corruptedFile });
						 LOGGER.error(s);

						 String s1 = MessageFormat.format(
									MonitorRuntimeMessages.getSystemString("error.corrupt"),
									new Object[] {snapshotFile });

						 throw new MonitorException(s1);
					}
				}
			}

			// If the rename fails, the corrupt snapshot stays where it is, so the next run hits
			// the same parse error.
			if (snapshotFile.renameTo(corruptedFile)) {
				MonitorUtilities.saveLastImage(currentImage, snapshotFile);
				s = MessageFormat.format(
						MonitorRuntimeMessages.getSystemString("error.detectedCorruptSnapshot"),
						new Object[] {
								snapshotFile, corruptedFile, snapshotFile });

				throw new MonitorException(s);
			}

			else {
				 s = MessageFormat.format(
						MonitorRuntimeMessages.getSystemString("error.rename"),
						new Object[] {snapshotFile, corruptedFile });

				 LOGGER.error(s);

				 s = MessageFormat.format(
							MonitorRuntimeMessages.getSystemString("error.corrupt"),
							new Object[] {snapshotFile });

				 throw new MonitorException(s);
			}
		}

		return lastImage;
	}

	/**
	 * Dispatches on the definition's event type code; a code matching no branch leaves
	 * outputFileList empty.
	 */
	private void compare() throws MonitorException {

		if (FileEventType.CREATED.getCode().equals(ftpMonitorDef.getFileEventType())) {
			lookForNewFiles();
		} else if (FileEventType.MODIFIED.getCode().equals(ftpMonitorDef.getFileEventType())) {
			lookForModifiedFiles();
		} else if (FileEventType.DELETED.getCode().equals(ftpMonitorDef.getFileEventType())) {
			lookForDeletedFiles();
		} else if (FileEventType.CREATED_OR_MODIFIED.getCode().equals(ftpMonitorDef.getFileEventType())) {
			lookForNewOrModifiedFiles();
		} else if(FileEventType.EXISTS.getCode().equals(ftpMonitorDef.getFileEventType())) {
			lookForExistingFiles();
		}

	}	


	/**
	 * A file is new when it is in the current listing but not the last one.
	 * Collections.binarySearch needs both file lists sorted by MonitorFile's natural order, and a
	 * negative result means not found.
	 */
	private void lookForNewFiles() throws MonitorException {
		List<MonitorFile> newFiles = new ArrayList<MonitorFile>();

		for (MonitorFile file : currentImage.getFiles()) {
			if (Collections
				.binarySearch(lastImage.getFiles(), file) < 0) {
				newFiles.add(file);
			}
		}

		if (!newFiles.isEmpty()) {
			// Waits, then lists again; only files unchanged across both listings are reported, so
			// a file still being uploaded is skipped this run.
			this.delay();
			MonitorSnapshot dualSnapshot = null;
			try {
				dualSnapshot = MonitorUtilities.getCurrentFTPImage(ftp, ftpMonitorDef);
			} catch (FTPInterfaceException e) {
				throw new MonitorException(e.getMessage(), e);
			}
 
			dualSnapshotForNewFiles(dualSnapshot, newFiles);
		}
	}

	/**
	 * Every file in the current listing is a candidate, confirmed by the same second listing as
	 * new files.
	 */
	private void lookForExistingFiles() throws MonitorException {
		List<MonitorFile> existingFiles = new ArrayList<MonitorFile>();
		for (MonitorFile file : currentImage.getFiles()) {
			existingFiles.add(file);
		}

		if (!existingFiles.isEmpty()) {
			this.delay();
			MonitorSnapshot dualSnapshot = null;
			try {
				dualSnapshot = MonitorUtilities.getCurrentFTPImage(ftp, ftpMonitorDef);
			} catch (FTPInterfaceException e) {
				throw new MonitorException(e.getMessage(), e);
			}


			dualSnapshotForNewFiles(dualSnapshot, existingFiles);
		}
	}

	/**
	 * A file is modified when it is in both listings with a different size or last-modified time,
	 * e.g. 100 bytes before and 120 now; files in only one listing are ignored.
	 */
	private void lookForModifiedFiles() throws MonitorException {
		MonitorSnapshot dualSnapshot = null;
		List<MonitorFile> modifiedFiles = new ArrayList<MonitorFile>();

		for (MonitorFile file : currentImage.getFiles()) {
			int indx = Collections.binarySearch(
					lastImage.getFiles(),
					file);

			if (indx >= 0) {
				MonitorFile lastFile = lastImage.getFiles().get(indx);
				if(file.getLastModified() != lastFile.getLastModified() || file.getSize() != lastFile.getSize()) {
					modifiedFiles.add(file);
				}
			}
		}

		if (!modifiedFiles.isEmpty()) {
			this.delay();

			try {
				dualSnapshot = MonitorUtilities.getCurrentFTPImage(ftp, ftpMonitorDef);
			} catch (FTPInterfaceException e) {
				throw new MonitorException(e.getMessage(), e);
			}

			dualSnapshotForModifiedFiles(dualSnapshot, modifiedFiles);
		}
	}


	/**
	 * One pass sorts files into new and modified, and a single confirming listing serves both
	 * lists.
	 */
	private void lookForNewOrModifiedFiles()  throws MonitorException {
		MonitorSnapshot dualSnapshot = null;
		List<MonitorFile> newFiles = new ArrayList<MonitorFile>();
		List<MonitorFile> modifiedFiles = new ArrayList<MonitorFile>();

		for (MonitorFile file : currentImage.getFiles()) {
			int indx = Collections.binarySearch(
					lastImage.getFiles(),
					file);

			if (indx >= 0) {
				MonitorFile lastFile = lastImage.getFiles().get(indx);

				if(file.getLastModified() != lastFile.getLastModified() || file.getSize() != lastFile.getSize()) {
					modifiedFiles.add(file);
				}
			} else
				newFiles.add(file);
		}

		if (!newFiles.isEmpty()
				|| !modifiedFiles.isEmpty()) {
			this.delay();
			dualSnapshot = null;

			try {
				dualSnapshot = MonitorUtilities.getCurrentFTPImage(ftp, ftpMonitorDef);
			} catch (FTPInterfaceException e) {
				throw new MonitorException(e.getMessage(), e);
			}

			dualSnapshotForNewFiles(dualSnapshot, newFiles);
			dualSnapshotForModifiedFiles(dualSnapshot, modifiedFiles);
		}
	}

	/**
	 * A candidate whose size or time changed, or that vanished, is removed from currentImage. The
	 * saved snapshot then lacks it, so the next run sees it as new again. For example, 100 bytes
	 * in the first listing and 150 in the second.
	 */
	private void dualSnapshotForNewFiles(MonitorSnapshot dualSnapshot,
			List<MonitorFile> list) {

		for (MonitorFile file : list) {
			int indx = Collections.binarySearch(dualSnapshot.getFiles(),
					file);

			if (indx >= 0) {
				MonitorFile dualsnapshotFile = dualSnapshot.getFiles().get(
						indx);

				if ((file.getSize() == dualsnapshotFile
						.getSize())
						&& (file.getLastModified() == dualsnapshotFile.getLastModified())) {
					RemoteFile fileElement = new RemoteFile(
							file.getPath(), false);
					fileElement.setBaseDir(baseDirectory);
					fileElement
							.setSize(file.getSize());
					fileElement
							.setLastModified(file.getLastModified());
					this.outputFileList.add(fileElement);

				} else {
					currentImage.removeFile(file);
				}
			}

			else {
				currentImage.removeFile(file);
			}
		}
	}

	/**
	 * A modified file that is still changing keeps its old attributes in currentImage rather than
	 * being removed, so it still counts as modified next run; a vanished one is removed.
	 */
	private void dualSnapshotForModifiedFiles(MonitorSnapshot dualSnapshot,
			List<MonitorFile> list) {

		for (MonitorFile file : list) {
			int indx = Collections.binarySearch(dualSnapshot.getFiles(),
					file);

			if (indx >= 0) {
				MonitorFile dualSnapshotFile = dualSnapshot.getFiles().get(
						indx);

				if ((file.getLastModified() == dualSnapshotFile
						.getLastModified())
						&& (file.getSize() == dualSnapshotFile
								.getSize())) {
					RemoteFile fileElement = new RemoteFile(
							file.getPath(), false);
					fileElement.setBaseDir(baseDirectory);
					fileElement
							.setSize(file.getSize());
					fileElement
							.setLastModified(file.getLastModified());

					this.outputFileList.add(fileElement);

				} else {
					// still changing: restore the previous attributes so it is picked up on a later run
					indx = Collections.binarySearch(
							this.lastImage.getFiles(),
							file);
					MonitorFile lastFile = lastImage.getFiles().get(
							indx);

					indx = Collections.binarySearch(
							currentImage.getFiles(), file);
					MonitorFile currentFile = currentImage.getFiles().get(
							indx);
					currentFile.setSize(lastFile.getSize());
					currentFile.setLastModified(lastFile
									.getLastModified());

				}
			}

			else {
				currentImage.removeFile(file);
			}
		}
	}

	/**
	 * Needs no confirming listing: each file in the last snapshot that is missing from the current
	 * one is reported with its last known size and time.
	 */
	private void lookForDeletedFiles() {

		for (MonitorFile file : lastImage.getFiles()) {
			if (Collections.binarySearch(currentImage
					.getFiles(), file) < 0) {
				RemoteFile fileElement = new RemoteFile(
						file.getPath(), false);
				fileElement.setBaseDir(baseDirectory);
				fileElement
						.setSize(file.getSize());
				fileElement
						.setLastModified(file.getLastModified());
				this.outputFileList.add(fileElement);
			}
		}
	}
}
