/*
 * Static entry points for secure-mail package storage and for a list of "ignored" package files
 * recognised by size and content hash. Most methods open a pooled JDBC connection, delegate to
 * SecureMailDAO or the DAO factory, and rethrow SQL errors as DAOException. The ignored-file
 * methods share IgnoredPackageFileCache: uploads are hashed into a temp file by
 * insertLocalIgnoredPackageFile, then saveIgnoredPackageFiles moves them under the packages
 * directory, updates the database and cache, and asks workers to refresh. Incoming files are
 * matched against the cached entries by isPackageFileIgnored.
 */
package com.evtenia.ga.core.securemail;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.security.DefaultUserPrincipal;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.PackageFileVO;
import com.evtenia.dpa.dao.PackageRecipientVO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystemUtilities;
import com.evtenia.dpa.services.filesystem.ServiceLocalFile;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.CacheType;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.securemail.IgnoredPackageFileDAO;
import com.evtenia.ga.data.db.securemail.IgnoredPackageFileVO;
import com.evtenia.ga.data.db.securemail.SecureMailDAO;
import com.evtenia.ga.data.db.securemail.SecureMailSizeVO;
import com.evtenia.ga.ui.core.securemail.IgnoredPackageFileModal;
import com.evtenia.ga.ui.core.securemail.IgnoredPackageFileModalItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecureMailController {

  /**
   * Name of the subfolder of the packages directory that holds stored ignored files, each named by
   * its hash.
   */
  public static final String IGNORED_DIR = "ignored";

  private static final Logger LOGGER = LoggerFactory.getLogger(SecureMailController.class);

  protected static List<PackageVO> getTopPackagesBySize(int maxPackage, List<DomainVO> domains) throws DAOException {
    try (Connection connection = RDBMSDataSource.getConnection()) {
      return SecureMailDAO.getTopPackagesBySize(connection, maxPackage, domains);
    } catch (SQLException e) {
      throw new DAOException(e);
    }
  }

  public static List<SecureMailSizeVO> getSecureMailSizeByUser(int maxUsers, List<DomainVO> domains) throws DAOException {
    try (Connection connection = RDBMSDataSource.getConnection()) {
      return SecureMailDAO.getSecureMailSizeByUser(connection, maxUsers, domains);
    } catch (SQLException e) {
      throw new DAOException(e);
    }
  }

  /**
   * Newest packages first, by modified_on descending, starting at offset 0.
   */
  protected static List<PackageVO> getRecentPackages(int maxPackage, List<DomainVO> domains) throws DAOException {
    return DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getPackageDAO().getPackages(0, maxPackage, "modified_on", "desc", domains);
  }

  protected static IgnoredPackageFileModal getIgnoredPackageFileModal() {
    return IgnoredPackageFileCache.getInstance().getIgnoredPackageFileModal();
  }

  /**
   * Returns true when the stream matches a cached ignored entry of equal size and hash. The stream
   * is hashed lazily, at most once, and only if some entry has the same size. For example, with
   * entries of sizes 10, 20 and 20 and a 20-byte stream, hashing happens at the second entry and
   * that hash is reused for the third.
   */
  protected static boolean isPackageFileIgnored(InputStream is, long size, String filename) throws DAOException {
    List<IgnoredPackageFileVO> ignoredVOs = IgnoredPackageFileCache.getInstance().getIgnoredPackageFileVOs();
    String hash = null;
    try {
      for (IgnoredPackageFileVO ignoredVO : ignoredVOs) {
        if (size == ignoredVO.getSize()) {
          if (hash == null)
            hash = hashFile(is);

          if (ignoredVO.getHash().equals(hash)) {
            String msg = MessageFormat.format(PackageCoreMessages.getBundleString("debug.ignoredPackageFile"), filename, hash);
            LOGGER.debug(msg);
            return true;
          }
        }
      }
    } catch (IOException | NoSuchAlgorithmException e) {
      throw new DAOException(e.getMessage(), e);
    } finally {
      // The caller's stream is always closed here, even if it was never read because no size
      // matched.
      IOUtils.closeQuietly(is);
    }
    return false;
  }

  /**
   * Same size-then-hash match as the stream variant, but it opens the file itself. When a package
   * is given, its encryption info is passed for secure packages so the hash covers the decrypted
   * content.
   */
  protected static boolean isPackageFileIgnored(ServiceFile file, PackageVO pack) throws DAOException {
    List<IgnoredPackageFileVO> ignoredVOs = IgnoredPackageFileCache.getInstance().getIgnoredPackageFileVOs();
    InputStream fis = null;
    String hash = null;
    try {
      for (IgnoredPackageFileVO ignoredVO : ignoredVOs) {
        // The size comparison is a cheap filter: the file is opened only when at least one entry
        // has exactly this size.
        if (file.getSize() == ignoredVO.getSize()) {
          // the file is read and hashed only once
          if (hash == null) {
            if (pack != null) {
              InputStreamOptions options = new InputStreamOptions();
              if (pack.isSecure())
                options.setEncryptionInfo(pack.getEncryptionInfo());
              fis = file.getInputStream(options);
            } else
              fis = file.getInputStream();

            hash = hashFile(fis);
          }

          if (ignoredVO.getHash().equals(hash)) {
            String msg = MessageFormat.format(PackageCoreMessages.getBundleString("debug.ignoredPackageFile"), file.getName(), hash);
            LOGGER.debug(msg);
            return true;
          }
        }
      }
    } catch (FileSystemException | IOException | NoSuchAlgorithmException e) {
      throw new DAOException(e.getMessage(), e);
    } finally {
      // fis stays null if no size matched, so nothing was opened.
      IOUtils.closeQuietly(fis);
    }
    return false;
  }

  /**
   * Reads the stream to the end, takes its SHA-1 digest, decodes those digest bytes as UTF-8 text,
   * and returns the SHA-1 hex of that text. insertLocalIgnoredPackageFile builds hashes the same
   * way, so stored hashes and hashes of incoming files match only while both places follow these
   * steps.
   */
  private static String hashFile(InputStream fis) throws NoSuchAlgorithmException, IOException {
    MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
    byte[] bytes = new byte[8912];
    int byteCount = 0;
    while ((byteCount = fis.read(bytes)) != -1)
      messageDigest.update(bytes, 0, byteCount);
    String hashInput = new String(messageDigest.digest(), "UTF-8");
    String hash = DigestUtils.sha1Hex(hashInput);
    return hash;
  }

  /**
   * Applies the modal to storage: first removes cached entries that are no longer in the modal,
   * then stores new items whose hash is not yet cached. Returns true if anything changed, in which
   * case the worker cache refresh is also triggered. One connection serves all inserts and deletes
   * and is closed in finally.
   */
  protected static boolean saveIgnoredPackageFiles(DefaultUserPrincipal principal, IgnoredPackageFileModal modal) throws DAOException {
    Connection connection = null;
    try {
      connection = RDBMSDataSource.getConnection();
      // Resolved with the principal's rights and created if absent, so the later resolve calls
      // have a parent folder.
      ServiceFile ignoredDir = getIgnoredPackageDirectory(principal);
      boolean modified = false;

      //check for ignored files deleted
      List<IgnoredPackageFileVO> removedPackageFile = getRemovedAttachments(modal);
      // Each removal deletes the stored file, the database row and the cache entry, all keyed by
      // the hash.
      for (IgnoredPackageFileVO vo : removedPackageFile) {
        ignoredDir.resolve(vo.getHash()).delete();
        IgnoredPackageFileDAO.deleteIgnoredPackageFile(connection, vo.getHash());
        IgnoredPackageFileCache.getInstance().removeIgnoredPackageFile(vo.getHash());
        modified = true;
      }

      //for new ignored package file create new file
      List<IgnoredPackageFileModalItem> attachments = modal.getIgnoredAttachments();
      // Read after the removals above, so only surviving cached entries count as already present.
      List<IgnoredPackageFileVO> attachmentsVO = IgnoredPackageFileCache.getInstance().getIgnoredPackageFileVOs();
      for (IgnoredPackageFileModalItem item : attachments) {
        boolean attFound = false;
        for (IgnoredPackageFileVO vo : attachmentsVO) {
          if (vo.getHash().equals(item.getHash())) {
            attFound = true;
            break;
          }
        }

        // Items already in the cache are skipped; only new hashes reach the copy step, whose
        // source is the temp file made by insertLocalIgnoredPackageFile.
        if (!attFound) {
          ServiceLocalFile tempFile = ServiceFileSystemUtilities.resolveLocalFile(item.getTempLocation());
          ServiceFile dest = ignoredDir.resolve(item.getHash());
          // If a file with this hash is already stored, the upload is dropped: the temp file is
          // deleted and no row is inserted.
          if (!dest.isExists()) {
            dest.createNewFile();
            FileUtilities.copy(tempFile.getInputStream(), dest.getOutputStream());
            try {
              tempFile.delete();
            } catch (FileSystemException fe) {
              //ignore
            }
            // The database row and the cache entry are added only after the content has been
            // copied.
            IgnoredPackageFileDAO.insertIgnoredPackageFile(connection, item.getVo());
            IgnoredPackageFileCache.getInstance().insertIgnoredPackageFile(item.getVo());
            modified = true;
          } else {
            try {
              tempFile.delete();
            } catch (FileSystemException fe) {
              //ignore
            }
          }
        }
      }
      // Notifies workers once per call, not once per change.
      if (modified)
        SystemWorkerDispatcher.refreshCache(CacheType.IGNORED_PACKAGE_FILE_CACHE);

      return modified;
    } catch (FileSystemException | IOException e) {
      throw new DAOException(e.getMessage(), e);
    } finally {
      RDBMSDataSource.closeConnection(connection);
    }
  }

  /**
   * Returns the cached entries whose hash does not appear among the modal's VOs. Matching entries
   * are collected and then removed from the list obtained from the cache, and that list is what is
   * returned.
   */
  private static List<IgnoredPackageFileVO> getRemovedAttachments(IgnoredPackageFileModal modal) {
    List<IgnoredPackageFileVO> attachmentsVO = IgnoredPackageFileCache.getInstance().getIgnoredPackageFileVOs();
    List<IgnoredPackageFileVO> result = new ArrayList<>();
    for (IgnoredPackageFileVO vo : attachmentsVO) {
      // A cached entry that matches several modal VOs is added to result several times; removeAll
      // still drops it.
      for (IgnoredPackageFileVO modalVO : modal.getIgnoredAttachmentVOs()) {
        if (vo.getHash().equals(modalVO.getHash()))
          result.add(vo);
      }
    }
    attachmentsVO.removeAll(result);
    return attachmentsVO;
  }

  /**
   * Copies the upload to a temp file while hashing it in the same pass, then renames the temp file
   * to its hash. Fails with a DAOException when the hash is already listed in the modal or the
   * rename fails. Returns a new item that points at the renamed file, which
   * saveIgnoredPackageFiles later copies into the ignored directory.
   */
  protected static IgnoredPackageFileModalItem insertLocalIgnoredPackageFile(IgnoredPackageFileModal modal, InputStream is, String fileName, long size) throws DAOException {
    OutputStream fos = null;
    InputStream fis = is;
    try {
      // An empty suffix is given, so the name has no extension; the file is later renamed to the
      // bare hash.
      File tempFile = File.createTempFile("sec_mail_ignored", "");
      fos = new FileOutputStream(tempFile);

      MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
      byte[] bytes = new byte[8912];
      int byteCount = 0;
      // Each chunk is written to disk and fed to the digest, so the stream is read only once.
      while ((byteCount = fis.read(bytes)) != -1) {
        messageDigest.update(bytes, 0, byteCount);
        fos.write(bytes, 0, byteCount);
      }
      // Closed before the rename so the file is complete; the finally block closes them again
      // quietly.
      fos.close();
      fis.close();

      // Same digest-then-hex steps as hashFile, so the result can be compared with cached hashes.
      String hashInput = new String(messageDigest.digest(), "UTF-8");
      String hash = DigestUtils.sha1Hex(hashInput);
      //check in attachments
      for (IgnoredPackageFileModalItem item : modal.getIgnoredAttachments()) {
        // A duplicate within the modal's pending items is rejected, and its temp file is removed
        // first.
        if (item.getHash().equals(hash)) {
          tempFile.delete();
          String msg = MessageFormat.format(PackageCoreMessages.getBundleString("error.hashAlreadyExists"), fileName);
          throw new DAOException(msg);
        }
      }

      //check in existing files
      File destinationFile = new File(Paths.get(tempFile.getParent()).resolve(hash).toString());
      // The target sits in the temp directory and is named by the hash. A failed rename is
      // reported as a duplicate upload with the same message as the modal check.
      if (!tempFile.renameTo(destinationFile)) //duplicate file
      {
        tempFile.delete();
        String msg = MessageFormat.format(PackageCoreMessages.getBundleString("error.hashAlreadyExists"), fileName);
        throw new DAOException(msg);
      }

      IgnoredPackageFileVO vo = new IgnoredPackageFileVO();
      vo.setHash(hash);
      vo.setName(fileName);
      vo.setSize(size);

      // The size comes from the caller's argument, not from the bytes read.
      IgnoredPackageFileModalItem res = new IgnoredPackageFileModalItem(vo, true);
      res.setTempLocation(destinationFile.getPath());

      return res;

    } catch (IOException | NoSuchAlgorithmException e) {
      throw new DAOException(e.getMessage(), e);
    } finally {
      IOUtils.closeQuietly(fos);
      IOUtils.closeQuietly(fis);
    }
  }

  /**
   * Locates the ignored-files folder under the configured packages directory, resolved for the
   * given principal.
   */
  private static ServiceFile getIgnoredPackageDirectory(DefaultPrincipal principal) throws FileSystemException {
    ServiceFile dest = ServiceFileSystemUtilities.resolveFile(DPASettings.getCurrentSettings()
      .getPackagesDirectory()
      .resolve(IGNORED_DIR)
      .getAbsolutePath(), principal);
    if (!dest.exists())
      dest.mkdir();

    return dest;
  }

  protected static void refreshIgnoredPackageFileCache() {
    IgnoredPackageFileCache.getInstance().refresh();
  }

  /**
   * createdBy is set only when a session is given; createdOn is always set to the current time
   * before the insert.
   */
  protected static void createPackage(PackageVO pack, UserSession session) throws DAOException {
    if (session != null)
      pack.setCreatedBy(session.getUserName());
    pack.setCreatedOn(new Timestamp(System.currentTimeMillis()));

    try (Connection connection = RDBMSDataSource.getConnection()) {
      SecureMailDAO.createPackage(connection, pack);
    } catch (SQLException | CryptoException e) {
      throw new DAOException(e);
    }
  }

  protected static void updatePackage(PackageVO pack) throws DAOException {
    try (Connection connection = RDBMSDataSource.getConnection()) {
      SecureMailDAO.updatePackage(connection, pack);
    } catch (SQLException e) {
      throw new DAOException(e);
    }
  }

  protected static int updatePackageSendStatus(String packageID, String sendStatus, Timestamp lastSend) throws DAOException {
    try (Connection connection = RDBMSDataSource.getConnection()) {
      return SecureMailDAO.updatePackageSendStatus(connection, packageID, sendStatus, lastSend);
    } catch (SQLException e) {
      throw new DAOException(e);
    }
  }

  /**
   * Null or empty lists return at once, without opening a connection.
   */
  protected static void insertRecipients(List<PackageRecipientVO> recipients) throws DAOException {
    if (CollectionsUtilities.isEmpty(recipients))
      return;
    try (Connection connection = RDBMSDataSource.getConnection()) {
      SecureMailDAO.insertRecipients(connection, recipients);
    } catch (SQLException e) {
      throw new DAOException(e);
    }
  }

  protected static void clearRecipients(String packageID) throws DAOException {
    try (Connection connection = RDBMSDataSource.getConnection()) {
      SecureMailDAO.clearRecipients(connection, packageID);
    } catch (SQLException e) {
      throw new DAOException(e);
    }
  }

  protected static int updateRecipient(PackageRecipientVO recipient) throws DAOException {
    try (Connection connection = RDBMSDataSource.getConnection()) {
      return SecureMailDAO.updateRecipient(connection, recipient);
    } catch (SQLException e) {
      throw new DAOException(e);
    }
  }

  protected static PackageRecipientVO getRecipient(String recipID) throws DAOException {
    try (Connection connection = RDBMSDataSource.getConnection()) {
      return SecureMailDAO.getRecipient(connection, recipID);
    } catch (SQLException e) {
      throw new DAOException(e);
    }
  }

  /**
   * loadFiles is passed through to the DAO to choose whether the package's files are loaded with
   * its details.
   */
  protected static PackageVO getPackageDetails(String packageID, boolean loadFiles) throws DAOException {
    try (Connection connection = RDBMSDataSource.getConnection()) {
      return SecureMailDAO.getPackageDetails(connection, packageID, loadFiles);
    } catch (SQLException e) {
      throw new DAOException(e);
    }
  }

  protected static List<PackageFileVO> getPackageFiles(String packageID) throws DAOException {
    try (Connection connection = RDBMSDataSource.getConnection()) {
      return SecureMailDAO.getPackageFiles(connection, packageID);
    } catch (SQLException e) {
      throw new DAOException(e);
    }
  }
}
