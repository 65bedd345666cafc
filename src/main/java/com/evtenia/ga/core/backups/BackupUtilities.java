/*
 * Writes backups of a folder tree under the product's home backup directory. Callers choose a
 * folder by backup type, build a timestamped target name with an extension that matches the
 * compression, and call doBackup. doBackup creates the parent folder, renames around an existing
 * target, and sends the work to zip, tar-gzip or a plain recursive copy. Library and file-system
 * exceptions come back as IOException. Archive entry names are relative paths with forward
 * slashes, and only files become entries.
 */
package com.evtenia.ga.core.backups;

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
 * A class aggregating methods to perform backups.
 * 
 */
public class BackupUtilities {
  
  /**
   * Resolves to the userdata/backups folder under the home directory, built with the platform's
   * separator.
   */
  public static final String GOANYWHERE_BACKUP_DIRECTORY = SystemInfo.GOANYWHERE_HOME + File.separator + "userdata" + File.separator + "backups";

  /**
   * Get a backup folder, depending on the type of the backup.
   */
  public static File getBackupFolder(BackupType type) {
    // ENCRYPTED_FOLDER and any unlisted type use the backups root itself, while the other two
    // types get their own subfolder.
    File homeBackupDir = new File(GOANYWHERE_BACKUP_DIRECTORY);
    File backupFolder = null;
    switch (type) {
      case DERBY_DATABASE:
        backupFolder = new File(homeBackupDir, "derbydatabase");
        break;
      case ENCRYPTED_FOLDER:
        backupFolder = homeBackupDir;
        break;
      case AUDIT_LOG_INDEX:
        backupFolder = new File(homeBackupDir, "auditlogindex");
        break;
      default:
        backupFolder = homeBackupDir;
        break;
    }
    return backupFolder;
  }
  
  /**
   * Retrieve a target file for the backup.
   */
  public static File getBackupTarget(String baseBackupName, CompressionFormat compressionFormat, BackupType type) throws IOException {
    // A null target folder makes the overload below pick the type's default folder.
    return getBackupTarget(baseBackupName, null, compressionFormat, type);
  }
  
  /**
   * Get the suitable backup file target to which the backup will be stored.
   */
  public static File getBackupTarget(String baseBackupName, File targetFolder, CompressionFormat compressionFormat, BackupType type) throws IOException {
    File backupFolder = null;
    // Repeats the mapping in getBackupFolder, so the two must change together.
    if (targetFolder == null) {
      File homeBackupDir = new File(GOANYWHERE_BACKUP_DIRECTORY);
      switch (type) {
        case DERBY_DATABASE:
          backupFolder = new File(homeBackupDir, "derbydatabase");
          break;
        case ENCRYPTED_FOLDER:
          backupFolder = homeBackupDir;
          break;
        case AUDIT_LOG_INDEX:
          backupFolder = new File(homeBackupDir, "auditlogindex");
          break;
        default:
          backupFolder = homeBackupDir;
          break;
      }
    } else {
      backupFolder = targetFolder;
    }
    String backupFileName = getBackupFileName(baseBackupName);
    File backupTarget = null;

    // default to an uncompressed FS backup, with no zip
    if (compressionFormat == CompressionFormat.ZIP) {
      backupTarget = new File(backupFolder, backupFileName + ".zip");
    } else if (compressionFormat == CompressionFormat.TAR_GZ) {
      backupTarget = new File(backupFolder, backupFileName + ".tar.gz");
    } else {
      backupTarget = new File(backupFolder, backupFileName);
    }

    return backupTarget;
  }
  
  /**
   * Produce an "readable" filename - name.date as a string.
   */
  public static String getBackupFileName(String baseBackupName) {
    // The timestamp has one-second resolution, so two calls in the same second give the same name;
    // doBackup's auto-rename handles that clash. A new formatter is made per call because
    // SimpleDateFormat is not thread-safe.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
    String datePortion = sdf.format(new Date(System.currentTimeMillis()));
    return baseBackupName + "." + datePortion;
  }

