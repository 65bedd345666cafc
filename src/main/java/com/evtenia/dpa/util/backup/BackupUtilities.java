package com.evtenia.dpa.util.backup;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;

import ipworkszip.IPWorksZipException;
import ipworkszip.TARFile;
import ipworkszip.Tar;
import ipworkszip.ZIPFile;
import ipworkszip.Zip;
import ipworkszip.ZipEventListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TooManyListenersException;

/**
 * Static helpers that name, place and write backups of a directory tree as a plain copy, a zip or
 * a gzip-compressed tar.
 */
public class BackupUtilities {
	public static final String GOANYWHERE_BACKUP_DIRECTORY = SystemInfo.GOANYWHERE_HOME + File.separator + "userdata" + File.separator + "backups";

	// Runtime license for the IP*Works Zip components
	private static final String RUNTIME_LICENSE = "YOUR_IPWORKS_ZIP_RUNTIME_LICENSE";

	/**
	 * Returns the default backup path for a particular backup type.
	 * 
	 * This method does not create the directory on the file system. To obtain the full name of a backup, use {@link #getBackupTarget(String, File, CompressionFormat, BackupType)}
	 * 
	 * @param backupType The backup type
	 * 
	 * @return The backup path
	 */
	public static File getBackupFolder(BackupType backupType) {
		// Only a path is built here; nothing is created on disk until doBackup or copyDirectory
		// runs.
		File backupDir = new File(GOANYWHERE_BACKUP_DIRECTORY);
		File outputDir = null;
		switch (backupType) {
		case DERBY_DATABASE:
			outputDir = new File(backupDir, "derbydatabase");
			break;
		case ENCRYPTED_FOLDER:
			outputDir = backupDir;
			break;
		// Any type without its own case shares the root backup folder with encrypted folder
		// backups.
		default:
			outputDir = backupDir;
		}

		return outputDir;
	}

	/**
	 * Obtains the target of the backup based on the provided parameters. The backup
	 * name will be appended a timestamp and the appropriate compression extension.
	 * 
	 * @param baseName          The base name of the backup
	 * @param compressionFormat The type of compression that will be used.
	 * @param backupType        The type of backup being created.
	 * 
	 * @return A File object representing the target.
	 * @throws IOException
	 */
	public static File getBackupTarget(String baseName, CompressionFormat compressionFormat, BackupType backupType) throws IOException {
		return getBackupTarget(baseName, null, compressionFormat, backupType);
	}

	/**
	 * Obtains the target of the backup based on the provided parameters. The backup
	 * name will be appended a timestamp and the appropriate compression extension.
	 * 
	 * @param baseName          The base name of the backup
	 * @param destinationDir    The directory where the backup will be stored
	 * @param compressionFormat The type of compression that will be used.
	 * @param backupType        The type of backup being created.
	 * 
	 * @return A File object representing the target.
	 * @throws IOException
	 */
	public static File getBackupTarget(String baseName, File destinationDir, CompressionFormat compressionFormat, BackupType backupType) throws IOException {
		File backupDest = null;

		// A null destination means the default folder for the backup type.
		if (destinationDir == null) {
			// The default base directory
			File outputDir = getBackupFolder(backupType);
			backupDest = outputDir;
		} else {
			backupDest = destinationDir;
		}

		// Now append the date to the backup name
		String fmtDate = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(System.currentTimeMillis()));
		// With a base name of "config" at 14:05:09 on a day written 20240301, this gives
		// "config.20240301_140509"; two calls within the same second give the same name.
		String backupName = baseName + "." + fmtDate;
		File backupTargetFile = null;

		// Now create the appropriate compression
		if (compressionFormat == CompressionFormat.ZIP) {
			backupTargetFile = new File(backupDest, backupName + ".zip");
		} else if (compressionFormat == CompressionFormat.TAR_GZ) {
			backupTargetFile = new File(backupDest, backupName + ".tar.gz");
		} else {
			// NONE gets no extension, because that backup is a directory copy rather than an
			// archive file.
			backupTargetFile = new File(backupDest, backupName);
		}

