package com.evtenia.ga.core.godrive;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystem;
import com.evtenia.ga.core.DiskUsage;
import com.evtenia.ga.core.PermissionNotAllowedException;
import com.evtenia.ga.core.encfolders.EncryptedFolderCache;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.evtenia.ga.core.godrive.comm.request.CopyFileFromRequest;
import com.evtenia.ga.core.godrive.comm.request.CopyFolderFromRequest;
import com.evtenia.ga.core.godrive.comm.request.GetListOfUserIdsWithAccessRequest;
import com.evtenia.ga.core.godrive.comm.request.GetSubscriptionRequest;
import com.evtenia.ga.core.godrive.comm.request.UpdateSubscriptionRequest;
import com.evtenia.ga.core.godrive.comm.response.BasicAPIResponse;
import com.evtenia.ga.core.godrive.comm.response.CopyFileFromResponse;
import com.evtenia.ga.core.godrive.comm.response.CopyFolderFromResponse;
import com.evtenia.ga.core.godrive.comm.response.GetListOfUserIdsWithAccessResponse;
import com.evtenia.ga.core.godrive.comm.response.GetSubscriptionResponse;
import com.evtenia.ga.core.godrive.email.EmailNotificationType;
import com.evtenia.ga.core.godrive.event.GoDriveEventIssuer;
import com.evtenia.ga.core.godrive.exceptions.NoAccessException;
import com.evtenia.ga.core.godrive.exceptions.PermissionDeniedException;
import com.evtenia.ga.core.upload.exception.FileAlreadyExistsException;
import com.evtenia.ga.data.db.godrive.GoDriveDAO;
import com.evtenia.ga.data.db.godrive.GoDriveItemUserVO;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.ui.core.util.BitUtils;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class GoDriveController {
    /**
     * Copies a local directory as a new folder under parentId, using the parent's role for the new
     * folder. Files the user may not download are skipped silently; subfolders are handed to
     * copyRecursiveFolderTo.
     */
    private static GoDriveItemVO copyFolderTo(ServiceFile srcDir, int parentId, int userId, UserSession session,
        Connection cnn, int filesSystemId, Locale locale)
      throws Exception
    {
      BaseFile file = null;
      InputStream is = null;
      GoDriveItemUserVO parentIdItem = null;
      GoDriveItemVO item = null;
      GoDriveItemVO uploadedItem = new GoDriveItemVO();
      long startTime = System.currentTimeMillis();
      GoDriveEventIssuer issuer = new GoDriveEventIssuer(session);
      try {
        try {
          // A failure to look up the parent or create the folder fires a folder-created-failed
          // event with both times set to now, then rethrows.
          parentIdItem = GoDriveDAO.getItemUser(cnn, parentId, userId);
          item = createFolder(cnn, session, srcDir.getName(), 
            parentId, parentIdItem.getRoleId(), userId);
        }
        catch (Exception ex) {
          issuer.fireFolderCreatedFailedEvent(System.currentTimeMillis(), 
            System.currentTimeMillis(), 
            srcDir.getName(), 
            parentId, 
            ex, 
            filesSystemId);
          throw ex;
        }

        // The iterator is raw, so each element is cast to ServiceFile.
        Iterator it = srcDir.listFiles().iterator();

        while (it.hasNext()) {
          ServiceFile sf = (ServiceFile)it.next();

          if (sf.isFile()){
            // Files without download permission are skipped without any event.
            if (!sf.getServiceFileInfo().isDownloadAllowed())
              continue;
            try
            {
              InputStreamOptions fso = new InputStreamOptions();
              // Monitoring and throttling are turned off because this is an internal copy, and the
              // encryption info lets encrypted folders be read as plain content.
              fso.setMonitored(false);
              fso.setThrottled(false);
              fso.setEncryptionInfo(EncryptedFolderCache.getInstance().getEncryptionInfo(sf));
              is = sf.getInputStream(fso);
              uploadedItem = uploadFile(cnn, item.getItemId(), sf.getName(), userId, session, is, sf.getSize(), filesSystemId, locale);

            }
            catch (Exception ex) {
              // uploadedItem here may be the empty GoDriveItemVO created at the start or the item
              // from the previous file, not the file that failed.
              file = getFile(uploadedItem);
              issuer.fireFileUploadFailedEvent(startTime, 
                System.currentTimeMillis(), 
                uploadedItem.getName(), file.getPath(), 
                uploadedItem.getCurrentFileSize(), 
                Integer.valueOf(item.getItemId()), 
                Integer.valueOf(uploadedItem.getCurrentRevNumber()), 
                Integer.valueOf(uploadedItem.getCurrentRevId()), 
                ex, 
                filesSystemId, 
                uploadedItem);

              throw ex;
            }
            finally {
              // The stream is closed per file so the next iteration does not leak the previous
              // one; the outer finally covers a throw before this point.
              IOUtils.closeQuietly(is);
            }

            // Commit after each file, so earlier files persist if a later file fails.
            RDBMSDataSource.commit(cnn);
            // Users with access are read after the commit so the success event sees the new item.
            List userswithaccess = GoDriveDAO.getItemUsers(cnn, uploadedItem.getItemId(), false, false);
            issuer.fireFileUploadSuccessfulEvent(startTime, System.currentTimeMillis(), uploadedItem, userswithaccess);

          }
          else {
            copyRecursiveFolderTo(cnn, session, sf, item.getItemId(), userId, filesSystemId, locale);
          }
        }
      }
      finally {
        IOUtils.closeQuietly(is);
      }
      return item;
    }
    /**
     * Depth-first copy of a local directory into an existing workspace folder; each file is
     * committed on its own, so files already copied stay when a later one fails and the exception
     * propagates.
     */
    private static void copyRecursiveFolderTo(Connection cnn, UserSession session, ServiceFile srcDir, int parentId, int userId, int filesSystemId, Locale locale)
      throws Exception
    {
      GoDriveItemUserVO parentIdItem = null;
      GoDriveItemVO item = null;
      GoDriveItemVO uploadedItem = new GoDriveItemVO();
      InputStream is = null;
      long startTime = System.currentTimeMillis();
      GoDriveEventIssuer issuer = new GoDriveEventIssuer(session);
      try
      {
        parentIdItem = GoDriveDAO.getItemUser(cnn, parentId, userId);
        item = createFolder(cnn, session, srcDir.getName(), 
          parentId, parentIdItem.getRoleId(), userId);
      }
      catch (Exception ex) {
        issuer.fireFolderCreatedFailedEvent(System.currentTimeMillis(), 
          System.currentTimeMillis(), 
          srcDir.getName(), 
          parentId, 
          ex, 
          filesSystemId);
        throw ex;
      }

      Iterator it = srcDir.listFiles().iterator();

      while (it.hasNext()) {
        ServiceFile sf = (ServiceFile)it.next();

        if (sf.isFile()){
          if (sf.getServiceFileInfo().isDownloadAllowed()) {
            try
            {
              InputStreamOptions fso = new InputStreamOptions();
              fso.setMonitored(false);
              fso.setThrottled(false);
              fso.setEncryptionInfo(EncryptedFolderCache.getInstance().getEncryptionInfo(sf));
              is = sf.getInputStream(fso);
              uploadedItem = uploadFile(cnn, item.getItemId(), sf.getName(), userId, session, is, sf.getSize(), filesSystemId, locale);

            }
            catch (Exception ex)
            {
              BaseFile file = getFile(uploadedItem);
              issuer.fireFileUploadFailedEvent(startTime, 
                System.currentTimeMillis(), 
                uploadedItem.getName(), file.getPath(), 
                uploadedItem.getCurrentFileSize(), 
                Integer.valueOf(item.getItemId()), 
                Integer.valueOf(uploadedItem.getCurrentRevNumber()), 
                Integer.valueOf(uploadedItem.getCurrentRevId()), 
                ex, 
                filesSystemId, 
                uploadedItem);

              throw ex;
            }
            finally {
              IOUtils.closeQuietly(is);
            }

            RDBMSDataSource.commit(cnn);
            List userswithaccess = GoDriveDAO.getItemUsers(cnn, uploadedItem.getItemId(), false, false);
            issuer.fireFileUploadSuccessfulEvent(startTime, System.currentTimeMillis(), uploadedItem, userswithaccess);
          }
        }
        else {
          copyRecursiveFolderTo(cnn, session, sf, item.getItemId(), userId, filesSystemId, locale);
        }
      }
    }



  /**
   * Copies one workspace file into a local directory. Errors never escape: they fire a
   * download-failed event and are put on the response.
   */
  protected static CopyFileFromResponse copyFileFrom(CopyFileFromRequest request)
  {
    UserSession session = request.getUserSession();
    GoDriveItemVO gditem = request.getGoDriveItem();
    ServiceFile destDir = request.getTargetDirectory();
    int requestorUserId = request.getUserId();
    String existsAction = request.getWhenFileExists();
    InputStream is = null;
    OutputStream os = null;
    // Stays true unless the target exists and the action is "skip".
    boolean overwrite = true;
    CopyFileFromResponse response = new CopyFileFromResponse();
    GoDriveEventIssuer issuer = new GoDriveEventIssuer(session);
    long startTime = System.currentTimeMillis();
    Connection cnn = null;
    try {
      cnn = RDBMSDataSource.getConnection(true);

      // READ permission is checked first; the per-user lookup then turns a missing row into
      // NoAccessException.
      GoDrivePermissionWorker.checkPermission(cnn, session, gditem.getItemId(), requestorUserId, GoDrivePermissionWorker.PermissionType.READ);
      try
      {
        GoDriveDAO.getItemByUser(cnn, gditem.getItemId(), requestorUserId, false, false);
      } catch (NoDataFoundException e) {
        throw new NoAccessException(GoDriveSystemMessages.getBundleString("error.item.access"));
      }

      // checkItemName rejects names that could leave destDir, such as "..", or contain a slash or
      // backslash.
      ServiceFile fileToWrite = destDir.resolve(checkItemName(gditem.getName()));

      if (!fileToWrite.exists()) {
        if (!fileToWrite.getServiceFileInfo().isWriteAllowed())
        {
          String msg = java.text.MessageFormat.format(GoDriveSystemMessages.getBundleString("log.permission.filesystem.uploadDenied"), new Object[] { gditem.getName() });
          throw new PermissionDeniedException(msg);
        }
        // "none" tells the caller no conflict handling was needed.
        response.setActionTaken("none");
      } else {
        response.setActionTaken(existsAction);
        String msg;
        if (existsAction.equals("overwrite")) {
          if (!fileToWrite.getServiceFileInfo().isOverwriteAllowed())
          {
            msg = GoDriveSystemMessages.getBundleString("log.permission.filesystem.overwriteDenied");
            throw new PermissionDeniedException(msg);
          }

        } else if (existsAction.equals("rename")) {
          // The renamed target is a new file, so write permission is checked again instead of
          // overwrite permission.
          fileToWrite = (ServiceFile)FileSystemUtilities.autoRename(fileToWrite);
          if (!fileToWrite.getServiceFileInfo().isWriteAllowed())
          {
            msg = GoDriveSystemMessages.getBundleString("log.permission.filesystem.uploadDenied");
            throw new PermissionDeniedException(msg);
          }
        }
        else if (existsAction.equals("skip")) {
          overwrite = false;
        }
        else {
          // Any action other than overwrite, rename or skip fails when the target exists,
          // including a null action only if the file exists; a null action would throw
          // NullPointerException here.
          throw new FileAlreadyExistsException("Item already exists");
        }
      }
      if (overwrite) {
        is = getItemInputStream(gditem.getItemId(), requestorUserId, false);
        OutputStreamOptions fso = new OutputStreamOptions();

        // Append is off so an overwrite replaces the whole file.
        fso.setAppend(false);
        fso.setMonitored(false);
        fso.setThrottled(false);
        fso.setEncryptionInfo(EncryptedFolderCache.getInstance().getEncryptionInfo(fileToWrite));
        os = fileToWrite.getOutputStream(fso);

        FileUtilities.copy(is, os);

        // The success event fires only when data was written; skip fires nothing.
        issuer.fireFileDownloadSuccessfulEvent(startTime, System.currentTimeMillis(), gditem);
      }
    }
    catch (Exception e) {
      issuer.fireFileDownloadFailedEvent(startTime, System.currentTimeMillis(), gditem, e);
      response.setException(e);
    }
    finally {
      IOUtils.closeQuietly(is);
      IOUtils.closeQuietly(os);
      RDBMSDataSource.closeConnection(cnn);
    }

    return response;
  }

  /**
   * Folder-copy helper: returns false when writing is not allowed, and throws
   * FileAlreadyExistsException instead of resolving conflicts, because folder copies have no
   * exists-action.
   */
  private static boolean copyFileFrom(Connection cnn, UserSession session, GoDriveItemVO gditem, ServiceFile destDir, int requestorUserId)
    throws DAOException, FileSystemException, IOException, GoDriveLockException, FileAlreadyExistsException, NoAccessException
  {
    InputStream is = null;
    OutputStream os = null;
    boolean copied = true;
    try
    {
      GoDriveDAO.getItemByUser(cnn, gditem.getItemId(), requestorUserId, false, false);
    } catch (NoDataFoundException ex) {
      throw new NoAccessException(GoDriveSystemMessages.getBundleString("error.item.access"));
    }

    ServiceFile fileToWrite = destDir.resolve(checkItemName(gditem.getName()));
    try
    {
      if (!fileToWrite.exists()) {
        if (!fileToWrite.getServiceFileInfo().isWriteAllowed()) {
          return false;
        }
      }
      else {
        throw new FileAlreadyExistsException(gditem.getName());
      }
      is = getItemInputStream(gditem.getItemId(), requestorUserId, false);
      OutputStreamOptions fso = new OutputStreamOptions();
      fso.setAppend(false);
      fso.setMonitored(false);
      fso.setThrottled(false);
      fso.setEncryptionInfo(EncryptedFolderCache.getInstance().getEncryptionInfo(fileToWrite));
      os = fileToWrite.getOutputStream(fso);
      FileUtilities.copy(is, os);
    }
    finally
    {
      IOUtils.closeQuietly(is);
      IOUtils.closeQuietly(os);
    }
    return copied;
  }

  /**
   * Copies a workspace folder tree into a new local folder. Copied and failed items are returned
   * even when an exception stops the copy partway.
   */
  protected static CopyFolderFromResponse copyFolderFrom(CopyFolderFromRequest request)
  {
    UserSession session = request.getUserSession();
    GoDriveItemVO gditem = request.getGoDriveItem();
    ServiceFile destDir = request.getTargetDirectory();
    ServiceFileSystem dfs = request.getFileSystem();
    int requestorUserId = request.getUserId();
    ServiceFile newFolderServiceFile = null;
    Connection cnn = null;
    CopyFolderFromResponse response = new CopyFolderFromResponse();

    List copiedItems = new ArrayList();
    List failedItems = new ArrayList();

    GoDriveEventIssuer issuer = new GoDriveEventIssuer(session);
    long startTime = System.currentTimeMillis();
    try
    {
      cnn = RDBMSDataSource.getConnection(true);

      GoDrivePermissionWorker.checkPermission(cnn, session, gditem.getItemId(), requestorUserId, GoDrivePermissionWorker.PermissionType.READ);
      try
      {
        GoDriveDAO.getItemByUser(cnn, gditem.getItemId(), requestorUserId, false, false);
      } catch (NoDataFoundException e) {
        throw new NoAccessException(GoDriveSystemMessages.getBundleString("error.item.access"));
      }

      // The top folder is recorded as failed before throwing, so the response lists it.
      if (!destDir.getServiceFileInfo().isMkDirAllowed()) {
        String msg = GoDriveSystemMessages.getBundleString("error.permission.makeDirDenied");
        failedItems.add(gditem);
        throw new PermissionDeniedException(msg);
      }

      // The root path already ends with a slash
      if (destDir.getServiceFileInfo().getVirtualPath().equals("/")) {
        newFolderServiceFile = createServiceFileDirectory(destDir.getServiceFileInfo().getVirtualPath() + checkItemName(gditem.getName()), dfs);
      }
      else {
        newFolderServiceFile = createServiceFileDirectory(destDir.getServiceFileInfo().getVirtualPath() + '/' + checkItemName(gditem.getName()), dfs);
      }

      // The folder counts as copied once created, even if its children later fail.
      copiedItems.add(gditem);

      List children = GoDriveAPI.getWorkspaceChildren(gditem.getItemId(), requestorUserId);
      Iterator iter = children.iterator();

      while (iter.hasNext())
      {
        GoDriveItemVO child = (GoDriveItemVO)iter.next();
        if (child.isFile()) {
          if (copyFileFrom(cnn, session, child, newFolderServiceFile, requestorUserId)) {
            copiedItems.add(child);
          } else {
            String msg = GoDriveSystemMessages.getBundleString("log.permission.filesystem.uploadDenied");
            issuer.fireFileDownloadFailedEvent(startTime, System.currentTimeMillis(), child, new PermissionDeniedException(msg));
            failedItems.add(child);
          }
        } else {
          // Subfolders share the same lists so results from the whole tree are collected in one
          // place.
          copyFolderFrom(cnn, session, child, newFolderServiceFile, dfs, requestorUserId, copiedItems, failedItems);
        }

      }

      // Success events are fired only after the whole tree is copied, and only for files, not
      // folders.
      Iterator iter2 = copiedItems.iterator();
      while (iter2.hasNext())
      {
        GoDriveItemVO copied = (GoDriveItemVO)iter2.next();
        if (copied.isFile())
          issuer.fireFileDownloadSuccessfulEvent(startTime, System.currentTimeMillis(), copied);
      }
    }
    catch (Exception e) {
      response.setException(e);
    }
    finally {
      RDBMSDataSource.closeConnection(cnn);
    }
    response.setCopiedItems(copiedItems);
    response.setFailedItems(failedItems);

    return response;
  }

  /**
   * Recursive step of copyFolderFrom. A file error fires a failed event and the loop continues,
   * but that file is not added to failedItems; folder errors propagate and stop the whole copy.
   */
  private static void copyFolderFrom(Connection cnn, UserSession session, GoDriveItemVO gditem, ServiceFile destDir, ServiceFileSystem dfs, int requestorUserId, List<GoDriveItemVO> copiedItems, List<GoDriveItemVO> failedItems)
    throws DAOException, FileSystemException, IOException, GoDriveLockException, PermissionNotAllowedException, FileAlreadyExistsException, NoAccessException
  {
    ServiceFile newFolderServiceFile = null;

    GoDriveEventIssuer issuer = new GoDriveEventIssuer(session);
    long startTime = System.currentTimeMillis();
    try
    {
      GoDriveDAO.getItemByUser(cnn, gditem.getItemId(), requestorUserId, false, false);
    }
    catch (NoDataFoundException e)
    {
      throw new NoAccessException(GoDriveSystemMessages.getBundleString("error.item.access"));
    }

    if (destDir.getServiceFileInfo().getVirtualPath().equals("/")) {
      newFolderServiceFile = createServiceFileDirectory(destDir.getServiceFileInfo().getVirtualPath() + checkItemName(gditem.getName()), dfs);
    }
    else {
      newFolderServiceFile = createServiceFileDirectory(destDir.getServiceFileInfo().getVirtualPath() + '/' + checkItemName(gditem.getName()), dfs);
    }

    copiedItems.add(gditem);

    List children = GoDriveAPI.getWorkspaceChildren(gditem.getItemId(), requestorUserId);
    Iterator iter = children.iterator();

    while (iter.hasNext())
    {
      GoDriveItemVO child = (GoDriveItemVO)iter.next();
      if (child.isFile())
      {
        try
        {
          if (copyFileFrom(cnn, session, child, newFolderServiceFile, requestorUserId)) {
            copiedItems.add(child);
          } else {
            String msg = GoDriveSystemMessages.getBundleString("log.permission.filesystem.uploadDenied");
            issuer.fireFileDownloadFailedEvent(startTime, System.currentTimeMillis(), child, new PermissionDeniedException(msg));
            failedItems.add(child);
          }
        }
        catch (Exception ex)
        {
          issuer.fireFileDownloadFailedEvent(startTime, System.currentTimeMillis(), child, ex);
        }
      }
      else {
        copyFolderFrom(cnn, session, child, newFolderServiceFile, dfs, requestorUserId, copiedItems, failedItems);
      }

    }
  }
  /**
   * Fails instead of merging into an existing folder; mkdir permission is checked before
   * existence.
   */
  private static ServiceFile createServiceFileDirectory(String fileName, ServiceFileSystem dsf) throws FileSystemException, PermissionNotAllowedException, FileAlreadyExistsException {
    ServiceFile sf = dsf.getFile(fileName);
    if (!sf.getServiceFileInfo().isMkDirAllowed())
    {
      String msg = java.text.MessageFormat.format(GoDriveSystemMessages.getBundleString("error.mkdir.not.allowed"), new Object[] { fileName });
      throw new PermissionNotAllowedException(msg);
    }
    if (sf.exists())
    {
      throw new FileAlreadyExistsException("Folder already exists");
    }
    sf.mkdir();
    return sf;
  }

  /**
   * Guards path building: names are joined to a directory path, so separators and dot entries are
   * refused.
   */
  private static String checkItemName(String name) throws IOException {
    if (name == null || name.equals(".") || name.equals("..") || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0) {
      throw new IOException("Invalid item name: " + name);
    }
    return name;
  }

  protected static GetListOfUserIdsWithAccessResponse getUserIdListWithAccess(GetListOfUserIdsWithAccessRequest request)
  {
    GetListOfUserIdsWithAccessResponse response = new GetListOfUserIdsWithAccessResponse();
    Connection cnn = null;
    try
    {
      cnn = RDBMSDataSource.getConnection();
      response.setUserIds(GoDriveDAO.getUserIdListForItem(cnn, request.getItemId(), true));
    }
    catch (DAOException ex)
    {
      response.setException(ex);
    }
    finally
    {
      RDBMSDataSource.closeConnection(cnn);
    }

    return response;
  }

  protected static GetSubscriptionResponse getSubscription(GetSubscriptionRequest request)
  {
    Connection cnn = null;
    GetSubscriptionResponse response = new GetSubscriptionResponse();
    try
    {
      cnn = RDBMSDataSource.getConnection();
      int subscriptionInt = GoDriveDAO.getSubscription(cnn, request.getItem().getItemUserId());
      // -1 from the DAO means no subscription row; the response list is then left unset.
      if (subscriptionInt != -1) {
        response.setSubscriptionList(BitUtils.decode(subscriptionInt, EmailNotificationType.getMaxBits()));
      }
    } catch (DAOException ex) {
      response.setException(ex);
    } finally {
      RDBMSDataSource.closeConnection(cnn);
    }

    return response;
  }

  protected static BasicAPIResponse saveSubscription(UpdateSubscriptionRequest request) {
    Connection cnn = null;
    BasicAPIResponse response = new BasicAPIResponse();
    try {
      cnn = RDBMSDataSource.getConnection();
      // The notification list is packed into an int bit mask, the same form getSubscription
      // decodes.
      int value = BitUtils.encode(request.getNotificationEventList());
      GoDriveDAO.updateSubscription(cnn, request.getItem().getItemUserId(), value);
    } catch (DAOException ex) {
      response.setException(ex);
    } finally {
      RDBMSDataSource.closeConnection(cnn);
    }

    return response;
  }

  /**
   * The connection is always closed, including on the normal return path.
   */
  protected static int getItemCount(UserSession session, int requestorUserId) throws DAOException
  {
    Connection cnn = null;
    int itemCount = 0;
    try {
      cnn = RDBMSDataSource.getConnection(true);
      return GoDriveDAO.getItemCount(cnn, requestorUserId);
    }
    catch (DAOException ex) {
      throw ex;
    }
    finally {
      RDBMSDataSource.closeConnection(cnn);
    }
  }

  protected static void deleteRootWorkspace(UserSession session, int requestorUserId) throws DAOException
  {
    Connection cnn = null;
    try
    {
      cnn = RDBMSDataSource.getConnection(true);
      GoDriveItemVO rootFolderVO = GoDriveDAO.getRootFolder(cnn, requestorUserId);
      // Deletes the user's root folder item; what happens to its children depends on the DAO.
      GoDriveDAO.deleteItem(cnn, rootFolderVO.getItemId());
    }
    catch (DAOException ex) {
      throw ex;
    }
    finally {
      RDBMSDataSource.closeConnection(cnn);
    }
  }

  protected static DiskUsage getUserDiskUsage(WebUserSession session)
    throws DAOException
  {
    WebUserVO vo = session.getUser();
    Connection cnn = null;
    try
    {
      cnn = RDBMSDataSource.getConnection(true);
      long goDriveUsedDiskSpace = GoDriveDAO.getUserDiskUsage(cnn, vo.getId());
      // Allowed space comes from the user record, used space from the database, both in bytes.
      long goDriveAllowedDiskSpace = vo.getGoDriveAllowedDiskSpaceInBytes();
      return new DiskUsage(goDriveAllowedDiskSpace, goDriveUsedDiskSpace);
    }
    catch (DAOException ex) {
      throw ex;
    }
    finally {
      RDBMSDataSource.closeConnection(cnn);
    }
  }
}