  /**
   * Perform a backup of a folder
   */
  public static void doBackup(BaseFile source, File target, CompressionFormat compression, ZipEventListener zipListener) throws IOException {
    File tfParent = target.getParentFile();
    
    // mkdirs returns false on failure, which becomes an IOException naming the folder.
    if (!tfParent.exists()) {
      if (!tfParent.mkdirs()) {
        String message = MessageFormat.format(CommonMessages.getSystemString("error.failedToCreateDir"), tfParent.getPath());
        throw new IOException(message);
      }
    }
    
    // The renamed file replaces target, so the backup never overwrites an existing file.
    if (target.exists()) {
      target = FileUtilities.autoRename(target);
    }
    
    try {
      // Any format other than ZIP or TAR_GZ, null included, falls through to a plain copy.
      if (compression == CompressionFormat.ZIP) {
        zipDirectory(source, target, zipListener);
      } else if(compression == CompressionFormat.TAR_GZ) {
        tarDirectory(source, target);
      } else {
        copyDirectory(source, target);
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
   * Copy a directory recursively
   */
  public static void copyDirectory(BaseFile src, File tgt) throws FileSystemException, IOException {
    
    // File.mkdirs returns false when the folder already exists, so this copy needs a target that
    // is not yet there; doBackup's auto-rename provides one.
    if (!tgt.mkdirs()) {
      String message = MessageFormat.format(CommonMessages.getSystemString("error.failedToCreateDir"), tgt);
      throw new IOException(message);
    }
    
    // Subfolders recurse with a matching child target, and files are streamed into new files of
    // the same name.
    for (BaseFile bf : src.listFiles()) {
      if (bf.isDirectory()) {
        copyDirectory(bf, new File(tgt, bf.getName()));
      } else {
        FileUtilities.copy(bf.getInputStream(), new FileOutputStream(new File(tgt, bf.getName())));
      }
    }
  }

  /**
   * Perform zip of a "zip" backup file.
   */
  public static void zipDirectory(BaseFile sourceDirectory, File targetFile, ZipEventListener zipEventListener) throws IPWorksZipException, FileSystemException, IOException, TooManyListenersException {
    // Archives the contents of sourceDirectory rather than the folder itself: each top-level child
    // is queued, and subfolders are walked by addFileToZip.
    Zip zip = new Zip();
    
    // The listener is optional; a null one is simply not registered.
    if (zipEventListener != null)
      zip.addZipEventListener(zipEventListener);
    

    zip.setRuntimeLicense("IPWORKS_RUNTIME_LICENSE_PLACEHOLDER"); 
    zip.setCompressionLevel(3);
    zip.setArchiveFile(targetFile.getPath());

    // Entry names are written as UTF-8, so non-ASCII file names survive in the archive.
    zip.config("Encoding=UTF-8");

    for (BaseFile bf : sourceDirectory.listFiles()) {
      // The source root is set as the base directory on each child, and addFileToZip does the same
      // for nested ones, before its entry name is computed.
      bf.setBaseDir(sourceDirectory);
      addFileToZip(zip, sourceDirectory, bf);
    }
    
    // Entries are only queued until this call writes the archive; reset then clears the
    // component's state.
    zip.compress();
    zip.reset();
  }

  /**
   * Add a file to the zip component instance. The function recurses as long as
   * it encounters subfolders.
   */
  private static void addFileToZip(Zip zip, BaseFile baseDir, BaseFile target) throws FileSystemException, IOException {
    String backupEntryPath = getZipFileEntryName(target);

    // Folders produce no entry of their own, so an empty folder leaves nothing in the archive.
    if (!target.isDirectory()) {
      zip.getFiles().add(new ZIPFile(backupEntryPath, target.getInputStream()));
    }
    if (target.isDirectory()) {
      for (BaseFile bf : target.listFiles()) {
        bf.setBaseDir(baseDir);
        addFileToZip(zip, baseDir, bf);
      }
    }
  }

  /**
   * Perform a TAR + GZIP backup of a folder.
   */
  public static void tarDirectory(BaseFile sourceDir, File targetFile) throws IPWorksZipException, FileSystemException, IOException {
    Tar tarball = new Tar();
    tarball.setRuntimeLicense("IPWORKS_RUNTIME_LICENSE_PLACEHOLDER");
    tarball.setArchiveFile(targetFile.getPath());
    // Gzip is applied to the tar stream, which matches the ".tar.gz" name from getBackupTarget.
    tarball.setUseGzipCompression(true);
    for (BaseFile bf : sourceDir.listFiles()) {
      bf.setBaseDir(sourceDir);
      addFileToTar(tarball, sourceDir, bf);
    }
    tarball.compress();
    tarball.reset();
  }

  private static void addFileToTar(Tar tarball, BaseFile baseDir, BaseFile target) throws FileSystemException, IOException {
    String backupEntryPath = getZipFileEntryName(target);
    // Mirrors addFileToZip: only files become tar entries, and folders recurse with the same base
    // directory.
    if (!target.isDirectory()) {
      tarball.getFiles().add(new TARFile(backupEntryPath, target.getInputStream()));
    }
    if (target.isDirectory()) {
      for (BaseFile bf : target.listFiles()) {
        bf.setBaseDir(baseDir);
        addFileToTar(tarball, baseDir, bf);
      }
    }
  }

  /**
   * retrieve a relative path to a file/folder to be added as a ZIP entry.
   */
  private static String getZipFileEntryName(BaseFile target) throws FileSystemException {
    String backupEntryPath = FileSystemUtilities.getRelativePath(target);
    // Forward slashes are used whatever the platform separator, since archive entry names use "/".
    backupEntryPath = backupEntryPath.replace(File.separatorChar, '/');
    
    // A directory name gets a trailing slash, for example "logs" becomes "logs/".
    if (target.isDirectory() && !backupEntryPath.endsWith("/"))
      backupEntryPath += "/";
    return backupEntryPath;
  }
}