		return backupTargetFile;
	}

	/**
	 * Creates missing parent folders, picks a free name if the target exists, then writes it in
	 * the chosen format. Archive and file system errors are rethrown as IOException so callers
	 * handle one exception type.
	 */
	public static void doBackup(BaseFile homeDir, File backupTarget, CompressionFormat compressionFormat, ZipEventListener zipEventListener) throws IOException {
		// The target must have a parent path; a bare file name gives null here and the exists
		// check then throws.
		File parentDir = backupTarget.getParentFile();
		if (!parentDir.exists()) {
			// If it doesn't exist then make it
			if (!parentDir.mkdirs()) {
				String message = MessageFormat.format(CommonMessages.getSystemString("error.failedToCreateDir"), parentDir.getPath());
				throw new IOException(message);

			}
		}

		// rename the file if needed
		if (backupTarget.exists()) {
			// The renamed file replaces the target, so the backup is written beside the existing
			// one and never overwrites it.
			backupTarget = FileUtilities.autoRename(backupTarget);
		}

		try {
			// Now do the backup
			if (compressionFormat == CompressionFormat.ZIP) {
				zipDirectory(homeDir, backupTarget, zipEventListener);
			} else if (compressionFormat == CompressionFormat.TAR_GZ) {
				tarDirectory(homeDir, backupTarget);
			} else {
				// Just copy the file
				copyDirectory(homeDir, backupTarget);
			}
		} catch (FileSystemException e) {
			throw new IOException(e.getMessage(), e);
		} catch (IPWorksZipException e) {
			throw new IOException(e.getMessage(), e);
		} catch (TooManyListenersException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * Recursively copies the contents of a directory into a newly created target
	 * directory.
	 * 
	 * @param sourceDir The directory to copy from
	 * @param targetDir The directory to create and copy into
	 * @throws IOException
	 * @throws FileSystemException
	 */
	public static void copyDirectory(BaseFile sourceDir, File targetDir) throws FileSystemException, IOException {
		// mkdirs returns false when the directory already exists, so copying into an existing
		// folder fails here instead of merging.
		if (!targetDir.mkdirs()) {
			String message = MessageFormat.format(CommonMessages.getSystemString("error.failedToCreateDir"), targetDir);
			throw new IOException(message);
		}

		for (BaseFile childFile : sourceDir.listFiles()) {
			if (childFile.isDirectory()) {
				copyDirectory(childFile, new File(targetDir, childFile.getName()));
			} else {
				// Directories recurse with the same rule, so each level must be a new folder.
				FileUtilities.copy(childFile.getInputStream(), new FileOutputStream(new File(targetDir, childFile.getName())));
			}
		}
	}

	/**
	 * Zips up the contents of a directory.
	 * 
	 * @param sourceDir        The source directory.
	 * @param zipFile          The output zip.
	 * @param zipEventListener A listener that will listen to the compression events.
	 * 
	 * @throws IPWorksZipException
	 * @throws FileSystemException
	 * @throws IOException
	 * @throws TooManyListenersException
	 */
	public static void zipDirectory(BaseFile sourceDir, File zipFile, ZipEventListener zipEventListener) throws IPWorksZipException, FileSystemException, IOException, TooManyListenersException {
		// Each call uses a new Zip object, so the listener added below applies only to this
		// archive.
		Zip zip = new Zip();
		zip.addZipEventListener(zipEventListener);
		zip.setRuntimeLicense(RUNTIME_LICENSE);
		// Level 3 keeps compression fast on large trees at the cost of a larger file.
		zip.setCompressionLevel(3);
		zip.setArchiveFile(zipFile.getPath());
		for (BaseFile childFile : sourceDir.listFiles()) {
			// The base directory is set on each entry before its name is worked out, so entry
			// names are relative to sourceDir.
			childFile.setBaseDir(sourceDir);
			addFileToZip(zip, sourceDir, childFile);
		}
		
		// Entries are only queued before this point; compress writes the whole archive at once,
		// and reset clears the component after.
		zip.compress();
		zip.reset();
	}	
	
	/**
	 * Only files become entries; a directory adds just its children, so empty directories are not
	 * kept in the archive.
	 */
	private static void addFileToZip(Zip zip, BaseFile homeDir, BaseFile file) throws FileSystemException, IOException {
		String zipFileEntryName = getZipFileEntryName(file);
		if (!file.isDirectory()) {
			zip.getFiles().add(new ZIPFile(zipFileEntryName, file.getInputStream()));
		}
		
		if (file.isDirectory()) {
			for (BaseFile childFile : file.listFiles()) {
				// Every nested entry keeps the top-level directory as its base, so names hold the
				// full relative path and not just the last folder.
				childFile.setBaseDir(homeDir);
				addFileToZip(zip, homeDir, childFile);
			}				
		}
	}
	
	public static void tarDirectory(BaseFile sourceDir, File tarFile) throws IPWorksZipException, FileSystemException,  IOException{
		Tar tar = new Tar();
		tar.setRuntimeLicense(RUNTIME_LICENSE);
		tar.setArchiveFile(tarFile.getPath());
		// Gzip is turned on before compress so the output matches the ".tar.gz" name that
		// getBackupTarget gives.
		tar.setUseGzipCompression(true);
		for (BaseFile childFile : sourceDir.listFiles()) {
			childFile.setBaseDir(sourceDir);
			addFileToTar(tar, sourceDir, childFile);
		}
		
		tar.compress();
		tar.reset();
	}	
	
	/**
	 * Follows the same rules as addFileToZip: files are queued, directories only recurse, and
	 * every entry is relative to sourceDir.
	 */
	private static void addFileToTar(Tar tar, BaseFile sourceDir, BaseFile file) throws FileSystemException, IOException {
		String zipFileEntryName = getZipFileEntryName(file);
		if (!file.isDirectory()) {
			tar.getFiles().add(new TARFile(zipFileEntryName, file.getInputStream()));
		}
		
		if (file.isDirectory()) {
			for (BaseFile childFile : file.listFiles()) {
				childFile.setBaseDir(sourceDir);
				addFileToTar(tar, sourceDir, childFile);
			}				
		}
	}
	
	/**
	 * Used by the zip utilities. This will produce a path to the file relative to the homedir but without the homedir name. 
	 * Also, it will change all path separators to a generic '/' since that works on both Windows and Linux.
	 * 
	 * For example, on a linux server with the GoAnywhere installed in GoAnywhere12/, the homeDir would be "GoAnywhere12/" and the file name would be "GoAnywhere12/userdata/users.xml"
	 * This method will return "userdata/users.xml" without the leading slash.
	 *  
	 * @param file The file
	 * @return A string pointing to the file relative to the homedir but without the homeDir name. 
	 * @throws FileSystemException
	 */
	private static String getZipFileEntryName(BaseFile file) throws FileSystemException {
		String path = FileSystemUtilities.getRelativePath(file);						
		path = path.replace(File.separatorChar, '/');
		
		// A directory name gets a trailing slash; the add methods call this for directories too,
		// but only file entries are stored.
		if (file.isDirectory() && !path.endsWith("/")) {
			path = path + "/";
		}				
		
		return path;
	}		
}
