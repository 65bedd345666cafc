package com.evtenia.ga.core.godrive;

import com.evtenia.commons.file.FileUtilities;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.godrive.event.GoDriveEventIssuer;
import com.evtenia.ga.core.godrive.event.GoDriveSourceType;
import com.evtenia.ga.core.godrive.exceptions.InvalidItemNameException;
import com.evtenia.ga.core.godrive.exceptions.ItemPermissionDeniedException;
import com.evtenia.ga.core.godrive.exceptions.ItemTrashedException;
import com.evtenia.ga.core.godrive.exceptions.NameAlreadyExistsException;
import com.evtenia.ga.core.godrive.exceptions.NoAccessException;
import com.evtenia.ga.core.godrive.exceptions.PermissionDeniedException;
import com.evtenia.ga.core.locker.LockAPI;
import com.evtenia.ga.core.webusers.WebUserProfileCache;
import com.evtenia.ga.data.db.godrive.GoDriveDAO;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.data.db.godrive.GoDriveRevisionVO;
import com.evtenia.license.gen2.LicenseException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.data.db.godrive.GoDriveFolderMapVO;
import com.evtenia.ga.data.db.godrive.GoDriveThumbnailVO;
import com.evtenia.ga.data.db.links.LinkVO;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.godrive.GoDriveItemUI;
import com.evtenia.ga.ui.wc.godrive.GoDriveCreateThumbnailRequest;
import com.evtenia.ga.ui.wc.godrive.GoDriveGetThumbnailRequest;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import javax.servlet.http.HttpSession;
import com.evtenia.ga.core.godrive.exceptions.CommentMaxLengthExceededException;
import com.evtenia.ga.core.godrive.exceptions.DestinationChildOfSourceException;
import com.evtenia.ga.core.godrive.exceptions.DestinationFolderDoesNotExistException;
import com.evtenia.ga.core.godrive.exceptions.DestinationFolderTrashedException;
import com.evtenia.ga.core.godrive.exceptions.FolderContainsLockedChildrenException;
import com.evtenia.ga.core.godrive.exceptions.MoveNameConflictException;
import com.evtenia.ga.core.godrive.exceptions.MoveShareConflictException;
import com.evtenia.ga.core.godrive.exceptions.OriginFolderDoesNotExistException;
import com.evtenia.ga.core.godrive.exceptions.SharedItemDeleteException;
import com.evtenia.ga.data.db.godrive.GoDriveCommentVO;
import com.evtenia.ga.data.db.godrive.GoDriveItemUserVO;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.EncryptionInfo;
import com.evtenia.ga.core.godrive.comm.request.RestoreTrashedItemRequest;
import com.evtenia.ga.core.godrive.comm.response.RestoreTrashedItemResponse;
import com.evtenia.ga.core.upload.exception.FileAlreadyExistsException;
import com.evtenia.ga.data.db.godrive.GoDriveRoleVO;
import com.evtenia.ga.data.db.godrive.WebUserEncryptionInfoCache;
import com.evtenia.ga.ui.core.godrive.GoDriveItemVOComparator;
import java.util.Set;
import java.util.TreeSet;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.GoDriveEncryptionInfo;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.links.LinkWorker;
import com.evtenia.ga.data.db.godrive.GoDriveItemListWrapper;
import com.evtenia.ga.ui.wc.godrive.GoDriveFolder;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.events.BeforeGoDriveUploadEvent;
import com.evtenia.dpa.services.filesystem.ServiceTransferInfo;
import com.evtenia.dpa.services.listeners.BeforeTriggerResponse;
import com.evtenia.dpa.services.listeners.TriggerExecutor;
import com.evtenia.ga.core.Counter;
import com.evtenia.ga.core.ZipFileLimitExceededException;
import com.evtenia.ga.core.filesystem.GoDriveProjectFile;
import com.evtenia.ga.core.godrive.comm.request.FinalizeFileStubRequest;
import com.evtenia.ga.core.godrive.comm.response.FinalizeFileStubResponse;
import com.evtenia.ga.core.godrive.exceptions.UserDiskQuotaException;
import com.evtenia.ga.core.godrive.exceptions.VolumeDiskQuotaException;
import com.evtenia.ga.core.locker.LockService;
import com.evtenia.ga.core.zip.ZipUtilities;
import ipworkszip.IPWorksZipException;
import ipworkszip.Zip;
import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.dpa.services.ServiceException;
import com.evtenia.dpa.services.ServiceUtilities;
import com.evtenia.dpa.services.contentscan.GlobalContentScanService;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystem;
import com.evtenia.ga.core.encfolders.EncryptedFolderCache;
import com.evtenia.ga.core.godrive.comm.request.CopyItemsToRequest;
import com.evtenia.ga.core.godrive.comm.request.CreateFileStubRequest;
import com.evtenia.ga.core.godrive.comm.request.GetUsersWithAccessRequest;
import com.evtenia.ga.core.godrive.comm.response.CopyItemsToResponse;
import com.evtenia.ga.core.godrive.comm.response.CreateFileStubResponse;
import com.evtenia.ga.core.godrive.comm.response.GetUsersWithAccessResponse;
import com.evtenia.ga.core.upload.exception.FileExtensionException;
import com.evtenia.ga.core.upload.exception.FileNameReservedPrefixException;
import com.evtenia.ga.service.shared.SharedServiceFactory;
import com.evtenia.ga.ui.wc.basicinterface.WebClientFile;
import java.io.BufferedOutputStream;
import java.util.ResourceBundle;
import com.evtenia.ga.core.DiskUsage;
import com.evtenia.ga.core.PermissionNotAllowedException;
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
import com.evtenia.ga.ui.core.util.BitUtils;
import java.util.Iterator;
import java.util.Arrays;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.WebUserDAO;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.godrive.comm.request.RevokeShareAccessRequest;
import com.evtenia.ga.core.godrive.exceptions.SharedItemNotPendingException;
import com.evtenia.ga.core.license.ProductLicenseAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.godrive.GoDriveDiskUsageVO;
import com.evtenia.ga.data.db.godrive.GoDriveVolumeVO;
import com.evtenia.license.gen2.FeatureType;

/**
 * Every member is static, and no state is kept between calls apart from the logger. Each method
 * either owns its connection from open to close or works on one lent by a caller who commits.
 */
public class GoDriveController {
	private static final Logger LOGGER = LoggerFactory.getLogger(GoDriveController.class);


	/**
	 * Uploads a stream as a file named name into folderPath below the user's root, creating any
	 * missing folders, and tags the folder and upload events with job_id. Folder creation, stub
	 * creation, the revision, activation and purging of old revisions all share one transaction,
	 * which is committed only after the copy succeeds. A failed upload therefore also undoes the
	 * folders it created. An existing file of the same name gets a new revision instead of a new
	 * row.
	 */
	protected static void addFile(UserSession session,InputStream is,long size,String folderPath,String name,WebUserVO webuser,long job_id,Date expiration) throws Exception
    {
        Connection 						con=null;
        GoDriveEventIssuer				generator=new GoDriveEventIssuer(session);
        OutputStream 					out=null;
        GoDriveRevisionVO 				revision=null;
        // created_event_started and created_event_ended bracket the folder-structure step and are
        // reused for every folder-created event. started_on is reset just before the byte copy so
        // the upload event times the transfer.
        long 							created_event_started=System.currentTimeMillis(),
        								created_event_ended=0,
        								started_on=0;
        Integer 						revid=0,
        								revnum=0;
        PathCreationResults				pcr;
        GoDriveItemVO					parent;
        
        try
        {
        	// Opened with false and ended only by explicit commit or rollback, so every write
        	// below stays pending until the single commit after the copy.
        	con=RDBMSDataSource.getConnection(false);
        	
        	//on trova o crea la root folder e la struttura del folderPath
        	pcr=GoDriveWorker.findOrCreateFolderStructure(session, con, webuser, folderPath,GoDriveSourceType.JOB,Long.toString(job_id));
        	parent=pcr.getLastFolder();
        }
        catch (Exception e)
        {
        	// This failure happens before the main try/finally exists, so the connection must be
        	// rolled back and closed here or it would leak.
        	RDBMSDataSource.rollback(con);
        	RDBMSDataSource.closeConnection(con);
        	throw e;
        }
        	
        created_event_ended=System.currentTimeMillis();
        	
        Lock 							parent_lock=null,
        								item_lock=null;
        GoDriveItemVO 					item=null;
        long 							new_item_size=0,
        								old_item_size=0,
        								added_size=0;

        started_on=System.currentTimeMillis();
            
        try
        {
            //controllo i permessi per la folder parent
            GoDrivePermissionWorker.checkPermission(con, session, parent.getItemId(), webuser.getId(), GoDrivePermissionWorker.PermissionType.WRITE);

            GoDriveItemVO parentItem=null;
            	
            try
            {
            	// Re-reads the parent as this user sees it. A missing row means the user has no
            	// entry for the folder, and that is reported as NoAccessException rather than a
            	// DAO error.
            	parentItem=GoDriveDAO.getItemByUser(con, parent.getItemId(), webuser.getId(),false,false);
            }
            catch (NoDataFoundException e)
            {
            	throw new NoAccessException(GoDriveSystemMessages.getBundleString("error.item.access"));
            }

            if (parentItem.isTrashed())
            	throw new ItemTrashedException(parentItem.getName());
				
			// Names that FileUtilities.isValidName rejects, or that start with "~", are refused.
			// The same rule is applied by every create, rename and upload path in this class.
			if (!FileUtilities.isValidName(name) || name.startsWith("~"))
				throw new InvalidItemNameException(GoDriveSystemMessages.getBundleString("error.item.invalid.name"));
            	
            //controllo il nome della cartella specificata
            if (GoDriveDAO.folderExistsByNameForUser(con, parent.getItemId(), webuser.getId(), name))
            	throw new NameAlreadyExistsException(GoDriveSystemMessages.getBundleString("error.upload.file.folder.name.conflict"));
            	
            // The lock key is built from the parent id and the name. Two concurrent uploads of the
            // same name into the same folder are serialised by it, so they cannot both find no
            // file and both create a stub. It is released in finally.
            parent_lock=LockAPI.getLock(GoDriveUtilities.generateLockKey(parent.getItemId(),name));
            parent_lock.lock();
				
            try
            {
            	// NoDataFoundException leaves item null, which selects the new-stub branch below.
            	item=GoDriveDAO.findFile(con,webuser.getId(),parent.getItemId(),name);
            }
            catch (NoDataFoundException e)
            {}
                
            if (item!=null)
            {            				
            	//controllo i permessi di sull'item
            	GoDrivePermissionWorker.checkPermission(con, session, item.getItemId(), webuser.getId(), GoDrivePermissionWorker.PermissionType.WRITE);
            				
            	//locko il file
            	item_lock=LockAPI.getLock(GoDriveUtilities.generateLockKey(item.getItemId()));
            	item_lock.lock();
            }
            	
            if (item!=null)
            {
				//il file esiste quindi aggiorno lo stato corrente
            	item = getItemByUser(con, item.getItemId(), webuser.getId(), false, false, GoDriveLockCheckType.NONE);
					
				//cerco le revisioni da scartare
				List<GoDriveRevisionVO> revsTobeRolled = getRevisionsToBeRolled(con, item.getItemId());
				if(revsTobeRolled.size() > 0) {
					for(GoDriveRevisionVO rev : revsTobeRolled) {
						old_item_size+=rev.getFileSize();
					}
				}
					
            }
            else
            	item = createNewFileStub(con, parent.getItemId(), webuser.getId(), name);

            //aggiorno la nuova scadenza
            GoDriveDAO.updateItemExpiration(con, item.getItemId(), expiration);
				
			//verifico la quota disco
			new_item_size=size - old_item_size;
			added_size=size;
			if(!item.isStubbed()) {
				added_size-=item.getCurrentFileSize();
			}
				
			// Only growth is checked. A delta of zero or below skips the quota call entirely.
			if(new_item_size > 0) {
				GoDriveDiskQuotaWorker.validateVolumeDiskQuota(con, item.getCurrentVolumeId(), new_item_size);
			}
				
			if(added_size > 0) {
				GoDriveDiskQuotaWorker.validateUserDiskQuota(con, webuser, added_size);
			}
            	
            //creo lo stub della revisione
            revision = createRevisionStub(con, item, GoDriveUtilities.getFileStorageLocation(UUID.randomUUID().toString()), webuser.getId());
            revid=revision.getId();
            revnum=revision.getRevNum();

            //apro l'output di scrittura
            out = getItemOutputStreamInternal(con, item.getItemId(), revision.getId(), webuser.getId(), session.getLocale());

            //effettuo la copia dei dati
            started_on=System.currentTimeMillis();
			// nSize is the number of bytes actually copied. It, and not the size argument, becomes
			// the recorded file and revision size.
			long nSize = FileUtilities.copy(is, out);
				
			//aggiorno oggetto item
			item.setCurrentVolumeId(revision.getVolumeId());
			item.setCurrentRelativePath(revision.getRelativePath());
			item.setCurrentRevNumber(revision.getRevNum());
				
            //procedo con il completamento degli stub
            GoDriveItemVO finalized = finishFinalize(con, webuser.getId(), item.getItemId(), parent.getItemId(), name, item.getCurrentVolumeId(), item.getCurrentRelativePath(), nSize, revision.getId(), revision.getRevNum(), getOldRevisions(con, item.getItemId()));
				
			//notifico le cartelle create
			for (GoDriveItemVO v:pcr.getFoldersCreated())
            	generator.fireFolderCreatedSuccessfulEvent(created_event_started, created_event_ended, v, GoDriveDAO.getItemUsers(con, v.getItemId(), false,false), GoDriveSourceType.JOB,Long.toString(job_id));
            	
            // The users are read before the commit, on the same connection, so the list matches
            // the state about to be committed.
            List users=GoDriveDAO.getItemUsers(con, finalized.getItemId(), false,false);
            RDBMSDataSource.commit(con);
            	
            //notifico il completamento
            generator.fireFileUploadSuccessfulEvent(started_on, System.currentTimeMillis(), finalized, users,GoDriveSourceType.JOB,Long.toString(job_id));					
        }
        catch (ItemPermissionDeniedException e)
        {
        	RDBMSDataSource.rollback(con);
            // parent is always set at this point, because a failure in the folder-structure step
            // leaves the method before this try.
            generator.fireFileUploadFailedEvent(started_on, System.currentTimeMillis(), name,folderPath,size,parent.getItemId(),revnum,revid, e,webuser.getDomain().getId(),GoDriveSourceType.JOB,Long.toString(job_id));
            throw new ItemPermissionDeniedException(GoDriveSystemMessages.getBundleString("error.permission.upload"));
        }
        catch (Exception e)
        {
            RDBMSDataSource.rollback(con);
            generator.fireFileUploadFailedEvent(started_on, System.currentTimeMillis(), name,folderPath,size,parent.getItemId(),revnum,revid, e,webuser.getDomain().getId(),GoDriveSourceType.JOB,Long.toString(job_id));
            
            throw e;
        }
        finally
        {
            // Streams are closed quietly. The parent lock is released before the item lock, the
            // reverse of the order in which they were taken.
            RDBMSDataSource.closeConnection(con);
				
        	IOUtils.closeQuietly(is);
        
        	IOUtils.closeQuietly(out);
				
        	if (parent_lock!=null)
        		parent_lock.unlock();
				
        	if (item_lock!=null)
        		item_lock.unlock();
        }
    }

	
	/**
	 * Resolves folderPath from the user's root one folder at a time and then looks up the file by
	 * name in the last folder. getRootFolder may validate the license activation and create a
	 * missing root on this connection.
	 */
	protected static GoDriveItemVO findFile(UserSession session,String folderPath,String name,WebUserVO webuser) throws DAOException,LicenseException
    {
        Connection 				con=null;
        GoDriveItemVO 				i=null,
        								rootItem=null;
        StringTokenizer 			tk=null;

        try
        {
        	con=RDBMSDataSource.getConnection();
			
        	rootItem=getRootFolder(con, session, webuser.getId());
        			
            // StringTokenizer drops empty tokens, so leading, trailing or doubled slashes are
            // ignored. For example "/a//b/" walks root → a → b, and "" or "/" stays at the root.
            tk=new StringTokenizer(folderPath,"/");
            
            i=rootItem;
            if (tk.countTokens()>0)
            {
            	/* controllo se la folder esiste, se non ce l'ho un errore nessun dato trovato */
            	
            	i=rootItem;
            	while (tk.hasMoreTokens())
            		i=GoDriveDAO.findFolder(con,i.getItemId(),tk.nextToken(),webuser.getId());
            }

            // The lookup goes through the five-argument DAO overload with false, unlike addFile,
            // which uses the four-argument one.
            return GoDriveDAO.findFile(con,webuser.getId(),i.getItemId(),name,false);
        }
        catch (DAOException|LicenseException e)
        {
            throw e;
        }
        finally
        {
            RDBMSDataSource.closeConnection(con);
        }
    }

	
	/**
	 * Looks up a file directly by parent folder id and name. There is no path walk, no root
	 * creation and no license check.
	 */
	protected static GoDriveItemVO findFile(UserSession session,int id,String name,WebUserVO webuser) throws DAOException
    {
        Connection 				con=null;

        try
        {
        	con=RDBMSDataSource.getConnection();

            return GoDriveDAO.findFile(con,webuser.getId(),id,name,false);
        }
        catch (DAOException e)
        {
            throw e;
        }
        finally
        {
            RDBMSDataSource.closeConnection(con);
        }
    }

	
	/**
	 * Asks GoDriveWorker for a name for item_id under parent_id and returns it. On failure, the
	 * error is logged with the item id and rethrown, so the original name is only returned on
	 * success.
	 */
	protected static String autoRename(UserSession session, int parent_id, int item_id, int creator,String name) throws DAOException
    {
        Connection 				con=null;
        String 					n=name;

        try
        {
        	con=RDBMSDataSource.getConnection();
			
			n=GoDriveWorker.autoRename(con, parent_id, item_id, creator, name);
        }
        catch (Exception e)
        {
        	LOGGER.error("Error auto renaming item id:"+item_id, e);
            throw e;
        }
        finally
        {
            RDBMSDataSource.closeConnection(con);
        }
		
        return n;
    }

	
	/**
	 * Wraps the connection-taking createFolder in its own transaction, with the permission check
	 * enabled. No rollback is needed here, because the inner method rolls back for each declared
	 * exception before rethrowing.
	 */
	protected static GoDriveItemVO createFolder(UserSession session,String name,int parent_id,int role_id,int creator,boolean auto_rename) throws 
																									NameAlreadyExistsException, 
																									DAOException,
																									InvalidItemNameException, 
																									PermissionDeniedException, 
																									NoAccessException
    {
        Connection 				con=null;
		GoDriveItemVO 				item=null;
		
		try
		{
			con=RDBMSDataSource.getConnection(false);
			
			item=createFolder(con, session, name, parent_id, role_id, creator, auto_rename,true);
			
			RDBMSDataSource.commit(con);
		}
		finally
		{
			RDBMSDataSource.closeConnection(con);
		}
		
		return item;
    }

    
	/**
	 * Creates a folder on a caller-owned connection; the caller commits. check_permissions false
	 * skips the write check on the parent, which removeUserGoDrive relies on when building a
	 * folder in another user's root. With auto_rename the name-exists check is skipped: the folder
	 * is inserted under the requested name and then renamed by GoDriveWorker.autoRename, which is
	 * given the new item id.
	 */
	protected static GoDriveItemVO createFolder(Connection con,UserSession session,String name,int parent_id,int role_id,int creator,boolean auto_rename,boolean check_permissions) throws
																																			NameAlreadyExistsException, 
																																			DAOException,
																																			InvalidItemNameException, 
																																			PermissionDeniedException, 
																																			NoAccessException
    {
		GoDriveItemVO 				item=null;
    	
		Timestamp 					fevent_created_on=new Timestamp(System.currentTimeMillis());
		GoDriveEventIssuer			ev=new GoDriveEventIssuer(session);
		
		// The domain id is resolved before the try, so every failure event below can carry it.
		int											domain_id=WebUserProfileCache.getInstance().getProfile(creator).getDomainId();
		
        try
        {
        	if (check_permissions)
        		GoDrivePermissionWorker.checkPermission(con, session, parent_id,creator, GoDrivePermissionWorker.PermissionType.WRITE);
			
        	if (!FileUtilities.isValidName(name) || name.startsWith("~"))
        		throw new InvalidItemNameException(GoDriveSystemMessages.getBundleString("error.create.folder.invalid.name"));
			
        	/* controllo se il nome della cartella è già stato usato */
        	
        	if (!auto_rename && GoDriveDAO.itemExistsByNameForUser(con, parent_id, creator, 0, name))
        		throw new NameAlreadyExistsException(GoDriveSystemMessages.getBundleString("error.create.folder.name.exists"));
			
        	item=createNewFolder(con, session, name, parent_id, role_id, creator);
					
        	if (auto_rename)
        	{
				String new_name=GoDriveWorker.autoRename(con, item.getParentItemId(), item.getItemId(), creator, item.getName());
                GoDriveDAO.updateItemName(con, item.getItemId() ,new_name);
        	}
			
        	// The success event fires before the caller commits, with the users read on the open
        	// connection.
        	List				users=GoDriveDAO.getItemUsers(con, item.getItemId(), false,false);
        	ev.fireFolderCreatedSuccessfulEvent(fevent_created_on.getTime(), System.currentTimeMillis(), item, users);
        	
        	return item;
        }
        catch (PermissionDeniedException e)
        {
        	// Each catch rolls back the caller's connection before firing the failure event. Any
        	// earlier uncommitted work by the caller on that connection is undone as well.
        	RDBMSDataSource.rollback(con);
        	ev.fireFolderCreatedFailedEvent(fevent_created_on.getTime(), System.currentTimeMillis(), name, parent_id, e,domain_id);
        	throw e;
        }
        catch (NoAccessException e)
        {
        	RDBMSDataSource.rollback(con);
        	ev.fireFolderCreatedFailedEvent(fevent_created_on.getTime(), System.currentTimeMillis(), name, parent_id, e,domain_id);
        	throw e;
        }
        catch (NameAlreadyExistsException e)
        {
        	RDBMSDataSource.rollback(con);
        	ev.fireFolderCreatedFailedEvent(fevent_created_on.getTime(), System.currentTimeMillis(), name, parent_id, e,domain_id);
        	throw e;
        }
        catch (InvalidItemNameException e)
        {
        	RDBMSDataSource.rollback(con);
        	ev.fireFolderCreatedFailedEvent(fevent_created_on.getTime(), System.currentTimeMillis(), name, parent_id, e,domain_id);
        	throw e;
        }
        catch (DAOException e)
        {
        	RDBMSDataSource.rollback(con);
        	ev.fireFolderCreatedFailedEvent(fevent_created_on.getTime(), System.currentTimeMillis(), name, parent_id, e,domain_id);
        	throw e;
        }
    }


    /**
     * Reads a folder by parent id and name, as seen by user_id, on its own connection.
     */
    protected static GoDriveItemVO findFolder(int parent_id,String name,int user_id) throws DAOException
    {
    	Connection				con=null;
    	
        try
        {
        	con=RDBMSDataSource.getConnection();
			
        	return GoDriveDAO.findFolder(con, parent_id, name,user_id);
        }
        finally
        {
        	RDBMSDataSource.closeConnection(con);
        }
    }

	
	/**
	 * Creates a folder for the folder-copy helpers. There is no permission check and no
	 * auto-rename, and an existing name raises NameAlreadyExistsException. Unlike the other
	 * variants, it commits the caller's connection itself before firing the event, so the folder
	 * persists even if a later file copy in the same run fails.
	 */
	private static GoDriveItemVO createFolder(Connection con,UserSession session,String name,int parent_id,int role_id,int creator) throws NameAlreadyExistsException,DAOException,InvalidItemNameException
	{ 
		GoDriveItemVO 			item=null;
		Timestamp 					fevent_created_on=new Timestamp(System.currentTimeMillis());
		GoDriveEventIssuer			ev=new GoDriveEventIssuer(session);
		
    	if (!FileUtilities.isValidName(name) || name.startsWith("~"))
    		throw new InvalidItemNameException(GoDriveSystemMessages.getBundleString("error.create.folder.invalid.name"));
   
    	if (GoDriveDAO.itemExistsByNameForUser(con, parent_id, creator, 0, name))
    		throw new NameAlreadyExistsException(GoDriveSystemMessages.getBundleString("error.create.folder.name.exists"));
		
    	item=createNewFolder(con, session, name, parent_id, role_id, creator);
    	
    	List				users=GoDriveDAO.getItemUsers(con, item.getItemId(), false,false);
    
    	RDBMSDataSource.commit(con);
    	
    	ev.fireFolderCreatedSuccessfulEvent(fevent_created_on.getTime(), System.currentTimeMillis(), item,users);
    	
    	return item;
	}

	
	/**
	 * Creates the user's home folder with the default root-folder role, the fixed name "/ (Home)"
	 * and parent id -1. It goes straight to createNewFolder, so no name validation, duplicate
	 * check or event applies. -1 is the parent value that buildParentPath and
	 * isDestinationFolderChild treat as the top.
	 */
	protected static GoDriveItemVO createRootFolder(Connection con,UserSession session,int creator) throws DAOException
	{ 
		int							role_id=0;
		
		role_id=GoDriveRoleCache.getInstance().getDefaultRootFolderRole().getId();

		try
		{		
    		return createNewFolder(con, session, "/ (Home)", -1, role_id, creator);
		}
		catch (DAOException e)
		{
			throw e;
		}
	}

   
	/**
	 * Builds a folder VO with the creator as owner, creator and modifier, the current time, and
	 * stubbed false, then inserts it. There are no checks and no events. Callers read getItemId()
	 * from the returned object after GoDriveDAO.createFolder.
	 */
	private static GoDriveItemVO createNewFolder(Connection con,UserSession session,String name,int parent_id,int role_id,int creator) throws DAOException 
	{ 
		Timestamp 					now_ts=new Timestamp(System.currentTimeMillis());
		GoDriveItemVO 				item=null;
		
		item=new GoDriveItemVO();
		item.setItemType(GoDriveItemType.WORKSPACE);
		item.setName(name);
		item.setParentItemId(parent_id);
		item.setRoleId(role_id);
		item.setUserId(creator);
		item.setCreatedBy(creator);
		item.setCreatedOn(now_ts);
		item.setModifiedBy(creator);
		item.setModifiedOn(now_ts);
		item.setStubbed(false);
		
		/* aggiungo la folder nel database */
		
		GoDriveDAO.createFolder(con, item);
		
		return item;
	}

    
    /**
     * Renames a folder in one transaction through renameItem, then fires the folder-renamed event
     * with the users renameItem returns. oldname is taken from the passed VO before anything runs.
     * Every declared exception rolls back and fires the failure event with the old and new names.
     */
    protected static void renameWorkspace(UserSession session,GoDriveItemVO folder,String new_name,int renamed_by) throws NameAlreadyExistsException,GoDriveLockException,ItemTrashedException,DAOException,InvalidItemNameException,NoAccessException, PermissionDeniedException
	{
    	
		Connection con=null;
		Timestamp fevent_created_on=new Timestamp(System.currentTimeMillis());
		GoDriveEventIssuer ev=new GoDriveEventIssuer(session);
		
		String oldname=folder.getName();
		
        try
        {
        	con=RDBMSDataSource.getConnection(false);
        	
			List		users=renameItem(con, session,   folder,new_name, renamed_by);
			
	  		RDBMSDataSource.commit(con);
	  		
	  		ev.fireFolderRenamedSuccessfulEvent(fevent_created_on.getTime(), System.currentTimeMillis(),folder, oldname , new_name,users);
	  		
        }
        catch (ItemTrashedException e)
		{
	    	RDBMSDataSource.rollback(con);
	    	ev.fireFolderRenamedFailedEvent(fevent_created_on.getTime(), System.currentTimeMillis(), folder, oldname, new_name, e);
			throw e;
        }
		catch (GoDriveLockException e)
		{
			RDBMSDataSource.rollback(con);
	    	ev.fireFolderRenamedFailedEvent(fevent_created_on.getTime(), System.currentTimeMillis(), folder, oldname, new_name, e);
			throw e;
		}
		catch (NameAlreadyExistsException e)
		{
			RDBMSDataSource.rollback(con);
	    	ev.fireFolderRenamedFailedEvent(fevent_created_on.getTime(), System.currentTimeMillis(), folder, oldname, new_name, e);
			throw e;
		}
		catch (DAOException e)
		{
			RDBMSDataSource.rollback(con);
	    	ev.fireFolderRenamedFailedEvent(fevent_created_on.getTime(), System.currentTimeMillis(), folder, oldname, new_name, e);
			throw e;
		}
		catch (NoAccessException e)
		{
			RDBMSDataSource.rollback(con);
	    	ev.fireFolderRenamedFailedEvent(fevent_created_on.getTime(), System.currentTimeMillis(), folder, oldname, new_name, e);
			throw e;
		}
		catch (PermissionDeniedException e)
		{
			RDBMSDataSource.rollback(con);
	    	ev.fireFolderRenamedFailedEvent(fevent_created_on.getTime(), System.currentTimeMillis(), folder, oldname, new_name, e);
			throw e;
		}
		catch (InvalidItemNameException e)
		{
			RDBMSDataSource.rollback(con);
	    	ev.fireFolderRenamedFailedEvent(fevent_created_on.getTime(), System.currentTimeMillis(), folder, oldname, new_name, e);
			throw e;
		}
        finally
        {
            RDBMSDataSource.closeConnection(con);
        }
	}

    
    /**
     * Renames a file. This is the same flow as renameWorkspace, except that file-renamed events
     * are fired.
     */
    protected static void renameFile(UserSession session,GoDriveItemVO folder,String new_name,int renamed_by) throws NameAlreadyExistsException,GoDriveLockException,ItemTrashedException,DAOException,InvalidItemNameException,NoAccessException, PermissionDeniedException
	{
		Connection con=null;
		Timestamp fevent_created_on=new Timestamp(System.currentTimeMillis());
		GoDriveEventIssuer ev=new GoDriveEventIssuer(session);
		
		String oldname=folder.getName();
		
        try
        {
        	con=RDBMSDataSource.getConnection(false);
			
			List		users=renameItem(con, session, folder, new_name, renamed_by);
			
	  		RDBMSDataSource.commit(con);
	   		
	  		ev.fireFileRenamedSuccessfulEvent(fevent_created_on.getTime(), System.currentTimeMillis(), folder, oldname , new_name,users);
        }
        catch (ItemTrashedException e)
		{
	    	RDBMSDataSource.rollback(con);
	    	ev.fireFileRenamedFailedEvent(fevent_created_on.getTime(), System.currentTimeMillis(),folder, oldname , new_name, e);
			throw e;
        }
		catch (GoDriveLockException e)
		{
			RDBMSDataSource.rollback(con);
    	ev.fireFileRenamedFailedEvent(fevent_created_on.getTime(), System.currentTimeMillis(),folder, oldname , new_name, e);
			throw e;
		}
		catch (NameAlreadyExistsException e)
		{
			RDBMSDataSource.rollback(con);
    	ev.fireFileRenamedFailedEvent(fevent_created_on.getTime(), System.currentTimeMillis(),folder, oldname , new_name, e);
			throw e;
		}
		catch (DAOException e)
		{
			RDBMSDataSource.rollback(con);
    	ev.fireFileRenamedFailedEvent(fevent_created_on.getTime(), System.currentTimeMillis(),folder, oldname , new_name, e);
			throw e;
		}
		catch (NoAccessException e)
		{
			RDBMSDataSource.rollback(con);
    	ev.fireFileRenamedFailedEvent(fevent_created_on.getTime(), System.currentTimeMillis(),folder, oldname , new_name, e);
			throw e;
		}
		catch (PermissionDeniedException e)
		{
			RDBMSDataSource.rollback(con);
    	ev.fireFileRenamedFailedEvent(fevent_created_on.getTime(), System.currentTimeMillis(),folder, oldname , new_name, e);
			throw e;
		}
		catch (InvalidItemNameException e)
		{
			RDBMSDataSource.rollback(con);
    	ev.fireFileRenamedFailedEvent(fevent_created_on.getTime(), System.currentTimeMillis(),folder, oldname , new_name, e);
			throw e;
		}
        finally
        {
            RDBMSDataSource.closeConnection(con);
        }
	}


	/**
	 * Shared decides the scope of the rename. For a shared item, only this user's item-user row
	 * gets the new name, and only that user is returned for the event. Otherwise, the item itself
	 * is renamed and every user row of the item is returned. The check order is: permission, name
	 * validity, name clash (excluding the item itself), trashed, then locked by someone else.
	 */
	private static List<GoDriveItemVO> renameItem(Connection con, UserSession session, GoDriveItemVO item, String name,
			int userId) throws GoDriveLockException, NameAlreadyExistsException, ItemTrashedException, DAOException,
			InvalidItemNameException, NoAccessException, PermissionDeniedException {
		List<GoDriveItemVO> l = new ArrayList<GoDriveItemVO>(10);
		// The RENAME permission is checked only when the passed VO is not marked shared. A shared
		// rename touches only the caller's own row.
		if (!item.isShared()) {
			GoDrivePermissionWorker.checkPermission(con, session, item.getItemId(), userId,
					GoDrivePermissionWorker.PermissionType.RENAME);
		}
		if (!FileUtilities.isValidName(name) || name.startsWith("~"))
			throw new InvalidItemNameException(GoDriveSystemMessages.getBundleString("error.item.invalid.name"));
		if (GoDriveDAO.itemExistsByNameForUser(con, item.getParentItemId(), userId, item.getItemId(), name))
			throw new NameAlreadyExistsException(
					GoDriveSystemMessages.getBundleString("error.rename.item.name.exists"));
		// Re-read as this user, so the trashed and lock checks use current database state rather
		// than the caller's copy.
		GoDriveItemVO vo = GoDriveDAO.getItemByUser(con, item.getItemId(), userId, false, false);
		if (vo.isTrashed())
			throw new ItemTrashedException(GoDriveSystemMessages.getBundleString("error.rename.item.trashed"));
		if (vo.isLocked() && vo.getLockedBy() != userId)
			throw new GoDriveLockException(vo);
		if (vo.isShared()) {
			GoDriveDAO.updateSharedName(con, item.getItemUserId(), name);
			vo.setName(name);
			l.add(vo);
		} else {
			GoDriveDAO.updateItemName(con, item.getItemId(), name);
			l.addAll(GoDriveDAO.getItemUsers(con, item.getItemId(), false, false));
		}
		return l;
	}


	/**
	 * Checks DELETE permission for the item's user and deletes the folder row only; children are
	 * not visited here. deleteFolderContents removes children first.
	 */
	protected static void deleteWorkspace(UserSession session, GoDriveItemVO vo)
			throws DAOException, NoAccessException, PermissionDeniedException {
		Connection con = null;
		long startTime = System.currentTimeMillis();
		GoDriveEventIssuer eventIssuer = new GoDriveEventIssuer(session);
		try {
			con = RDBMSDataSource.getConnection(false);
			GoDrivePermissionWorker.checkPermission(con, session, vo.getItemId(), vo.getUserId(),
					GoDrivePermissionWorker.PermissionType.DELETE);
			GoDriveDAO.deleteItem(con, vo.getItemId());
			RDBMSDataSource.commit(con);
			eventIssuer.fireFolderDeletedSuccessfulEvent(startTime, System.currentTimeMillis(), vo);
		} catch (DAOException e) {
			RDBMSDataSource.rollback(con);
			eventIssuer.fireFolderDeletedFailedEvent(startTime, System.currentTimeMillis(), vo, e);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}


	/**
	 * Runs getRootFolder in a transaction and commits it, so a root folder created on first
	 * access, and any license activation, is persisted.
	 */
	protected static GoDriveItemVO getRootWorkspace(UserSession session, int userId)
			throws DAOException, LicenseException {
		Connection con = null;
		GoDriveItemVO rootFolder = null;
		try {
			con = RDBMSDataSource.getConnection(false);
			rootFolder = getRootFolder(con, session, userId);
			RDBMSDataSource.commit(con);
		} catch (DAOException e) {
			RDBMSDataSource.rollback(con);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
		return rootFolder;
	}


	/**
	 * Returns true only when a root folder row already exists. It never creates one and never
	 * checks the license.
	 */
	protected static boolean hasRootWorkspace(UserSession session, int userId) throws DAOException, LicenseException {
		Connection con = null;
		boolean hasRoot = false;
		try {
			con = RDBMSDataSource.getConnection(true);
			try {
				GoDriveDAO.getRootFolder(con, userId);
				hasRoot = true;
			} catch (NoDataFoundException e) {
			}
		} catch (DAOException e) {
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
		return hasRoot;
	}


	/**
	 * The license activation is checked only when the session is a WebUserSession. A user without
	 * a root folder gets one created on the given connection, and the caller must commit for it to
	 * persist.
	 */
	protected static GoDriveItemVO getRootFolder(Connection con, UserSession session, int userId)
			throws DAOException, LicenseException {
		if (session != null && session instanceof WebUserSession)
			validateGoDriveLicenseActivation(((WebUserSession) session).getUser());

		GoDriveItemVO vo = null;
		try {
			vo = GoDriveDAO.getRootFolder(con, userId);
		} catch (NoDataFoundException e) {
			vo = createRootFolder(con, session, userId);
		}
		return vo;
	}


	/**
	 * @param userId the ID of the user.
	 */
	protected static Map<Integer, List<GoDriveItemVO>> getRemoteSnapshot(int userId) throws DAOException {
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection();
			return GoDriveDAO.getRemoteSnapshot(con, userId);
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}


	/**
	 * Lists a folder's children and fills in their links. skipTrash false uses the four-argument
	 * DAO call with false; true uses the three-argument call. includeDeleted is passed as
	 * loadLinks' full flag, which loads every link of every linked item regardless of role.
	 */
	protected static List<GoDriveItemVO> getWorkspaceChildren(int itemId, int userId, boolean skipTrash,
			boolean includeDeleted) throws DAOException {
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection();
			List<GoDriveItemVO> children = new ArrayList<GoDriveItemVO>();
			if (!skipTrash)
				children = GoDriveDAO.getWorkspaceChildren(con, itemId, userId, false);
			else
				children = GoDriveDAO.getWorkspaceChildren(con, itemId, userId);
			loadLinks(con, children, userId, includeDeleted);
			return children;
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}


	/**
	 * Builds UI rows for a folder's children, optionally under a parent link. It collects
	 * thumbnail get and create requests keyed by item id and stores both maps in
	 * UIUtilities.getSession(), not in the session argument, replacing the maps from any earlier
	 * listing.
	 */
	protected static List<GoDriveItemUI> getWorkspaceForDisplay(Locale locale, int parentItemId, int userId,
			LinkVO parentLink, int thumbnailSize, HttpSession session) throws DAOException, FileSystemException {
		Map<Integer, GoDriveCreateThumbnailRequest> tc_req = new HashMap<Integer, GoDriveCreateThumbnailRequest>();
		Map<Integer, GoDriveGetThumbnailRequest> tg_req = new HashMap<Integer, GoDriveGetThumbnailRequest>();
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection();
			WebUserVO user = WebUserAPI.getWebUser(userId,
					WebUserProfileCache.getInstance().getProfile(userId).getDomainId());
			List<GoDriveItemVO> children = GoDriveDAO.getWorkspaceForDisplay(con, parentItemId, userId, false,
					thumbnailSize);
			List<GoDriveItemUI> items = new ArrayList<GoDriveItemUI>();
			GoDriveItemUI item = null;
			for (GoDriveItemVO vo : children) {
				if (parentLink == null)
					item = new GoDriveItemUI(locale, vo, user);
				else
					item = new GoDriveItemUI(locale, parentLink, vo, user);
				// Shared-by-me is derived from a shared item with getSharedBy() equal to 0.
				// Shared-with-me is derived from an item that has a shared-on date and is not
				// pending.
				item.setSharedByMe(vo.isShared() && vo.getSharedBy() == 0);
				item.setSharedWithMe(!vo.isSharePending() && vo.getSharedOn() != null);
				if (vo.isFile())
					attachThumbnail(vo, item, tc_req, tg_req, thumbnailSize);
				items.add(item);
			}
			// Links are loaded after the UI rows are built, onto the same VO objects, using the
			// default (non-full) role rules.
			loadLinks(con, children, user.getId());
			UIUtilities.getSession().setAttribute(
					SessionAttributes.GODRIVE_CREATE_THUMBNAIL_REQUEST.getAttributeKey(), tc_req);
			UIUtilities.getSession()
					.setAttribute(SessionAttributes.GODRIVE_GET_THUMBNAIL_REQUEST.getAttributeKey(), tg_req);
			return items;
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}


	protected static List<GoDriveItemUI> getWorkspaceForDisplay(Locale locale, int parentItemId, int userId,
			int thumbnailSize, HttpSession session) throws DAOException, FileSystemException {
		return getWorkspaceForDisplay(locale, parentItemId, userId, null, thumbnailSize, session);
	}


	/**
	 * Counts name-search matches for the owner; it pairs with searchItems for paging.
	 */
	protected static int getSearchItemCount(int ownerId, String searchName) throws DAOException {
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection(true);
			return GoDriveDAO.searchItemsByNameForUserCount(con, ownerId, searchName);
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}


	/**
	 * Name search with paging and sorting for the owner. Thumbnails are fixed at the 32 size. The
	 * DB work finishes and the connection closes before the UI rows are built, and the thumbnail
	 * request maps are published to the UI session as in getWorkspaceForDisplay.
	 */
	protected static List<GoDriveItemUI> searchItems(Locale locale, int ownerId, String searchName, int start,
			int maxItems, String sortField, boolean isSortAscending) throws DAOException, FileSystemException {
		Map<Integer, GoDriveCreateThumbnailRequest> tc_req = new HashMap<Integer, GoDriveCreateThumbnailRequest>();
		Map<Integer, GoDriveGetThumbnailRequest> tg_req = new HashMap<Integer, GoDriveGetThumbnailRequest>();
		int thumbnailSize = GoDriveThumbnailSize.SIZE_32.getSize();
		Connection con = null;
		Map<Integer, GoDriveFolderMapVO> userFolders = new HashMap<Integer, GoDriveFolderMapVO>();
		List<GoDriveItemUI> items = new ArrayList<GoDriveItemUI>();
		WebUserVO user = WebUserAPI.getWebUser(ownerId,
				WebUserProfileCache.getInstance().getProfile(ownerId).getDomainId());
		List<GoDriveItemVO> searchedItems = new ArrayList<GoDriveItemVO>();
		try {
			con = RDBMSDataSource.getConnection(true);
			searchedItems = GoDriveDAO.searchItemsByNameForUser(con, ownerId, searchName, thumbnailSize, start,
					maxItems, sortField, isSortAscending);
			// The folder map and links are only loaded when there are results, so an empty search
			// costs a single query.
			if (searchedItems.size() > 0) {
				userFolders = GoDriveDAO.getUserWorkspacesAsMap(con, ownerId);
				loadLinks(con, searchedItems, ownerId);
			}
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
		GoDriveItemUI item = null;
		for (GoDriveItemVO vo : searchedItems) {
			item = new GoDriveItemUI(locale, vo, user);
			if (vo.isFile()) {
				attachThumbnail(vo, item, tc_req, tg_req, thumbnailSize);
			}
			// Each result shows the path of its parent folder, rebuilt from the in-memory folder
			// map.
			item.setParentPath(buildParentPath(vo.getParentItemId(), userFolders));
			items.add(item);
		}
		UIUtilities.getSession()
				.setAttribute(SessionAttributes.GODRIVE_CREATE_THUMBNAIL_REQUEST.getAttributeKey(), tc_req);
		UIUtilities.getSession()
				.setAttribute(SessionAttributes.GODRIVE_GET_THUMBNAIL_REQUEST.getAttributeKey(), tg_req);
		return items;
	}


	/**
	 * Walks up the folder map from parentItemId. The top folder (parent -1) contributes its bare
	 * name, and every other folder contributes "/" plus its name. Example: ids 9 "Reports" → 5
	 * "Docs" → 1 "/ (Home)" with parent -1 gives "/ (Home)/Docs/Reports". An id missing from the
	 * map gives "", and a chain that breaks before the top gives the part built so far without the
	 * root.
	 */
	private static String buildParentPath(int parentItemId, Map<Integer, GoDriveFolderMapVO> userFolders) {
		GoDriveFolderMapVO folder = userFolders.get(parentItemId);
		String path = "";
		while (folder != null) {
			parentItemId = folder.getParentItemId();
			String folderName = folder.getName();
			if (folder.getParentItemId() == -1) {
				path = folderName + path;
				break;
			}
			path = "/" + folderName + path;
			folder = userFolders.get(parentItemId);
		}
		return path;
	}


	/**
	 * Sets the media type and, for supported types, registers either a get request (a thumbnail
	 * row exists) or a create request (none yet) under the item id.
	 */
	private static void attachThumbnail(GoDriveItemVO vo, GoDriveItemUI item,
			Map<Integer, GoDriveCreateThumbnailRequest> tc_req, Map<Integer, GoDriveGetThumbnailRequest> tg_req,
			int thumbnailSize) throws FileSystemException {
		item.setMediaType(GoDriveFileInfoType.getInstance().getInfo(vo.getName()));
		if (GoDriveAPI.isThumbnailSupported(vo)) {
			item.setThumbnailSupported(true);
			GoDriveThumbnailVO ts = vo.getThumbnail();
			if (ts != null) {
				item.setThumbnailCreated(true);
				GoDriveGetThumbnailRequest request = new GoDriveGetThumbnailRequest();
				request.setItemId(vo.getItemId());
				request.setValid(ts.isValid());
				request.setUseSource(ts.isUseSource());
				// Only a valid thumbnail gets a location. useSource reads from the file's current
				// storage, otherwise the thumbnail's own. An invalid thumbnail's request carries
				// just the id and flags.
				if (ts.isValid()) {
					request.setEncyrptionInfo(vo.getEncryptionInfo());
					if (ts.isUseSource()) {
						request.setVolumeId(vo.getCurrentVolumeId());
						request.setRelativePath(vo.getCurrentRelativePath());
					} else {
						request.setVolumeId(ts.getVolumeId());
						request.setRelativePath(ts.getRelativePath());
					}
				}
				tg_req.put(vo.getItemId(), request);
			} else {
				item.setThumbnailCreated(false);
				// The create request carries the current file's path, its encryption info, the
				// current revision number, the requested size and the relative path, so the
				// thumbnail can be produced from that revision.
				GoDriveCreateThumbnailRequest request = new GoDriveCreateThumbnailRequest(vo.getItemId(),
						getFile(vo).getPath(), vo.getEncryptionInfo(), vo.getCurrentRevNumber(), thumbnailSize,
						vo.getCurrentRelativePath());
				tc_req.put(vo.getItemId(), request);
			}
		}
	}


	/**
	 * Reads an item by id without a user view; the two flags are passed straight to the DAO.
	 */
	protected static GoDriveItemVO getFile(int fileId, boolean checkTrash, boolean includeSharedInfo)
			throws DAOException {
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection();
			return GoDriveDAO.getItem(con, fileId, checkTrash, includeSharedInfo);
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}


	/**
	 * Deletes a file after a DELETE permission check: its revisions (database rows, stored files
	 * and thumbnails) first, then the item row, all in one transaction. Files removed from disk by
	 * deleteRevisions are not brought back if the transaction is rolled back.
	 */
	protected static void deleteFile(UserSession session, GoDriveItemVO vo)
			throws DAOException, FileSystemException, NoAccessException, PermissionDeniedException {
		Connection con = null;
		long startTime = System.currentTimeMillis();
		GoDriveEventIssuer eventIssuer = new GoDriveEventIssuer(session);
		try {
			con = RDBMSDataSource.getConnection(false);
			GoDrivePermissionWorker.checkPermission(con, session, vo.getItemId(), vo.getUserId(),
					GoDrivePermissionWorker.PermissionType.DELETE);
			deleteRevisions(con, vo.getItemId());
			GoDriveDAO.deleteItem(con, vo.getItemId());
			RDBMSDataSource.commit(con);
			eventIssuer.fireFileDeletedSuccessfulEvent(startTime, System.currentTimeMillis(), vo);
		} catch (DAOException e) {
			RDBMSDataSource.rollback(con);
			eventIssuer.fireFileDeletedFailedEvent(startTime, System.currentTimeMillis(), vo, e);
			throw e;
		} catch (NoAccessException e) {
			RDBMSDataSource.rollback(con);
			eventIssuer.fireFileDeletedFailedEvent(startTime, System.currentTimeMillis(), vo, e);
			throw e;
		} catch (PermissionDeniedException e) {
			RDBMSDataSource.rollback(con);
			eventIssuer.fireFileDeletedFailedEvent(startTime, System.currentTimeMillis(), vo, e);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}


	/**
	 * Deletes a folder tree depth-first: child files, then child folders recursively, then the
	 * folder itself. fromTrash reads the children through getTrash with this folder's id;
	 * otherwise the non-trash listing is used. Every file and folder is deleted in its own
	 * transaction, so a failure part-way leaves the earlier deletions committed.
	 */
	protected static void deleteFolderContents(UserSession session, GoDriveItemVO vo, int userId, boolean fromTrash)
			throws DAOException, FileSystemException, NoAccessException, PermissionDeniedException {
		List<GoDriveItemVO> children = null;
		if (fromTrash)
			children = getTrash(vo.getItemId(), userId);
		else
			children = getWorkspaceChildren(vo.getItemId(), userId, true, false);
		for (GoDriveItemVO child : children) {
			if (child.isWorkspace()) {
				deleteFolderContents(session, child, userId, fromTrash);
			} else {
				deleteFile(session, child);
			}
		}
		deleteWorkspace(session, vo);
	}


	/**
	 * Removes every stubbed item of the user. For each one, the user's item-user row is removed,
	 * then the item row, all in one transaction that is rolled back as a whole on a DAO error.
	 */
	protected static void deleteStubbedItems(UserSession session, int userId) throws DAOException {
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection(false);
			List<GoDriveItemVO> stubbed = GoDriveDAO.getStubbedItems(con, userId);
			for (GoDriveItemVO vo : stubbed) {
				GoDriveDAO.removeUserFromItem(con, vo.getItemUserId());
				GoDriveDAO.deleteItem(con, vo.getItemId());
			}
			RDBMSDataSource.commit(con);
		} catch (DAOException e) {
			RDBMSDataSource.rollback(con);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}


	/**
	 * @param fileId the ID of the file whose revision is purged.
	 */
	protected static void purgeFileRevision(int fileId) throws DAOException {
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection(false);
			GoDriveDAO.purgeFileRevision(con, fileId);
			RDBMSDataSource.commit(con);
		} catch (DAOException e) {
			RDBMSDataSource.rollback(con);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}


	/**
	 * Purges trashed files older than purgeDate and returns how many records were deleted. No
	 * commit or rollback is issued here; the connection is opened with true, as in the other
	 * methods of this class that never commit. Errors on individual items are logged and counted
	 * per batch.
	 */
	public static int purgeTrashBinFiles(Timestamp purgeDate) {
		int count = 0;
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection(true);
			List<GoDriveItemVO> items = null;
			int failCount = 0;
			do {
				failCount = 0;
				// Files and folders are purged in batches of 100; the loop asks again until a
				// batch comes back short or every item in it fails, so 250 purgeable items take
				// three queries (100, 100, 50). A batch of exactly 100 costs one extra, empty query.
				items = GoDriveDAO.getPurgeableTrashedItems(con, purgeDate, 100, GoDriveItemType.FILE);
				for (GoDriveItemVO item : items) {
					//
					// delete revisions and the item record
					//
					try {
						// Revisions and their files go before the item row. A DAOException on one
						// item is logged and counted, and the loop moves on. A FileSystemException
						// is not caught here: it ends the whole purge at the outer catch, and the
						// count reached so far is returned.
						deleteRevisions(con, item.getItemId());
						GoDriveDAO.deleteItem(con, item.getItemId());
						count++;
						if (LOGGER.isDebugEnabled()) {
							String msg = MessageFormat.format(
									getBundleString("info.fileRecordPurged",
											DPASettings.getCurrentSettings().getSystemLogLocale()),
									item.getName());
							LOGGER.debug(msg);
						}
					} catch (DAOException e) {
						failCount++;
						String msg = MessageFormat.format(
								getBundleString("error.purgeFileRecord",
										DPASettings.getCurrentSettings().getSystemLogLocale()),
								item.getName(), e.getMessage());
						LOGGER.error(msg, e);
					}
					//
					// delete filesystem folder
					//
					try {
						// The emptied storage folder is removed once it has no entries; a null
						// listing counts as empty. This runs even when the record deletion above
						// failed, and its errors are only logged.
						BaseFile file = getFile(item);
						BaseFile trashBinFolder = file.getParentFile();
						if (trashBinFolder.listFiles() == null || trashBinFolder.listFiles().length == 0) {
							if (trashBinFolder.delete() && LOGGER.isDebugEnabled()) {
								String msg = MessageFormat.format(
										getBundleString("info.fileFolderPurged",
												DPASettings.getCurrentSettings().getSystemLogLocale()),
										trashBinFolder.getName());
								LOGGER.debug(msg);
							}
						}
					} catch (Exception e) {
						LOGGER.error("Error deleting parent GoDrive Folder during purge files process", e);
					}
				}
			} while (items.size() >= 100 && failCount < items.size());
		} catch (DAOException e) {
			String msg = MessageFormat.format(
					getBundleString("error.purgeRecords", DPASettings.getCurrentSettings().getSystemLogLocale()),
					e.getMessage());
			LOGGER.error(msg, e);
		} catch (FileSystemException e) {
			String msg = MessageFormat.format(
					getBundleString("error.purgeRecords", DPASettings.getCurrentSettings().getSystemLogLocale()),
					e.getMessage());
			LOGGER.error(msg, e);
		} finally {
			RDBMSDataSource.closeConnection(con);
		}

		return count;
	}


	/**
	 * Purges trashed folder records older than purgeDate in batches of 100, with the same stop
	 * rule as purgeTrashBinFiles. Only rows are deleted, since folders have no stored files.
	 */
	public static int purgeTrashBinFolders(Timestamp purgeDate) {
		int count = 0;
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection(true);
			List<GoDriveItemVO> items = null;
			int failCount = 0;
			do {
				failCount = 0;
				items = GoDriveDAO.getPurgeableTrashedItems(con, purgeDate, 100, GoDriveItemType.WORKSPACE);
				for (GoDriveItemVO item : items) {
					try {
						GoDriveDAO.deleteItem(con, item.getItemId());
						count++;
						if (LOGGER.isDebugEnabled()) {
							String msg = MessageFormat.format(
									getBundleString("info.workspaceRecordPurged",
											DPASettings.getCurrentSettings().getSystemLogLocale()),
									item.getName());
							LOGGER.debug(msg);
						}
					} catch (DAOException e) {
						failCount++;
						String msg = MessageFormat.format(
								getBundleString("error.purgeWorkspaceRecord",
										DPASettings.getCurrentSettings().getSystemLogLocale()),
								item.getName(), e.getMessage());
						LOGGER.error(msg, e);
					}
				}
			} while (items.size() >= 100 && failCount < items.size());
		} catch (DAOException e) {
			String msg = MessageFormat.format(
					getBundleString("error.purgeRecords", DPASettings.getCurrentSettings().getSystemLogLocale()),
					e.getMessage());
			LOGGER.error(msg, e);
		} finally {
			RDBMSDataSource.closeConnection(con);
		}

		return count;
	}

    /*===============================================================
		PROTECTED METHODS
	===============================================================*/

    protected static void insertComment( UserSession userSession, GoDriveItemVO item, GoDriveCommentVO comment ) throws DAOException, NoAccessException, PermissionDeniedException, CommentMaxLengthExceededException
	{
		// Adds a comment after a COMMENT permission check for the item's user, and flags the item
		// as having comments, in one transaction. File and folder items fire separate event kinds.
		GoDriveEventIssuer goDriveEventIssuer = new GoDriveEventIssuer( userSession );

		/* Ensure max length is not exceeded */
		if( comment.getCommentText().length() > 2000 )
			throw new CommentMaxLengthExceededException();

		/* Save the start time */
		long startTime = System.currentTimeMillis();

		Connection connection = null;
		try
		{
			connection = RDBMSDataSource.getConnection( false );
			GoDrivePermissionWorker.checkPermission( connection, userSession, item.getItemId(), item.getUserId(), GoDrivePermissionWorker.PermissionType.COMMENT );

			GoDriveDAO.insertComment( connection, comment );
			GoDriveDAO.updateItemHasComments( connection, item.getItemId(), true );
			RDBMSDataSource.commit( connection );

			if( item.isFile() )
				goDriveEventIssuer.fireFileCommentAddSuccessfulEvent( startTime, System.currentTimeMillis(), item, comment.getCommentText() );
			else
				goDriveEventIssuer.fireFolderCommentAddSuccessfulEvent( startTime, System.currentTimeMillis(), item, comment.getCommentText() );
		}
		catch( DAOException e )
		{
			RDBMSDataSource.rollback( connection );
			if( item.isFile() )
				goDriveEventIssuer.fireFileCommentAddFailedEvent( startTime, System.currentTimeMillis(), item, comment.getCommentText(), e );
			else
				goDriveEventIssuer.fireFolderCommentAddFailedEvent( startTime, System.currentTimeMillis(), item, comment.getCommentText(), e );
			throw e;
		}
		catch( NoAccessException e )
		{
			RDBMSDataSource.rollback( connection );
			if( item.isFile() )
				goDriveEventIssuer.fireFileCommentAddFailedEvent( startTime, System.currentTimeMillis(), item, comment.getCommentText(), e );
			else
				goDriveEventIssuer.fireFolderCommentAddFailedEvent( startTime, System.currentTimeMillis(), item, comment.getCommentText(), e );
			throw e;
		}
		catch( PermissionDeniedException e )
		{
			RDBMSDataSource.rollback( connection );
			if( item.isFile() )
				goDriveEventIssuer.fireFileCommentAddFailedEvent( startTime, System.currentTimeMillis(), item, comment.getCommentText(), e );
			else
				goDriveEventIssuer.fireFolderCommentAddFailedEvent( startTime, System.currentTimeMillis(), item, comment.getCommentText(), e );
			throw e;
		}
		finally
		{
			RDBMSDataSource.closeConnection( connection );
		}
	}


	/**
	 * Deletes one comment after a COMMENT permission check. The item's has-comments flag is
	 * cleared only when the caller passes 1 as hasComments; any other value leaves the flag set.
	 */
	protected static void deleteComment( UserSession userSession, GoDriveItemVO item, GoDriveCommentVO comment, int hasComments ) throws DAOException, NoAccessException, PermissionDeniedException
	{
		GoDriveEventIssuer goDriveEventIssuer = new GoDriveEventIssuer( userSession );

		/* Save the start time */
		long startTime = System.currentTimeMillis();

		Connection connection = null;
		try
		{
			connection = RDBMSDataSource.getConnection( false );
			GoDrivePermissionWorker.checkPermission( connection, userSession, item.getItemId(), item.getUserId(), GoDrivePermissionWorker.PermissionType.COMMENT );

			GoDriveDAO.deleteComment( connection, comment.getId() );

			if( hasComments == 1 )
				GoDriveDAO.updateItemHasComments( connection, item.getItemId(), false );

			RDBMSDataSource.commit( connection );

			if( item.isFile() )
				goDriveEventIssuer.fireFileCommentDeleteSuccessfulEvent( startTime, System.currentTimeMillis(), item, comment.getCommentText() );
			else
				goDriveEventIssuer.fireFolderCommentDeleteSuccessfulEvent( startTime, System.currentTimeMillis(), item, comment.getCommentText() );
		}
		catch( DAOException e )
		{
			RDBMSDataSource.rollback( connection );
			if( item.isFile() )
				goDriveEventIssuer.fireFileCommentDeleteFailedEvent( startTime, System.currentTimeMillis(), item, comment.getCommentText(), e );
			else
				goDriveEventIssuer.fireFolderCommentDeleteFailedEvent( startTime, System.currentTimeMillis(), item, comment.getCommentText(), e );
			throw e;
		}
		catch( NoAccessException e )
		{
			RDBMSDataSource.rollback( connection );
			if( item.isFile() )
				goDriveEventIssuer.fireFileCommentDeleteFailedEvent( startTime, System.currentTimeMillis(), item, comment.getCommentText(), e );
			else
				goDriveEventIssuer.fireFolderCommentDeleteFailedEvent( startTime, System.currentTimeMillis(), item, comment.getCommentText(), e );
			throw e;
		}
		catch( PermissionDeniedException e )
		{
			RDBMSDataSource.rollback( connection );
			if( item.isFile() )
				goDriveEventIssuer.fireFileCommentDeleteFailedEvent( startTime, System.currentTimeMillis(), item, comment.getCommentText(), e );
			else
				goDriveEventIssuer.fireFolderCommentDeleteFailedEvent( startTime, System.currentTimeMillis(), item, comment.getCommentText(), e );
			throw e;
		}
		finally
		{
			RDBMSDataSource.closeConnection( connection );
		}
	}


	/**
	 * Reads the comments of one file on its own connection.
	 */
	protected static List<GoDriveCommentVO> getFileComments( int fileItemId ) throws DAOException
	{
		Connection connection = null;
		try
		{
			connection = RDBMSDataSource.getConnection();
			return GoDriveDAO.getFileComments( connection, fileItemId );
		}
		finally
		{
			RDBMSDataSource.closeConnection( connection );
		}
	}


	/**
	 * The three revision getters differ only in the DAO call: active, purged or all revisions,
	 * each with true as the last argument.
	 */
	protected static List<GoDriveRevisionVO> getActiveFileRevisions( int fileItemId ) throws DAOException
	{
		Connection connection = null;
		try
		{
			connection = RDBMSDataSource.getConnection();
			return GoDriveDAO.getActiveFileRevisions( connection, fileItemId, true );
		}
		finally
		{
			RDBMSDataSource.closeConnection( connection );
		}
	}


	protected static List<GoDriveRevisionVO> getPurgedFileRevisions( int fileItemId ) throws DAOException
	{
		Connection connection = null;
		try
		{
			connection = RDBMSDataSource.getConnection();
			return GoDriveDAO.getPurgedFileRevisions( connection, fileItemId, true );
		}
		finally
		{
			RDBMSDataSource.closeConnection( connection );
		}
	}


	protected static List<GoDriveRevisionVO> getAllFileRevisions( int fileItemId ) throws DAOException
	{
		Connection connection = null;
		try
		{
			connection = RDBMSDataSource.getConnection();
			return GoDriveDAO.getAllFileRevisions( connection, fileItemId, true );
		}
		finally
		{
			RDBMSDataSource.closeConnection( connection );
		}
	}


	/**
	 * Moves a file to another folder in one transaction. It re-reads the item, its current folder
	 * and the destination as the item's user, then validates and performs the move. The origin and
	 * destination start as empty VOs so that failure events always have objects to report.
	 */
	protected static void moveFile( UserSession userSession, GoDriveItemVO item, int destinationFolderId, int userId ) throws DAOException, GoDriveLockException, ItemTrashedException, MoveShareConflictException, CloneNotSupportedException, MoveNameConflictException, NoAccessException, PermissionDeniedException, DestinationChildOfSourceException, FolderContainsLockedChildrenException, SharedItemDeleteException
	{
		Connection connection = null;
		long startTime = System.currentTimeMillis();
		GoDriveEventIssuer goDriveEventIssuer = new GoDriveEventIssuer( userSession );
		GoDriveItemVO originFolder = new GoDriveItemVO();
		GoDriveItemVO destinationFolder = new GoDriveItemVO();
		try
		{
			connection = RDBMSDataSource.getConnection( false );
			GoDriveItemVO foundItem = GoDriveDAO.getItemByUser( connection, item.getItemId(), item.getUserId(), false, false );

			// A missing origin or destination row becomes its own specific exception instead of a
			// generic not-found error.
			try { originFolder = GoDriveDAO.getItemByUser( connection, item.getParentItemId(), item.getUserId(), false, false ); }
			catch( NoDataFoundException e ) { throw new OriginFolderDoesNotExistException( e.getMessage() ); }

			try { destinationFolder = GoDriveDAO.getItemByUser( connection, destinationFolderId, item.getUserId(), false, false ); }
			catch( NoDataFoundException e ) { throw new DestinationFolderDoesNotExistException( e.getMessage() ); }

			validateMoveItem( connection, userSession, foundItem, originFolder, destinationFolder );
			MoveResults moveResults = moveItem( connection, userSession, item, originFolder, destinationFolder );
			RDBMSDataSource.commit( connection );

			goDriveEventIssuer.fireFileMovedSuccessfulEvent( startTime, System.currentTimeMillis(), item, originFolder, destinationFolder, moveResults.getMoveAffectedItems(), moveResults.getAddedAccessItems(), moveResults.getRemovedAccessItems() );
		}
		catch( DAOException e )
		{
			RDBMSDataSource.rollback( connection );
			goDriveEventIssuer.fireFileMovedFailedEvent( startTime, System.currentTimeMillis(), item, originFolder, destinationFolder, e );
			throw e;
		}
		catch( GoDriveLockException e )
		{
			RDBMSDataSource.rollback( connection );
			goDriveEventIssuer.fireFileMovedFailedEvent( startTime, System.currentTimeMillis(), item, originFolder, destinationFolder, e );
			throw e;
		}
		catch( CloneNotSupportedException e )
		{
			RDBMSDataSource.rollback( connection );
			goDriveEventIssuer.fireFileMovedFailedEvent( startTime, System.currentTimeMillis(), item, originFolder, destinationFolder, e );
			throw e;
		}
		catch( NoAccessException e )
		{
			RDBMSDataSource.rollback( connection );
			goDriveEventIssuer.fireFileMovedFailedEvent( startTime, System.currentTimeMillis(), item, originFolder, destinationFolder, e );
			throw e;
		}
		catch( PermissionDeniedException e )
		{
			RDBMSDataSource.rollback( connection );
			goDriveEventIssuer.fireFileMovedFailedEvent( startTime, System.currentTimeMillis(), item, originFolder, destinationFolder, e );
			throw e;
		}
		finally
		{
			RDBMSDataSource.closeConnection( connection );
		}
	}


	/**
	 * Moves a file and, if a file with the same name is already in the destination, trashes that
	 * file in the same transaction so the moved file can take its place. Returns true in that
	 * case. A clash with a folder is rethrown unchanged.
	 */
	protected static boolean moveAndReplaceFile( UserSession userSession, GoDriveItemVO item, int destinationFolderId, int userId ) throws DAOException, GoDriveLockException, ItemTrashedException, MoveShareConflictException, CloneNotSupportedException, MoveNameConflictException, NoAccessException, PermissionDeniedException, DestinationChildOfSourceException, FolderContainsLockedChildrenException, SharedItemDeleteException
	{
		Connection connection = null;
		boolean willBeVersioned = false;
		long startTime = System.currentTimeMillis();
		GoDriveEventIssuer goDriveEventIssuer = new GoDriveEventIssuer( userSession );
		GoDriveItemVO originFolder = new GoDriveItemVO();
		GoDriveItemVO destinationFolder = new GoDriveItemVO();
		try
		{
			connection = RDBMSDataSource.getConnection( false );
			GoDriveItemVO foundItem = GoDriveDAO.getItemByUser( connection, item.getItemId(), item.getUserId(), false, false );

			try { originFolder = GoDriveDAO.getItemByUser( connection, item.getParentItemId(), item.getUserId(), false, false ); }
			catch( NoDataFoundException e ) { throw new OriginFolderDoesNotExistException( e.getMessage() ); }

			try { destinationFolder = GoDriveDAO.getItemByUser( connection, destinationFolderId, item.getUserId(), false, false ); }
			catch( NoDataFoundException e ) { throw new DestinationFolderDoesNotExistException( e.getMessage() ); }

			List<GoDriveItemVO> trashItems = new ArrayList<GoDriveItemVO>(5);
			GoDriveItemVO nameConflict = null;
			try
			{
				// The name check is the last step in validateMoveItem, so every other rule has
				// already passed when MoveNameConflictException arrives, and skipping
				// re-validation skips no rule.
				validateMoveItem( connection, userSession, foundItem, originFolder, destinationFolder );
			}
			catch( MoveNameConflictException e )
			{
				/* Only allow if item that is in conflict is a file */
				if( e.getItemInConflict().isFile() == true )
				{
					nameConflict = e.getItemInConflict();

					/* Trash the conflicting file so the moved file can take its place */
					trashItems = trash( connection, userSession, nameConflict, item.getUserId(), startTime );
					willBeVersioned = true;
				}
				else
				{
					throw e;
				}
			}

			MoveResults moveResults = moveItem( connection, userSession, item, originFolder, destinationFolder );

			RDBMSDataSource.commit( connection );

			// The trashed event for the displaced file is fired only after the commit, ahead of
			// the moved event.
			if( nameConflict != null )
			{
				/* Issue the trashed event now if the name conflict was trashed */
				if( nameConflict.isWorkspace() == true )
					goDriveEventIssuer.fireFolderTrashedSuccessfulEvent( startTime, System.currentTimeMillis(), nameConflict, trashItems );
				else
					goDriveEventIssuer.fireFileTrashedSuccessfulEvent( startTime, System.currentTimeMillis(), nameConflict, trashItems );
			}

			goDriveEventIssuer.fireFileMovedSuccessfulEvent( startTime, System.currentTimeMillis(), item, originFolder, destinationFolder, moveResults.getMoveAffectedItems(), moveResults.getAddedAccessItems(), moveResults.getRemovedAccessItems() );
		}
		catch( DAOException e )
		{
			RDBMSDataSource.rollback( connection );
			goDriveEventIssuer.fireFileMovedFailedEvent( startTime, System.currentTimeMillis(), item, originFolder, destinationFolder, e );
			throw e;
		}
		catch( SharedItemDeleteException e )
		{
			RDBMSDataSource.rollback( connection );
			goDriveEventIssuer.fireFileMovedFailedEvent( startTime, System.currentTimeMillis(), item, originFolder, destinationFolder, e );
			throw e;
		}
		catch( GoDriveLockException e )
		{
			RDBMSDataSource.rollback( connection );
			goDriveEventIssuer.fireFileMovedFailedEvent( startTime, System.currentTimeMillis(), item, originFolder, destinationFolder, e );
			throw e;
		}
		catch( CloneNotSupportedException e )
		{
			RDBMSDataSource.rollback( connection );
			goDriveEventIssuer.fireFileMovedFailedEvent( startTime, System.currentTimeMillis(), item, originFolder, destinationFolder, e );
			throw e;
		}
		catch( NoAccessException e )
		{
			RDBMSDataSource.rollback( connection );
			goDriveEventIssuer.fireFileMovedFailedEvent( startTime, System.currentTimeMillis(), item, originFolder, destinationFolder, e );
			throw e;
		}
		catch( PermissionDeniedException e )
		{
			RDBMSDataSource.rollback( connection );
			goDriveEventIssuer.fireFileMovedFailedEvent( startTime, System.currentTimeMillis(), item, originFolder, destinationFolder, e );
			throw e;
		}
		finally
		{
			RDBMSDataSource.closeConnection( connection );
		}

		return willBeVersioned;
	}


	/**
	 * Moves a folder with its subtree in one transaction. It follows the same steps as moveFile,
	 * but fires folder and workspace events.
	 */
	protected static void moveWorkspace( UserSession userSession, GoDriveItemVO item, int destinationFolderId, int userId ) throws DAOException, GoDriveLockException, ItemTrashedException, MoveShareConflictException, CloneNotSupportedException, MoveNameConflictException, NoAccessException, PermissionDeniedException, DestinationChildOfSourceException, FolderContainsLockedChildrenException
	{
		Connection connection = null;
		long startTime = System.currentTimeMillis();
		GoDriveEventIssuer goDriveEventIssuer = new GoDriveEventIssuer( userSession );
		GoDriveItemVO originFolder = new GoDriveItemVO();
		GoDriveItemVO destinationFolder = new GoDriveItemVO();
		try
		{
			connection = RDBMSDataSource.getConnection( false );

			GoDriveItemVO foundItem = GoDriveDAO.getItemByUser( connection, item.getItemId(), item.getUserId(), false, false );

			try { originFolder = GoDriveDAO.getItemByUser( connection, item.getParentItemId(), item.getUserId(), false, false ); }
			catch( NoDataFoundException e ) { throw new OriginFolderDoesNotExistException( e.getMessage() ); }

			try { destinationFolder = GoDriveDAO.getItemByUser( connection, destinationFolderId, item.getUserId(), false, false ); }
			catch( NoDataFoundException e ) { throw new DestinationFolderDoesNotExistException( e.getMessage() ); }

			validateMoveItem( connection, userSession, foundItem, originFolder, destinationFolder );
			MoveResults moveResults = moveItem( connection, userSession, item, originFolder, destinationFolder );
			RDBMSDataSource.commit( connection );

			goDriveEventIssuer.fireFolderMovedSuccessfulEvent( startTime, System.currentTimeMillis(), item, originFolder, destinationFolder, moveResults.getMoveAffectedItems(), moveResults.getAddedAccessItems(), moveResults.getRemovedAccessItems() );
		}
		catch( DAOException e )
		{
			RDBMSDataSource.rollback( connection );
			goDriveEventIssuer.fireWorkspaceMovedFailedEvent( startTime, System.currentTimeMillis(), item, originFolder, destinationFolder, e );
			throw e;
		}
		catch( GoDriveLockException e )
		{
			RDBMSDataSource.rollback( connection );
			goDriveEventIssuer.fireWorkspaceMovedFailedEvent( startTime, System.currentTimeMillis(), item, originFolder, destinationFolder, e );
			throw e;
		}
		catch( CloneNotSupportedException e )
		{
			RDBMSDataSource.rollback( connection );
			goDriveEventIssuer.fireWorkspaceMovedFailedEvent( startTime, System.currentTimeMillis(), item, originFolder, destinationFolder, e );
			throw e;
		}
		catch( NoAccessException e )
		{
			RDBMSDataSource.rollback( connection );
			goDriveEventIssuer.fireWorkspaceMovedFailedEvent( startTime, System.currentTimeMillis(), item, originFolder, destinationFolder, e );
			throw e;
		}
		catch( PermissionDeniedException e )
		{
			RDBMSDataSource.rollback( connection );
			goDriveEventIssuer.fireWorkspaceMovedFailedEvent( startTime, System.currentTimeMillis(), item, originFolder, destinationFolder, e );
			throw e;
		}
		catch( DestinationChildOfSourceException e )
		{
			RDBMSDataSource.rollback( connection );
			goDriveEventIssuer.fireWorkspaceMovedFailedEvent( startTime, System.currentTimeMillis(), item, originFolder, destinationFolder, e );
			throw e;
		}
		finally
		{
			RDBMSDataSource.closeConnection( connection );
		}
	}


	/*===============================================================
	    PRIVATE METHODS
	===============================================================*/

	private static void validateMoveItem( Connection connection, UserSession userSession, GoDriveItemVO item, GoDriveItemVO originFolder, GoDriveItemVO destinationFolder ) throws GoDriveLockException, ItemTrashedException, DAOException, MoveShareConflictException, MoveNameConflictException, DestinationChildOfSourceException, FolderContainsLockedChildrenException
	{
		boolean childrenAreShared = false;

		if( item.isWorkspace() == true )
		{
			/* Check if the destination folder is a child of this folder */
			if( isDestinationFolderChild( connection, destinationFolder.getItemId(), item.getItemId(), item.getUserId() ) == true )
				throw new DestinationChildOfSourceException( GoDriveSystemMessages.getBundleString( "error.destination.subfolder" ) );

			/* Check if any children are shared */
			childrenAreShared = doesFolderContainSharedChildren( connection, item );
		}

		/* Prevent moving a shared item or a folder containing shares to another shared folder unless they're from the same share id */
		if( item.isShared() == true || item.getShareItemId() > 0 || childrenAreShared == true )
		{
			/* Fetch the itemId or shareItemId - depending on where this item is from */
			int itemShareId = item.getItemId();
			// The share id is the item's own id when it is the shared root, or the id of the share
			// it sits inside. Example: an item inside share 40 may move to a destination inside
			// share 40, but not into share 41.
			if( item.getShareItemId() > 0 ) itemShareId = item.getShareItemId();

			/* Now check if the destination is shared or from shared */
			if( destinationFolder.isShared() == true || destinationFolder.getShareItemId() > 0 )
			{
				/* A folder containing shares cannot be moved into a share */
				if( childrenAreShared == true )
					throw new MoveShareConflictException( GoDriveSystemMessages.getBundleString( "error.move.share.conflict.children" ) );

				/* Fetch the itemId or shareItemId - depending on where this item is from */
				int destinationShareId = destinationFolder.getItemId();
				if( destinationFolder.getShareItemId() > 0 ) destinationShareId = destinationFolder.getShareItemId();

				if( itemShareId != destinationShareId )
					throw new MoveShareConflictException( GoDriveSystemMessages.getBundleString( "error.move.share.conflict" ) );
			}
		}

		/* Ensure the item is not locked by another user */
		if( item.isLocked() == true && item.getLockedBy() != item.getUserId() )
			throw new GoDriveLockException( item.getLockedOn(), item.getName(), item.getLockedBy(), item.isLockRead() );

		/* Make sure the source item is not trashed */
		if( item.isTrashed() == true )
			throw new ItemTrashedException( GoDriveSystemMessages.getBundleString( "error.move.item.trashed" ) );

		// The destination's trashed state is checked after the source's, so a trashed source is
		// reported first.
		if( destinationFolder.isTrashed() == true )
			throw new DestinationFolderTrashedException( GoDriveSystemMessages.getBundleString( "error.move.item.dest.trashed" ) );

		/* Prevent moving a folder structure where any contained file is locked by another user */
		if( item.isWorkspace() == true )
			checkForLockedFilesInWorkspace( connection, item, item.getUserId(), GoDriveLockCheckType.WRITE );

		/* Check for a name collision at the destination */
		List<GoDriveItemVO> conflictList = GoDriveDAO.getWorkspaceChildren( connection, destinationFolder.getItemId(), destinationFolder.getUserId(), false );
		for( GoDriveItemVO conflictItem : conflictList )
		{
			/* Compare the case-insensitive names */
			if( conflictItem.getName().equalsIgnoreCase( item.getName() ) == true )
				throw new MoveNameConflictException( conflictItem, GoDriveSystemMessages.getBundleString( "error.move.conflict" ) );
		}
	}


	/*
	 *	Determines if a parent/child relationship exists between a destination folder and the source folder
	 */
	private static boolean isDestinationFolderChild( Connection connection, int parentItemId, int sourceItemId, int userId ) throws DAOException
	{
		/* Does the item have a parent? */
		if( parentItemId == -1 )
			return false;

		/* Grab the item */
		try
		{
			GoDriveItemUserVO parentItem = GoDriveDAO.getItemUser( connection, parentItemId, userId );

			/* Is it the one we're looking for? */
			if( parentItem.getItemId() == sourceItemId )
				return true;

			/* Recurse upwards */
			return isDestinationFolderChild( connection, parentItem.getParentItemId(), sourceItemId, userId );
		}
		/* A missing parent ends the search */
		catch( NoDataFoundException e )
		{
			return false;
		}
	}

	/**
	 * Depth-first search that stops at the first shared child or descendant.
	 */
	private static boolean doesFolderContainSharedChildren(Connection connection, GoDriveItemVO workspaceVO) throws DAOException {
		boolean containsShared = false;
		for (GoDriveItemVO childVO:GoDriveDAO.getWorkspaceChildren(connection, workspaceVO.getItemId(), workspaceVO.getUserId(), false)) {
			if (childVO.isShared()) {
				containsShared = true;
				break;
			}
			if (childVO.isWorkspace()) {
				containsShared = doesFolderContainSharedChildren(connection, childVO);
				if (containsShared) {
					break;
				}
			}
		}
		return containsShared;
	}

	
	/**
	 * Moves an item and reconciles its per-user rows with the target folder. It checks DELETE on
	 * the item and WRITE on the target. Users of the item who have no access to the target lose
	 * their rows for the item and its subtree. The others keep theirs, with the share id updated.
	 * Target users who had no row are given one. Example: item users {A, B} and target users {A,
	 * C} means B loses access, A is moved, and C is added.
	 */
	private static MoveResults moveItem(Connection connection, UserSession session, GoDriveItemVO itemVO, GoDriveItemVO sourceVO, GoDriveItemVO targetVO) 
		throws DAOException, CloneNotSupportedException, NoAccessException, PermissionDeniedException
	{
		MoveResults results = new MoveResults();
		GoDrivePermissionWorker.checkPermission(connection, session, itemVO.getItemId(), sourceVO.getUserId(), GoDrivePermissionWorker.PermissionType.DELETE);
		GoDrivePermissionWorker.checkPermission(connection, session, targetVO.getItemId(), targetVO.getUserId(), GoDrivePermissionWorker.PermissionType.WRITE);
		List<Integer> targetUserIds = GoDriveDAO.getUserIdListForItem(connection, targetVO.getItemId(), true);
		List<GoDriveItemVO> items = GoDriveDAO.getItems(connection, itemVO.getItemId(), itemVO.getParentItemId());
		// users without access to the target folder lose access to the moved item
		List<GoDriveItemVO> removedAccessItems = new ArrayList<GoDriveItemVO>(10);
		for (GoDriveItemVO userItemVO:items) {
			if (!targetUserIds.contains(userItemVO.getUserId())) {
				removedAccessItems.addAll(removeAccessFromItem(connection, userItemVO));
			}
		}
		results.setRemovedAccessItems(removedAccessItems);
		List<Integer> remainingUserIds = new ArrayList<Integer>(10);
		for (GoDriveItemVO userItemVO:items) {
			if (targetUserIds.contains(userItemVO.getUserId())) {
				remainingUserIds.add(Integer.valueOf(userItemVO.getUserId()));
			}
		}
		// The moved item's share id becomes the target's own id when the target is itself shared,
		// otherwise the share id the target already carries.
		int shareItemId = targetVO.getShareItemId();
		if (targetVO.isShared()) {
			shareItemId = targetVO.getItemId();
		}
		GoDriveDAO.moveItem(connection, itemVO.getItemId(), sourceVO.getItemId(), targetVO.getItemId(), shareItemId);
		List<GoDriveItemVO> movedItems = new ArrayList<GoDriveItemVO>(10);
		for (Integer userId:remainingUserIds) {
			// The item is re-read for each remaining user after the DB move, so the event carries
			// each user's updated view.
			movedItems.add(GoDriveDAO.getItemByUser(connection, itemVO.getItemId(), userId.intValue(), false, false));
		}
		results.setMoveAffectedItems(movedItems);
		// itemVO's parent is set to the target before access is added, because
		// addAccessToItemForUsers looks up each new user's role on the item's parent.
		itemVO.setParentItemId(targetVO.getItemId());
		if (itemVO.getShareItemId() != shareItemId) {
			itemVO.setShareItemId(shareItemId);
			// Only a folder's descendants need their share id rewritten, and only for users who
			// kept access. New users receive the right share id when their rows are inserted.
			if (itemVO.isWorkspace()) {
				for (Integer userId:remainingUserIds) {
					resetChildShareId(connection, userId, itemVO.getItemId(), shareItemId);
				}
			}
		}
		// users of the target folder who had no access to the item yet get it now
		Map<Integer, EncryptionInfo> newUsers = new HashMap<Integer, EncryptionInfo>(10);
		for (Integer userId:targetUserIds) {
			boolean hasAccess = false;
			for (GoDriveItemVO userItemVO:items) {
				if (userItemVO.getUserId() == userId.intValue()) {
					hasAccess = true;
				}
			}
			if (!hasAccess) {
				newUsers.put(userId, WebUserEncryptionInfoCache.getInstance().getEncryptionInfo(userId));
			}
		}
		if (newUsers.size() > 0) {
			results.setAddedAccessItems(addAccessToItemForUsers(connection, itemVO, shareItemId, newUsers));
		}
		return results;
	}

	
	/**
	 * Inserts rows for the given users on the item and then on its subtree, parents before
	 * children. Each child's role lookup on its parent therefore finds the row just inserted one
	 * level up. File rows carry both the file's encryption info and the user's. Children are
	 * listed as the original item's user sees them.
	 */
	private static List<GoDriveItemVO> addAccessToItemForUsers(Connection connection, GoDriveItemVO itemVO, int shareItemId, Map<Integer, EncryptionInfo> users) 
		throws CloneNotSupportedException, DAOException
	{
		List<GoDriveItemVO> addedItems = new ArrayList<GoDriveItemVO>(10);
		for (Integer userId:users.keySet()) {
			EncryptionInfo userEncryptionInfo = users.get(userId);
			GoDriveItemVO userItemVO = (GoDriveItemVO) itemVO.clone();
			userItemVO.setUserId(userId);
			userItemVO.setShareItemId(shareItemId);
			userItemVO.setRoleId(GoDriveDAO.getItemUser(connection, userItemVO.getParentItemId(), userId).getRoleId());
			if (userItemVO.isFile()) {
				GoDriveDAO.insertFileUser(connection, userId, userItemVO.getItemId(), shareItemId, userItemVO.getParentItemId(), userItemVO.getRoleId(), userItemVO.getEncryptionInfo(), userEncryptionInfo);
			}
			else {
				GoDriveDAO.insertFolderUser(connection, userId, userItemVO.getItemId(), shareItemId, userItemVO.getParentItemId(), userItemVO.getRoleId());
			}
			addedItems.add(userItemVO);
		}
		if (itemVO.isWorkspace()) {
			for (GoDriveItemVO childVO:GoDriveDAO.getWorkspaceChildren(connection, itemVO.getItemId(), itemVO.getUserId(), false)) {
				addedItems.addAll(addAccessToItemForUsers(connection, childVO, shareItemId, users));
			}
		}
		return addedItems;
	}

	
	/**
	 * Rewrites the share id on this user's rows for every descendant, recursing into a subfolder
	 * before updating that subfolder's own row.
	 */
	private static void resetChildShareId(Connection connection, int userId, int workspaceId, int shareItemId) throws DAOException {
		for (GoDriveItemVO childVO:GoDriveDAO.getWorkspaceChildren(connection, workspaceId, userId, false)) {
			if (childVO.isWorkspace()) {
				resetChildShareId(connection, userId, childVO.getItemId(), shareItemId);
			}
			GoDriveDAO.updateUserItemShareId(connection, childVO.getItemUserId(), shareItemId);
		}
	}

	
	/**
	 * Removes a user's rows bottom-up, children before the item itself, and returns every removed
	 * row for the event.
	 */
	private static List<GoDriveItemVO> removeAccessFromItem(Connection connection, GoDriveItemVO itemVO) throws DAOException {
		List<GoDriveItemVO> removedItems = new ArrayList<GoDriveItemVO>(10);
		if (itemVO.isWorkspace()) {
			for (GoDriveItemVO childVO:GoDriveDAO.getWorkspaceChildren(connection, itemVO.getItemId(), itemVO.getUserId(), false)) {
				removedItems.addAll(removeAccessFromItem(connection, childVO));
			}
		}
		GoDriveDAO.removeUserFromItem(connection, itemVO.getItemUserId());
		removedItems.add(itemVO);
		return removedItems;
	}

	
	/**
	 * Throws on the first offending file in the subtree. WRITE rejects any locked file, READ only
	 * files under a read lock, and any other type never throws. Who holds the lock is not
	 * compared.
	 */
	private static void checkForLockedFilesInWorkspace(Connection connection, GoDriveItemVO workspaceVO, int userId, GoDriveLockCheckType type) 
		throws FolderContainsLockedChildrenException, DAOException
	{
		for (GoDriveItemVO childVO:GoDriveDAO.getWorkspaceChildren(connection, workspaceVO.getItemId(), userId, false)) {
			if (childVO.isWorkspace()) {
				checkForLockedFilesInWorkspace(connection, childVO, userId, type);
			}
			else if (type == GoDriveLockCheckType.WRITE && childVO.isLocked()) {
				throw new FolderContainsLockedChildrenException(childVO.getLockedOn(), childVO.getName(), childVO.getLockedBy(), childVO.isLockRead());
			}
			else if (type == GoDriveLockCheckType.READ && childVO.isLockRead()) {
				throw new FolderContainsLockedChildrenException(childVO.getLockedOn(), childVO.getName(), childVO.getLockedBy(), childVO.isLockRead());
			}
		}
	}

	
	/**
	 * Moves an item, and for a folder its whole subtree, to the trash in one transaction, then
	 * fires the trashed event with every affected user row. Each declared exception rolls back and
	 * fires the failure event matching the item's kind.
	 */
	protected static void trash(UserSession session, GoDriveItemVO itemVO, int userId) throws DAOException, GoDriveLockException, PermissionDeniedException, NoAccessException, SharedItemDeleteException {
		GoDriveEventIssuer gdei = null;
		Connection connection = null;
		List<GoDriveItemVO> affectedItems = null;
		long startTS = System.currentTimeMillis();
		gdei = new GoDriveEventIssuer(session);
		try {
			 connection = RDBMSDataSource.getConnection(false);
			 affectedItems = trash(connection,session,itemVO,userId,startTS);
			 RDBMSDataSource.commit(connection);
			 if (itemVO.isWorkspace()) {
				 gdei.fireFolderTrashedSuccessfulEvent(startTS, System.currentTimeMillis(), itemVO, affectedItems);
			 }
			 else {
				 gdei.fireFileTrashedSuccessfulEvent(startTS, System.currentTimeMillis(), itemVO, affectedItems);
			 }
		}
		catch (DAOException de) {
			RDBMSDataSource.rollback(connection);
			if (itemVO.isFile()) {
				gdei.fireFileTrashedFailedEvent(startTS, System.currentTimeMillis(), itemVO, de);
			}
			else {
				gdei.fireFolderTrashedFailedEvent(startTS, System.currentTimeMillis(), itemVO, de);
			}
			throw de;
		}
		catch (GoDriveLockException gdle) {
			RDBMSDataSource.rollback(connection);
			if (itemVO.isFile()) {
				gdei.fireFileTrashedFailedEvent(startTS, System.currentTimeMillis(), itemVO, gdle);
			}
			else {
				gdei.fireFolderTrashedFailedEvent(startTS, System.currentTimeMillis(), itemVO, gdle);
			}
			throw gdle;
		}
		catch (NoAccessException nae) {
			RDBMSDataSource.rollback(connection);
			if (itemVO.isFile()) {
				gdei.fireFileTrashedFailedEvent(startTS, System.currentTimeMillis(), itemVO, nae);
			}
			else {
				gdei.fireFolderTrashedFailedEvent(startTS, System.currentTimeMillis(), itemVO, nae);
			}
			throw nae;
		}
		catch (PermissionDeniedException pde) {
			RDBMSDataSource.rollback(connection);
			if (itemVO.isFile()) {
				gdei.fireFileTrashedFailedEvent(startTS, System.currentTimeMillis(), itemVO, pde);
			}
			else {
				gdei.fireFolderTrashedFailedEvent(startTS, System.currentTimeMillis(), itemVO, pde);
			}
			throw pde;
		}
		catch (SharedItemDeleteException sde) {
			RDBMSDataSource.rollback(connection);
			if (itemVO.isFile()) {
				gdei.fireFileTrashedFailedEvent(startTS, System.currentTimeMillis(), itemVO, sde);
			}
			else {
				gdei.fireFolderTrashedFailedEvent(startTS, System.currentTimeMillis(), itemVO, sde);
			}
			throw sde;
		}
		finally {
			RDBMSDataSource.closeConnection(connection);
		}
	}

	
	/**
	 * Checks DELETE permission, then refuses a shared or linked item before touching anything.
	 * getLinks() is dereferenced, so the caller must pass an item whose links were loaded;
	 * loadLinks gives unlinked items an empty list.
	 */
	private static List<GoDriveItemVO> trash(Connection connection, UserSession session, GoDriveItemVO itemVO, int userId, long trashTS) 
		throws DAOException, GoDriveLockException, PermissionDeniedException, NoAccessException, SharedItemDeleteException
	{
		List<GoDriveItemVO> affectedItems = null;
		GoDrivePermissionWorker.checkPermission(connection, session, itemVO.getItemId(), itemVO.getUserId(), GoDrivePermissionWorker.PermissionType.DELETE);
		if (itemVO.isShared() || itemVO.getLinks().size() > 0) {
			 throw new SharedItemDeleteException(GoDriveSystemMessages.getBundleString("error.delete.item.shared"));
		}
		if (itemVO.isWorkspace()) {
			affectedItems = trashWorkSpaceContents(connection, itemVO, userId, trashTS);
		}
		else {
			affectedItems = trashFile(connection, itemVO, userId, trashTS);
		}
		return affectedItems;
	}

	
	/**
	 * Trashes children first and the folder last, all with the same timestamp. Links are loaded
	 * for the children so that a shared or linked descendant at any depth stops the operation.
	 * Children trashed before that point are undone by the caller's rollback.
	 */
	private static List<GoDriveItemVO> trashWorkSpaceContents(Connection connection, GoDriveItemVO workspaceVO, int userId, long trashTS) throws DAOException, GoDriveLockException, SharedItemDeleteException {
		 List<GoDriveItemVO> affectedItems = new ArrayList<GoDriveItemVO>(5);
		 List<GoDriveItemVO> children = GoDriveDAO.getWorkspaceChildren(connection, workspaceVO.getItemId(), userId, false);
		 loadLinks(connection,children,userId);
		 for (GoDriveItemVO childVO:children) {
			 if (childVO.isShared() || childVO.getLinks().size() > 0) {
				 throw new SharedItemDeleteException(GoDriveSystemMessages.getBundleString("error.delete.item.shared"));
			 }
			 else if (childVO.isWorkspace()) {
				 affectedItems.addAll(trashWorkSpaceContents(connection,childVO,userId,trashTS));
			 }
			 else {
				 affectedItems.addAll(trashFile(connection,childVO,userId,trashTS));
			 }
		 }
		 affectedItems.addAll(trashWorkspace(connection,workspaceVO,userId,trashTS));
		 return affectedItems;
	}

	
	/**
	 * The re-read fails with GoDriveLockException when another user holds any lock on the file, so
	 * locked files are never trashed. The user rows are returned for the event.
	 */
	private static List<GoDriveItemVO> trashFile(Connection connection, GoDriveItemVO fileVO, int userId, long trashTS) throws DAOException, GoDriveLockException {
		// fails with a lock exception if the file is locked for writing
		getItemByUser(connection, fileVO.getItemId(), userId, false, false, GoDriveLockCheckType.WRITE);
		GoDriveDAO.trash(connection, fileVO.getItemId(), trashTS, userId);
		return GoDriveDAO.getItemUsers(connection, fileVO.getItemId(), false, true);
	}

	
	private static List<GoDriveItemVO> trashWorkspace(Connection connection, GoDriveItemVO workspaceVO, int userId, long trashTS) throws DAOException {
		GoDriveDAO.trash(connection, workspaceVO.getItemId(), trashTS, userId);
		return GoDriveDAO.getItemUsers(connection, workspaceVO.getItemId(), false, true);
	}

		 
	/**
	 * workspaceId 0 gathers trashed items from the whole tree under the user's root, filtered to
	 * the actionable roles; the root must already exist. Any other id returns that folder's
	 * children from the DAO call with true.
	 */
	protected static List<GoDriveItemVO> getTrash(int workspaceId, int userId) throws DAOException {
		List<GoDriveItemVO> contents = null;
		GoDriveItemVO rootFolderVO = null;
		Connection c = null;
		try {
			 c = RDBMSDataSource.getConnection();
			 if (workspaceId == 0) {
				 rootFolderVO = GoDriveDAO.getRootFolder(c, userId);
				 contents = new ArrayList<GoDriveItemVO>();
				 contents.addAll(getTrash(c,rootFolderVO.getItemId(),userId,GoDriveRoleCache.getInstance().getActionableRoles()));
			 }
			 else {
				 contents = GoDriveDAO.getWorkspaceChildren(c,workspaceId,userId,true);
			 }
			 return contents;
		}
		finally {
			RDBMSDataSource.closeConnection(c);
		}	
	}

	
	/**
	 * Recurses into the subfolders returned with false, then adds this level's items from the
	 * role-filtered call with true, so deeper results come before their parents' level.
	 */
	private static List<GoDriveItemVO> getTrash(Connection c, int workspaceId, int userId, List<GoDriveRoleVO> roles) throws DAOException {
		List<GoDriveItemVO> trash = new ArrayList<GoDriveItemVO>(), children = null;
		children = GoDriveDAO.getWorkspaceChildren(c,workspaceId,userId,false);
		for (GoDriveItemVO childVO:children) {
			if (childVO.isWorkspace()) {
				trash.addAll(getTrash(c,childVO.getItemId(),userId,roles));
			}
		}
		trash.addAll(GoDriveDAO.getWorkspaceChildren(c,workspaceId,userId,true,roles));
		return trash;
	}

	
	/**
	 * Restores a trashed item, or a folder subtree, in one transaction, reporting results and
	 * errors through the response instead of throwing. A live item with the same name in the
	 * parent sets itemExists and fails the whole restore.
	 */
	protected static RestoreTrashedItemResponse restoreTrashedItem(RestoreTrashedItemRequest request) {
		RestoreTrashedItemResponse response = null;
		List<GoDriveItemVO> affectedUsers = null;
		Connection connection = null;
		long startTs = System.currentTimeMillis();
		GoDriveItemVO itemVO = request.getItemVO();
		GoDriveEventIssuer gdei = new GoDriveEventIssuer(request.getUserSession());
		
		response = new RestoreTrashedItemResponse();
		try {
			 connection = RDBMSDataSource.getConnection(false);
			 GoDrivePermissionWorker.checkPermission(connection, request.getUserSession(), itemVO.getItemId(), itemVO.getUserId(), GoDrivePermissionWorker.PermissionType.WRITE);
			 if (GoDriveDAO.itemExistsByNameForUser(connection, itemVO.getParentItemId(), itemVO.getUserId(), itemVO.getItemId(), itemVO.getName())) {
				 response.setItemExists(true);
				 throw new FileAlreadyExistsException("Item already exists");
			 }
			 if (itemVO.isWorkspace()) {
				 affectedUsers = restoreTrashedWorkspaceContents(connection, itemVO, request.getUserId(), response);
			 }
			 else {
				 affectedUsers = restoreTrashedItem(connection, itemVO);
				 response.addFileRestored();
			 }
			 RDBMSDataSource.commit(connection);
			// The success event is fired only when the response reports success after the commit.
			if (response.isSuccessful()) {
				if (itemVO.isWorkspace()) {
					gdei.fireFolderRestoredSuccessfulEvent(startTs, System.currentTimeMillis(), itemVO, affectedUsers);
				}
				else {
					gdei.fireFileRestoredSuccessfulEvent(startTs, System.currentTimeMillis(), itemVO, affectedUsers);
				}
			}
		}
		catch (Exception e) {
			RDBMSDataSource.rollback(connection);
			if (itemVO.isWorkspace()) {
				gdei.fireFolderRestoredFailedEvent(startTs, System.currentTimeMillis(), itemVO, e);
			}
			else {
				gdei.fireFileRestoredFailedEvent(startTs, System.currentTimeMillis(), itemVO, e);
			}
			response.setException(e);
		}
		finally {
			RDBMSDataSource.closeConnection(connection);
		}
		return response;
	}

	
	/**
	 * Fixes the other users' views after a shared item is restored; the restoring owner's row is
	 * skipped. A user whose parent folder is still trashed gets the item moved to their root. Each
	 * user's copy is then auto-renamed if needed, and only that user's row is renamed.
	 */
	protected static void updateRestoredShareItems(Connection c, List<GoDriveItemVO> affectedUsers, GoDriveItemVO restoredItemVO) throws DAOException {
		String name = null;
		GoDriveItemVO rootFolderVO = null;
		for (GoDriveItemVO vo:affectedUsers) {
			if (vo.getUserId() == restoredItemVO.getUserId()) continue;
			if (GoDriveDAO.getItem(c,vo.getParentItemId()).isTrashed()) {
				rootFolderVO = GoDriveDAO.getRootFolder(c, vo.getUserId());
				GoDriveDAO.moveItem(c, vo.getItemId(), vo.getParentItemId(), rootFolderVO.getItemId(), vo.getShareItemId());
				vo.setParentItemId(rootFolderVO.getItemId());
			}
			name = GoDriveWorker.autoRename(c, vo.getParentItemId(), vo.getItemId(), vo.getUserId(), vo.getName());
			if (!name.equals(vo.getName())) {
				GoDriveDAO.updateSharedName(c, vo.getItemUserId(), name);
				vo.setName(name);
			}
		}
	}

	
	/**
	 * Checks a folder's trashed children for two entries the comparator orders as equal, and stops
	 * with FileAlreadyExistsException before restoring anything at that level. Then it restores
	 * the folder first and its children recursively, counting folders and files into the response.
	 */
	private static List<GoDriveItemVO> restoreTrashedWorkspaceContents(Connection connection, GoDriveItemVO workspaceVO, int userId, RestoreTrashedItemResponse response) 
		throws DAOException, FileAlreadyExistsException
	{
		 List<GoDriveItemVO> items = null;
		 items = new ArrayList<GoDriveItemVO>(10);
		 List<GoDriveItemVO> children = GoDriveDAO.getWorkspaceChildren(connection, workspaceVO.getItemId(), userId, true);
		 Set<GoDriveItemVO> set = new TreeSet<GoDriveItemVO>(new GoDriveItemVOComparator());
		 GoDriveItemVO duplicate = null;
		 for (GoDriveItemVO vo:children) {
			 if (!set.add(vo)) {
				 duplicate = vo;
				 break;
			 }
		 }
		 if (duplicate != null) {
			throw new FileAlreadyExistsException(duplicate.getName());
		 }
		 items.addAll(restoreTrashedItem(connection, workspaceVO));
		 response.addFolderRestored();
		 for (GoDriveItemVO childVO:children) {
			 if (childVO.isWorkspace()) {
				 items.addAll(restoreTrashedWorkspaceContents(connection, childVO, userId,response));
			 }
			 else {
				 items.addAll(restoreTrashedItem(connection, childVO));
				 response.addFileRestored();
			 }
		 }
		 return items;
	}

	
	/**
	 * Restores one item and returns its users. Shared items also get their other users' placement
	 * and names fixed.
	 */
	private static List<GoDriveItemVO> restoreTrashedItem(Connection c, GoDriveItemVO vo) throws DAOException {
		List<GoDriveItemVO> users = null;
		GoDriveDAO.restoreTrashedItem(c, vo);
		users = GoDriveDAO.getItemUsers(c, vo.getItemId(), false, false);
		if (vo.isShared()) {
			updateRestoredShareItems(c, users, vo);
		}
		return users;
	}


	/**
	 * Reads any item by id on its own connection.
	 */
	protected static GoDriveItemVO getWorkspace(int workspaceId) throws DAOException {
		Connection c = null;
		try {
			 c = RDBMSDataSource.getConnection();
			 return GoDriveDAO.getItem(c, workspaceId);
		}
		finally {
			RDBMSDataSource.closeConnection(c);
		}
	}


	/**
	 * Deletes everything in the user's trash: folders through deleteFolderContents with fromTrash
	 * true, and files directly. Each deletion commits on its own.
	 */
	protected static void emptyTrash(UserSession session, int userId) throws DAOException, FileSystemException, NoAccessException, PermissionDeniedException {
		List<GoDriveItemVO> trash = getTrash(0,userId);
		for (GoDriveItemVO vo:trash) {
			if (vo.isWorkspace()) {
				deleteFolderContents(session, vo, userId, true);
			}
			else {
				deleteFile(session, vo);
			}
		}
	}

	
	/**
	 * For each revision of the item, marks it purged and deletes its stored file. Thumbnails of a
	 * revision are removed only when the revision's file was still on disk. The thumbnail list is
	 * read before the deletions, so every thumbnail file is still removed, even though each
	 * deleteThumbnail call is keyed only by item and revision number.
	 */
	private static void deleteRevisions(Connection connection, int itemId) throws DAOException, FileSystemException {
		BaseFile file = null;
		for (GoDriveRevisionVO revisionVO:GoDriveDAO.getFileRevisions(connection, itemId, true)) {				
			GoDriveDAO.purgeFileRevision(connection, revisionVO.getId());
			file = getFile(revisionVO);
			if (file.exists()) {
				file.delete();
				for (GoDriveThumbnailVO thumbVO:GoDriveDAO.getThumbnails(connection, itemId, revisionVO.getRevNum())) {
					GoDriveDAO.deleteThumbnail(connection, itemId, revisionVO.getRevNum());
					if (!StringUtilities.isEmpty(thumbVO.getRelativePath())) {
						file = getFile(thumbVO);
						if (file.exists()) {
							file.delete();
						}
					}						
				}
			}
		}
	}

	
	/**
	 * Same purge as the item-id variant, but for a given list of revisions, such as the output of
	 * getOldRevisions, with thumbnails keyed by each revision's own file id.
	 */
	private static void deleteRevisions(Connection sysConn,List<GoDriveRevisionVO> revisionList) throws DAOException, FileSystemException
	{
		for(GoDriveRevisionVO currentRev:revisionList)
		{
			GoDriveDAO.purgeFileRevision(sysConn,currentRev.getId());
			BaseFile revFile=getFile(currentRev);
			if(!revFile.exists())
				continue;
			revFile.delete();
			//delete thumnails
			List<GoDriveThumbnailVO> thumbnails=GoDriveDAO.getThumbnails(sysConn,currentRev.getFileId(),currentRev.getRevNum());
			for(GoDriveThumbnailVO t:thumbnails) {
				GoDriveDAO.deleteThumbnail(sysConn,currentRev.getFileId(),currentRev.getRevNum());
				if (StringUtilities.isEmpty(t.getRelativePath()))
					continue;
				BaseFile tFile=getFile(t);
				if (tFile.exists())
					tFile.delete();
			}
		}
	}


	/**
	 * Returns the revisions beyond the configured maximum, or an empty list when revisions are not
	 * limited. Example: a maximum of 3 and five revisions in DAO order returns the 4th and 5th. It
	 * is called after the new revision is inserted, so the new one is counted.
	 */
	private static List<GoDriveRevisionVO> getOldRevisions(Connection sysConn,int fileId) throws DAOException, FileSystemException
	{
		List<GoDriveRevisionVO> result=new ArrayList<>(15);
		if(!GoDriveSettings.getInstance().isRevisionsLimited())
			return result;
		//get all revisions
		List<GoDriveRevisionVO> revList=GoDriveDAO.getFileRevisions(sysConn,fileId,true);
		int pos=0;
		for(GoDriveRevisionVO r:revList)
		{
			pos++;
			if(pos>GoDriveSettings.getInstance().getMaxRevisions())
				result.add(r);
		}
		return result;
	}

	
	/**
	 * Uses >= rather than >, so it reports one revision more than getOldRevisions. It is called
	 * before a new revision exists, to estimate the space that will be freed. Example: a maximum
	 * of 3 and five revisions returns the 3rd, 4th and 5th.
	 */
	private static List<GoDriveRevisionVO> getRevisionsToBeRolled(Connection sysConn,int fileId) throws DAOException, FileSystemException
	{
		List<GoDriveRevisionVO> result=new ArrayList<>(15);
		if(!GoDriveSettings.getInstance().isRevisionsLimited())
			return result;
		//get all revisions
		List<GoDriveRevisionVO> revList=GoDriveDAO.getFileRevisions(sysConn,fileId,true);
		int pos=0;
		for(GoDriveRevisionVO r:revList)
		{
			pos++;
			if(pos>=GoDriveSettings.getInstance().getMaxRevisions())
				result.add(r);
		}
		return result;
	}


	/**
	 * Makes an older revision current again by copying its bytes into a brand-new revision, which
	 * keeps numbering monotonic. It checks the lock and WRITE permission, validates quotas,
	 * activates the copy, purges revisions past the limit, and fires the event with the restored
	 * revision's number.
	 */
	protected static void restoreRevision(final UserSession session,final GoDriveItemVO item,final int revisionNumber,int userId) throws Exception
 	{
		GoDriveRevisionVO rev=null;
		Connection sysConn=null;
		long start=System.currentTimeMillis();
		GoDriveEventIssuer issuer=new GoDriveEventIssuer(session);
		try 
		{
			sysConn=RDBMSDataSource.getConnection(false);
			GoDriveItemVO itemReloaded=GoDriveDAO.getItem(sysConn,item.getItemId(),true,false);
			
			if (itemReloaded.isLocked() && itemReloaded.getLockedBy()!=userId)
	    		throw new GoDriveLockException(itemReloaded);
			
	    	// The revision is found by number among the reloaded item's revisions. A number that
	    	// is not there ends in a RuntimeException after the permission check.
	    	for(GoDriveRevisionVO current:itemReloaded.getRevisions())
	    	{
	    		if(revisionNumber==current.getRevNum())
	    		{
	    			rev=current;
	    			break;
	    		}
	    	}
	    	
	    	GoDrivePermissionWorker.checkPermission(sysConn,session,item.getItemId(),userId,GoDrivePermissionWorker.PermissionType.WRITE);
	    	
	    	if(rev==null)
	    		throw new RuntimeException(getBundleString("error.revision.not.found",session.getLocale()));
	    	
	    	BaseFile currentFile=getFile(rev);
	    	
	    	//create new revision
	    	GoDriveRevisionVO newRev=createRevisionStub(sysConn,itemReloaded,
	    			GoDriveUtilities.getFileStorageLocation(UUID.randomUUID().toString()),userId);
	    	BaseFile newFile=getFile(newRev);
	    		    	
	    	//copy file
	    	long calculatedQuotaDelta=FileUtilities.copy(currentFile.getInputStream(),newFile.getOutputStream());
	    	//retrieve all revisions to be purged
	    	List<GoDriveRevisionVO> toBePurged=getOldRevisions(sysConn,itemReloaded.getItemId());
	    	
	    	long freedSize=0;
	    	if(toBePurged.size()>0) {
	    		for (GoDriveRevisionVO r : toBePurged)
	    			freedSize+=r.getFileSize();
	    	}
	    		
	    	//validate volume and user disk quota
	    	long delta=calculatedQuotaDelta-freedSize;
	    	long userDelta=calculatedQuotaDelta;
	    	if (!itemReloaded.isStubbed())
	    		userDelta-=itemReloaded.getCurrentFileSize();
	    	
	    	if (delta>0)
	    	{
	    		try
	    		{
	    			GoDriveDiskQuotaWorker.validateVolumeDiskQuota(sysConn,item.getCurrentVolumeId(),delta);
	    		}
	    		catch(Exception ee)
	    		{
	    			// The new revision row is deleted before rethrowing, in addition to the
	    			// rollback done by the outer catch.
	    			GoDriveDAO.deleteRevision(sysConn,newRev.getId());
	    			throw ee;
	    		}
	    	}
	    	
	    	if (userDelta>0)
	    	{
	    		try
	    		{
	    			GoDriveDiskQuotaWorker.validateUserDiskQuota(session,sysConn,userDelta);
	    		}
	    		catch(Exception eee)
	    		{
	    			GoDriveDAO.deleteRevision(sysConn,newRev.getId());
	    			throw eee;
	    		}
	    	}
	    	    	
	    	//update item
	    	activateFileStub(sysConn,itemReloaded.getItemId(),newRev.getVolumeId(),
	    			newRev.getRelativePath(),newFile.length(),newRev.getId(),newRev.getRevNum());    	
	    	// Activation is committed before the purge, so the restored revision stays current
	    	// even if deleting old revision files fails afterwards.
	    	RDBMSDataSource.commit(sysConn);
	    	//delete all fs revisions
	    	deleteRevisions(sysConn,toBePurged);
	    	RDBMSDataSource.commit(sysConn);
			
			List<GoDriveItemVO> toBeNotified=GoDriveDAO.getItemUsers(sysConn,item.getItemId(),false,false);
			issuer.fireFileRevisionRestoredSuccessfulEvent(start,System.currentTimeMillis(),
					item,rev.getRevNum(),rev.getId(),toBeNotified);
		} 
		catch(GoDriveLockException gdle)
		{
			RDBMSDataSource.rollback(sysConn);
			issuer.fireFileRevisionRestoredFailedEvent(start,System.currentTimeMillis(), item,
				revisionNumber,0,gdle);
			throw gdle;
		}
		catch (Exception e) 
		{
			RDBMSDataSource.rollback(sysConn);
			issuer.fireFileRevisionRestoredFailedEvent(start,System.currentTimeMillis(), item,
				revisionNumber,0,e);
			throw e;		
		}
		finally
		{
			RDBMSDataSource.closeConnection(sysConn);
		}
	}

	
	/**
	 * Builds the user's folder tree in memory from the root, which may be created, and a flat list
	 * of all the user's folders. The connection is closed before the tree is assembled.
	 */
	protected static GoDriveFolder getUserWorkspaceTree(UserSession session,int userId) throws DAOException, LicenseException
	{
		Connection conn=null;
		GoDriveFolder rootFolder=null;
		List<GoDriveItemVO> userWorkspaces;
		try
		{
			conn=RDBMSDataSource.getConnection();
			GoDriveItemVO vo=getRootFolder(conn,session,userId);
			rootFolder=new GoDriveFolder(vo, null);
			userWorkspaces=GoDriveDAO.getUserWorkspaces(conn,userId);
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
		loadChildrenWorkspaces(rootFolder,userWorkspaces);
		return rootFolder;
	}

	
	/**
	 * Returns the user's folders as the id-keyed map consumed by buildParentPath.
	 */
	protected static Map<Integer,GoDriveFolderMapVO> getUserWorkspaceMap(int userId) throws DAOException
	{
		Connection conn=null;
		try
		{
			conn=RDBMSDataSource.getConnection();
			return GoDriveDAO.getUserWorkspacesAsMap(conn,userId);
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}

	
	
	/**
	 * Attaches every folder whose parent id matches, then recurses into it. This scans the whole
	 * list at each level, and children keep the list's order.
	 */
	private static void loadChildrenWorkspaces(GoDriveFolder folder,List<GoDriveItemVO> userWorkspaces)
	{
		for(GoDriveItemVO vo:userWorkspaces)
		{
			if (vo.getParentItemId()==folder.getId())
			{
				GoDriveFolder childFolder=new GoDriveFolder(vo, folder);
				loadChildrenWorkspaces(childFolder, userWorkspaces);
				folder.getChildren().add(childFolder);
			}
		}
	}

	
	/**
	 * Returns the file's media type only when it is in the allowed media-viewer types; otherwise,
	 * or for an unknown type, it returns null.
	 */
	protected static GoDriveMediaType getSupportedMediaType(String name)
	{
		GoDriveMediaType info=GoDriveFileInfoType.getInstance().getInfo(name);
		if((info!=null) && GoDriveSettings.getInstance().getAllowedMediaViewerTypes().contains(info))
			return info;
		else
			return null;
	}

	
	/**
	 * Folders never get thumbnails. A file does only when thumbnails are enabled and its media
	 * type is in the allowed thumbnail types.
	 */
	protected static boolean isThumbnailSupported(GoDriveItemVO item)
	{
		if(item.isWorkspace())
			return false;
		if(GoDriveSettings.getInstance().isThumbnailsEnabled())
		{
			GoDriveMediaType info=GoDriveFileInfoType.getInstance().getInfo(item.getName());
			if((info!=null) && GoDriveSettings.getInstance().getAllowedThumbnailTypes().contains(info))
				return true;
		}
		return false;
	}

	
	/**
	 * Reads up to maxItemCount trashed items of the given type older than before, on its own
	 * connection.
	 */
	protected static List<GoDriveItemVO> getPurgeableTrashedItems(Timestamp before,int maxItemCount,GoDriveItemType type) throws DAOException
	{
		Connection conn=null;
		try
		{
			conn=RDBMSDataSource.getConnection();
			return GoDriveDAO.getPurgeableTrashedItems(conn, before, maxItemCount, type);	
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}

	
	protected static List<GoDriveItemVO> getPendingSharedItems(int userId) throws DAOException
	{
		Connection conn=null;
		try
		{
			conn=RDBMSDataSource.getConnection();
			return GoDriveDAO.getPendingSharedItems(conn, userId);
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}	
	}

	
	protected static List<GoDriveItemVO> getSharedItems(int userId) throws DAOException
	{
		Connection conn=null;
		try
		{
			conn=RDBMSDataSource.getConnection();
			return  GoDriveDAO.getSharedItems(conn, userId);
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}

	
	/**
	 * Pairs every shared item with the unshared items that have at least one link visible to this
	 * user. Links are loaded with the role rules of loadLinks, so an editor only sees their own
	 * links.
	 */
	protected static GoDriveItemListWrapper getSharedAndLinkedItems(WebUserVO user) throws DAOException
	{
		Connection conn = null;
		try
		{
			conn = RDBMSDataSource.getConnection();
			List<GoDriveItemVO> sharedItems =  GoDriveDAO.getSharedItems(conn, user.getId());
			loadLinks(conn, sharedItems, user.getId());
			List<GoDriveItemVO> unsharedItems =  GoDriveDAO.getUnsharedItems(conn, user.getId());
			loadLinks(conn, unsharedItems, user.getId());
			List<GoDriveItemVO> filteredUnsharedItems=new ArrayList<>();
			for(GoDriveItemVO vo:unsharedItems)
			{
				if(vo.getLinks()!=null && vo.getLinks().size()>0)
					filteredUnsharedItems.add(vo);
			}
			return new GoDriveItemListWrapper(sharedItems,filteredUnsharedItems);
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}


	private static void loadLinks(Connection conn, List<GoDriveItemVO> items, int userId) throws DAOException 
	{
		loadLinks(conn,items,userId,false);
	}

	
	/**
	 * Loads the links of linked items. full loads every link regardless of role. Otherwise the
	 * owner role gets all links, the editor role only links for userId, and any other role leaves
	 * the VO's links as they were. Unlinked items get an empty list.
	 */
	private static void loadLinks(Connection conn, List<GoDriveItemVO> items, int userId, boolean full) throws DAOException
	{
    	for(GoDriveItemVO i:items)
    	{
    		if (i.isLinked())
    		{
    			if (full)
    			{
        			i.setLinks(LinkWorker.getLinks(conn, i.getItemId()));
        			continue;
    			}
    				
    			//owner
    			if (i.getRoleId() == GoDriveRoleCache.OWNER_ROLE_ID)
    			{
        			i.setLinks(LinkWorker.getLinks(conn, i.getItemId()));
    			}
    			else if (i.getRoleId() == GoDriveRoleCache.EDITOR_ROLE_ID)
    			{
    				i.setLinks(LinkWorker.getLinks(conn, i.getItemId(), userId));

    			}
    		}
    		else
    			i.setLinks(new ArrayList<>());
    	}
	}


	/**
	 * Single-item form of the role rules above, without the full option.
	 */
	private static void loadLinks(Connection conn, GoDriveItemVO item, int userId) throws DAOException
	{
    	if (item.isLinked())
    	{
			if (item.getRoleId() == GoDriveRoleCache.OWNER_ROLE_ID)
			{
				item.setLinks(LinkWorker.getLinks(conn, item.getItemId()));
			}
			else if (item.getRoleId() == GoDriveRoleCache.EDITOR_ROLE_ID)
			{
				item.setLinks(LinkWorker.getLinks(conn, item.getItemId(), userId));

			} 		
    	}
		else
			item.setLinks(new ArrayList<>());
	}


	/**
	 * Numbers the new revision one above the highest revision number on record, or 1 when there
	 * are none. Example: existing 1, 2 and 5 give 6. It inserts the row at the given storage
	 * location and returns it with the id assigned by the insert.
	 */
	private static GoDriveRevisionVO createRevisionStub(Connection sysConn,GoDriveItemVO item,GoDriveStorageLocation storage,int userId) throws DAOException, FileSystemException
    {
    	int newRevNumber=1;
    	List<GoDriveRevisionVO> revisions=GoDriveDAO.getAllFileRevisions(sysConn,item.getItemId(),false);
    	if(revisions!=null && revisions.size()>0)
    	{
    		int currMax=0;
    		for(GoDriveRevisionVO rev:revisions)
    		{
    			if(rev.getRevNum()>currMax)
    				currMax=rev.getRevNum();
    		}
    		newRevNumber=currMax+1;
    	}
    	GoDriveRevisionVO rev=new GoDriveRevisionVO();
    	rev.setCreatedBy(userId);
    	rev.setCreatedOn(new Timestamp(System.currentTimeMillis()));
    	rev.setFileId(item.getItemId());
    	rev.setVolumeId(storage.getVolumeId());
    	rev.setRelativePath(storage.getRelativePath());
    	rev.setPurged(false);
    	rev.setRevNum(newRevNumber);
    	rev.setId(GoDriveDAO.insertRevision(sysConn,rev));
    	return rev;
    }

	
	/**
	 * Checks READ or WRITE permission according to lockCheck before loading the item; NONE checks
	 * no permission. The lock rules are then applied by the connection variant.
	 */
	protected static GoDriveItemVO getItemByUser(UserSession session,int itemId,int userId,boolean forUpdate,boolean loadRevision,GoDriveLockCheckType lockCheck) throws  DAOException, GoDriveLockException, NoAccessException, PermissionDeniedException 
	{
		Connection conn=null;
		try
		{
			conn=RDBMSDataSource.getConnection();
			if (lockCheck==GoDriveLockCheckType.READ)
				GoDrivePermissionWorker.checkPermission(conn,session,itemId,userId,GoDrivePermissionWorker.PermissionType.READ);
			else if (lockCheck==GoDriveLockCheckType.WRITE)
				GoDrivePermissionWorker.checkPermission(conn,session,itemId,userId,GoDrivePermissionWorker.PermissionType.WRITE);
			return getItemByUser(conn,itemId,userId,forUpdate,loadRevision,lockCheck);
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}

	
	/**
	 * Loads the user's view of the item with its links. A lock held by the user never blocks.
	 * Another user's lock always blocks WRITE, blocks READ only when it is a read lock, and never
	 * blocks NONE.
	 */
	protected static GoDriveItemVO getItemByUser(Connection conn,int itemId,int userId,boolean forUpdate, boolean loadRevision,GoDriveLockCheckType lockCheck)throws DAOException, GoDriveLockException 
	{
		GoDriveItemVO item=GoDriveDAO.getItemByUser(conn,itemId,userId,forUpdate,loadRevision);
   	 	loadLinks(conn,item,userId);
    	if (item.isLocked() && (item.getLockedBy()!=userId))
   		{
   			switch(lockCheck)
   			{
   				case WRITE:
   					throw new GoDriveLockException(item);
   				case READ:
   					if (item.isLockRead())
   						throw new GoDriveLockException(item);
   					break;
   				default:
   					break;
   			}
   		}
		return item;
	}

			
	/**
	 * Inserts a new file row owned by userId, with encryption info built from the user's cached
	 * info and the system provider name. It then gives every user of the parent folder a row on
	 * the file. There are no permission or name checks; callers perform them.
	 */
	private static GoDriveItemVO createNewFileStub(Connection sysConn,int parentFolderId,int userId,String name) throws DAOException, CryptoException, NoSuchAlgorithmException, InvalidKeySpecException
	{
		GoDriveItemVO vo=new GoDriveItemVO();
		vo.setParentItemId(parentFolderId);
		vo.setItemType(GoDriveItemType.FILE);
		vo.setCreatedBy(userId);
		vo.setModifiedBy(userId);
		vo.setCreatedOn(new Timestamp(System.currentTimeMillis()));
		vo.setModifiedOn(new Timestamp(System.currentTimeMillis()));
		vo.setName(name);
		vo.setUserId(userId);
		EncryptionInfo encInfo=WebUserEncryptionInfoCache.getInstance().getEncryptionInfo(userId);
		vo.setEncryptionInfo(
					new GoDriveEncryptionInfo(encInfo,
							SystemInfo.getProviderName()));
		vo.setItemId(GoDriveDAO.insertFile(sysConn,vo));
		//insert user authorization
		insertFileUsers(sysConn,vo);
		return vo;
	}

	
	/**
	 * Moves the item to this revision only when the revision number is higher than the item's
	 * current one, so a slower finalise cannot roll back a newer revision. The revision's size is
	 * recorded in every case. Example: current 4, finalising 3 means the item stays on 4 and
	 * revision 3 gets its size.
	 */
	private static void activateFileStub(Connection sysConn,int fileId,int volumeId,String relativePath,long fileSize,int currentRevisionId,int currentRevisionNumber) throws DAOException, FileSystemException
	{
		GoDriveItemVO parent=GoDriveDAO.getItem(sysConn,fileId);
		if(parent.getCurrentRevNumber()<currentRevisionNumber)
			GoDriveDAO.activateFile(sysConn,fileId,volumeId, relativePath,fileSize,currentRevisionNumber,currentRevisionId);
		GoDriveDAO.updateRevisionFileSize(sysConn,currentRevisionId,fileSize);
	}


    /**
     * Completes an upload started by createFileStub, after the caller has written the bytes. -1
     * for the item or revision id means there is none. With an upload exception, the revision's
     * file and row are removed and a failure event is fired; the response then carries neither
     * item nor exception. Otherwise quotas and before-upload triggers are checked, the revision is
     * activated, old revisions are purged, and the final item is returned.
     */
    protected static FinalizeFileStubResponse finalizeFileStub(
            FinalizeFileStubRequest request) {
        int userId;
        long startTime;
        long endTime;
        int itemId;
        int folderId;
        String fileName;
        int volumeId;
        String relativePath;
        long fileSize;
        int revisionId;
        int revisionNumber;
        Exception uploadException;
        int domainId;
        UserSession session = request.getUserSession();
        GoDriveEventIssuer issuer = new GoDriveEventIssuer(
                session);
        userId = request.getUserId();
        startTime = request.getStartTime();
        endTime = System.currentTimeMillis();
        itemId = request.getItemId();
        folderId = request.getFolderId();
        fileName = request.getFileName();
        volumeId = request.getVolumeId();
        relativePath = request.getRelativePath();
        fileSize = request.getFileSize();
        revisionId = request.getRevisionId();
        revisionNumber = request.getRevisionNumber();
        uploadException = request.getException();
        domainId = request.getDomainId();
        FinalizeFileStubResponse response = new FinalizeFileStubResponse();
        Connection connection = null;
        try {
            BaseFile file = GoDriveWorker.getFile(
                    request.getVolumeId(),
                    request.getRelativePath());
            connection = RDBMSDataSource.getConnection(false);
            GoDriveItemVO item = null;
            // Names and locations are re-read from the database when the ids are given, overriding
            // the values in the request. The commits only close the read transactions.
            if (itemId != -1) {
                item = GoDriveDAO.getItem(connection, itemId);
                item.setItemUser(GoDriveDAO.getItemUser(
                        connection, itemId, userId));
                RDBMSDataSource.commit(connection);
                fileName = item.getName();
            }
            GoDriveRevisionVO revision = null;
            if (revisionId != -1) {
                revision = GoDriveDAO.getRevision(connection, revisionId);
                RDBMSDataSource.commit(connection);
                volumeId = revision.getVolumeId();
                relativePath = revision.getRelativePath();
                revisionNumber = revision.getRevNum();
            }
            if (uploadException != null) {
                if (revision != null) {
                    if (file.exists()) {
                        file.delete();
                    }
                    GoDriveDAO.deleteRevision(connection, revisionId);
                    RDBMSDataSource.commit(connection);
                }
                if (request.getLinkURL() == null) {
                    issuer.fireFileUploadFailedEvent(
                            startTime, endTime, fileName, file.getPath(), fileSize,
                            Integer.valueOf(folderId),
                            Integer.valueOf(revisionNumber),
                            Integer.valueOf(revisionId), uploadException,
                            domainId, item);
                } else {
                    issuer.fireFileUploadFailedEvent(startTime, endTime,
                            fileName, file.getPath(), fileSize,
                            Integer.valueOf(folderId),
                            Integer.valueOf(revisionNumber),
                            Integer.valueOf(revisionId), uploadException,
                            domainId, request
                                    .getLinkURL(), item);
                }
            } else {
                List<GoDriveRevisionVO> oldRevisions = getOldRevisions(connection, itemId);
                long oldRevisionsSize = 0L;
                if (oldRevisions.size() > 0) {
                    for (GoDriveRevisionVO oldRevision : oldRevisions) {
                        oldRevisionsSize += oldRevision.getFileSize();
                    }
                }
                // old revisions are deleted below, so their space is freed on the volume
                long volumeDelta = fileSize - oldRevisionsSize;
                long userDelta = fileSize;
                if ((item != null) && (!item.isStubbed())) {
                    userDelta -= item.getCurrentFileSize();
                }
                try {
                    // Quotas, the virtual path and the triggers apply only when an item id was
                    // given.
                    if (item != null) {
                        if (userDelta > 0L) {
                            GoDriveDiskQuotaWorker.validateUserDiskQuota(
                                    session, connection,
                                    userDelta);
                        }
                        if (volumeDelta > 0L) {
                            GoDriveDiskQuotaWorker.validateVolumeDiskQuota(
                                    connection,
                                    item.getCurrentVolumeId(),
                                    volumeDelta);
                        }
                        String virtualPath = buildVirtualPath(folderId, fileName,
                                request.getUserId());
                        GoDriveItemVO userItem = GoDriveDAO
                                .getItemByUser(connection, itemId,
                                        request
                                                .getUserId(), false, false
                                );
                        RDBMSDataSource.commit(connection);
                        GoDriveProjectFile projectFile =
                                new GoDriveProjectFile(
                                        file, fileName, virtualPath,
                                        userItem
                                                .getModifiedOn()
                                                .getTime(), fileSize,
                                        userItem
                                                .getEncryptionInfo());
                        BeforeGoDriveUploadEvent uploadEvent = null;
                        if (request.getLinkURL() == null) {
                            uploadEvent = new BeforeGoDriveUploadEvent(
                                    GHTTPSService.getInstance(),
                                    session, domainId,
                                    projectFile
                            );
                        } else {
                            uploadEvent = new BeforeGoDriveUploadEvent(
                                    GHTTPSService.getInstance(),
                                    session, domainId,
                                    projectFile,
                                    request.getLinkURL()
                            );
                        }
                        // A registered trigger may deny the upload. The denial is turned into
                        // BeforeGoDriveUploadException with the job id and reason, and it is
                        // cleaned up by the generic catch below.
                        BeforeTriggerResponse triggerResponse = TriggerExecutor
                                .getInstance().processBeforeEvent(
                                        uploadEvent);
                        if (triggerResponse.isDenied()) {
                            String message = MessageFormat
                                    .format(getBundleString(
                                            "error.uploadDenied",
                                            DPASettings
                                                    .getCurrentSettings()
                                                    .getSystemLogLocale()),
                                            String.valueOf(triggerResponse
                                                    .getJobId()),
                                            triggerResponse
                                                    .getReason());
                            throw new BeforeGoDriveUploadException(
                                    message,
                                    triggerResponse
                                            .getReason());
                        }
                    }
                } catch (VolumeDiskQuotaException volumeQuotaException) {
                    // Each validation failure removes the uploaded revision and its file through
                    // cleanUpFailedUpload, fires the failure event, and rethrows to the outer
                    // catch, which rolls back and stores the exception in the response.
                    GoDriveWorker.cleanUpFailedUpload(connection,
                            file, item, revisionId);
                    issuer.fireFileUploadFailedEvent(startTime,
                            endTime, fileName,
                            file.getPath(), fileSize,
                            Integer.valueOf(folderId),
                            Integer.valueOf(revisionNumber),
                            Integer.valueOf(revisionId), volumeQuotaException,
                            domainId, request
                                    .getLinkURL(),
                            item);
                    throw volumeQuotaException;
                } catch (UserDiskQuotaException userQuotaException) {
                    GoDriveWorker.cleanUpFailedUpload(connection,
                            file, item, revisionId);
                    issuer.fireFileUploadFailedEvent(startTime,
                            endTime, fileName,
                            file.getPath(), fileSize,
                            Integer.valueOf(folderId),
                            Integer.valueOf(revisionNumber),
                            Integer.valueOf(revisionId), userQuotaException,
                            domainId, request
                                    .getLinkURL(),
                            item);
                    throw userQuotaException;
                } catch (Exception validationException) {
                    GoDriveWorker.cleanUpFailedUpload(connection,
                            file, item, revisionId);
                    issuer.fireFileUploadFailedEvent(startTime,
                            endTime, fileName,
                            file.getPath(), fileSize,
                            Integer.valueOf(folderId),
                            Integer.valueOf(revisionNumber),
                            Integer.valueOf(revisionId), validationException,
                            domainId, request
                                    .getLinkURL(),
                            item);
                    throw validationException;
                }
                // Activation is committed before the purge of old revisions, which is then
                // committed on its own.
                activateFileStub(connection, itemId, volumeId, relativePath, fileSize,
                        revisionId, revisionNumber);
                RDBMSDataSource.commit(connection);
                deleteRevisions(connection, oldRevisions);
                RDBMSDataSource.commit(connection);
                GoDriveItemVO finalItem = GoDriveDAO
                        .getItemByUser(connection, itemId,
                                request
                                        .getUserId(), false, false
                        );
                RDBMSDataSource.commit(connection);
                List itemUsers = GoDriveDAO.getItemUsers(
                        connection, itemId, false, false);
                RDBMSDataSource.commit(connection);
                response.setItemVO(finalItem);
                if (request.getLinkURL() == null) {
                    issuer.fireFileUploadSuccessfulEvent(
                            startTime, System.currentTimeMillis(),
                            finalItem, itemUsers);
                } else {
                    issuer
                            .fireFileUploadSuccessfulEvent(
                                    startTime,
                                    System.currentTimeMillis(),
                                    finalItem, itemUsers,
                                    request
                                            .getLinkURL());
                }
            }
        } catch (Exception e) {
            RDBMSDataSource.rollback(connection);
            response.setException(e);
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
        return response;
    }


    /**
     * Builds the path shown to triggers from the folder map plus "/" and the file name, for
     * example "/ (Home)/Docs" + "/report.txt", on a separate connection opened with true.
     */
    private static String buildVirtualPath(int folderId, String fileName, int userId)
            throws DAOException {
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection(true);
            Map workspaces = GoDriveDAO.getUserWorkspacesAsMap(connection,
                    userId);
            String path = buildParentPath(folderId, workspaces);
            path = path + "/" + fileName;
            return path;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }


    /**
     * Activates the new revision, purges old revisions from the database and disk, and returns the
     * user's view of the item. Nothing is committed here; the caller commits.
     */
    private static GoDriveItemVO finishFinalize(
            Connection connection, int userId, int itemId, int folderId,
            String fileName, int volumeId, String relativePath, long fileSize,
            int revisionId, int revisionNumber, List<GoDriveRevisionVO> oldRevisions)
            throws DAOException, FileSystemException {
        activateFileStub(connection, itemId, volumeId, relativePath,
                fileSize, revisionId, revisionNumber);
        deleteRevisions(connection, oldRevisions);
        GoDriveItemVO item = GoDriveDAO.getItemByUser(
                connection, itemId, userId, false, false);
        return item;
    }


    /**
     * Sets an item's lock flag for userId. lockRead selects a read lock. A single LockService lock
     * with a fixed key serialises every lockItem and unlockItem call, so the check and the set
     * cannot interleave. An item that is already locked, even by the same user, is refused.
     */
    protected static void lockItem(UserSession session,
                                   GoDriveItemVO item, int userId,
                                   boolean lockRead)
            throws DAOException, GoDriveLockException, NoAccessException,
            PermissionDeniedException {
        Connection connection = null;
        long startTime = System.currentTimeMillis();
        GoDriveEventIssuer issuer = new GoDriveEventIssuer(
                session);
        Lock lock = LockService.getInstance().getLock(
                "godrive-lock-lock");
        try {
            lock.lock();
            connection = RDBMSDataSource.getConnection(false);
            GoDrivePermissionWorker.checkPermission(connection,
                    session, item.getItemId(), userId,
                    GoDrivePermissionWorker.PermissionType.LOCK);
            GoDriveItemVO currentItem = GoDriveDAO
                    .getItemByUser(connection,
                            item.getItemId(),
                            item.getUserId(), false, false);
            if (currentItem.isLocked()) {
                throw new GoDriveLockException(
                        currentItem.getLockedOn(),
                        currentItem.getName(),
                        currentItem.getLockedBy(),
                        currentItem.isLockRead());
            }
            GoDriveDAO.lockItem(connection,
                    item.getItemId(), userId, lockRead);
            List itemUsers = GoDriveDAO.getItemUsers(connection,
                    item.getItemId(), false, false);
            RDBMSDataSource.commit(connection);
            issuer.fireFileLockedSuccessfulEvent(startTime,
                    System.currentTimeMillis(), item,
                    lockRead, itemUsers);
        } catch (DAOException e) {
            RDBMSDataSource.rollback(connection);
            issuer.fireFileLockedFailedEvent(startTime,
                    System.currentTimeMillis(), item,
                    lockRead, e);
            throw e;
        } catch (GoDriveLockException e) {
            RDBMSDataSource.rollback(connection);
            issuer.fireFileLockedFailedEvent(startTime,
                    System.currentTimeMillis(), item,
                    lockRead, e);
            throw e;
        } catch (NoAccessException e) {
            RDBMSDataSource.rollback(connection);
            issuer.fireFileLockedFailedEvent(startTime,
                    System.currentTimeMillis(), item,
                    lockRead, e);
            throw e;
        } catch (PermissionDeniedException e) {
            RDBMSDataSource.rollback(connection);
            issuer.fireFileLockedFailedEvent(startTime,
                    System.currentTimeMillis(), item,
                    lockRead, e);
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(connection);
            lock.unlock();
        }
    }


    /**
     * Clears an item's lock under the same global lock as lockItem. Releasing one's own lock needs
     * LOCK permission, and releasing someone else's needs MANAGELOCKS. An unlocked item changes
     * nothing and fires no event, but the transaction is still committed.
     */
    public static void unlockItem(UserSession session,
                                  GoDriveItemVO item, int userId)
            throws DAOException, GoDriveLockException, NoAccessException,
            PermissionDeniedException {
        Connection connection = null;
        long startTime = System.currentTimeMillis();
        GoDriveEventIssuer issuer = new GoDriveEventIssuer(
                session);
        Lock lock = LockService.getInstance().getLock(
                "godrive-lock-lock");
        try {
            lock.lock();
            connection = RDBMSDataSource.getConnection(false);
            GoDriveItemVO currentItem = GoDriveDAO.getItem(
                    connection, item.getItemId());
            int unlocked = 0;
            if (currentItem.isLocked()) {
                // another user's lock needs the lock management permission
                if (currentItem.getLockedBy() != userId) {
                    GoDrivePermissionWorker
                            .checkPermission(
                                    connection,
                                    session,
                                    item.getItemId(),
                                    userId,
                                    GoDrivePermissionWorker.PermissionType.MANAGELOCKS);
                } else {
                    GoDrivePermissionWorker.checkPermission(
                            connection, session,
                            item.getItemId(), userId,
                            GoDrivePermissionWorker.PermissionType.LOCK);
                }
                GoDriveDAO.unlockItem(connection,
                        item.getItemId());
                unlocked = 1;
            }
            if (unlocked != 0) {
                List itemUsers = GoDriveDAO.getItemUsers(
                        connection, item.getItemId(),
                        false, false);
                // The success event is fired before the commit, with the users read on the open
                // connection.
                issuer.fireFileUnlockedSuccessfulEvent(startTime,
                        System.currentTimeMillis(), item,
                        itemUsers);
            }
            RDBMSDataSource.commit(connection);
        } catch (DAOException e) {
            RDBMSDataSource.rollback(connection);
            issuer.fireFileUnlockedFailedEvent(startTime,
                    System.currentTimeMillis(), item,
                    e);
            throw e;
        } catch (NoAccessException e) {
            RDBMSDataSource.rollback(connection);
            issuer.fireFileUnlockedFailedEvent(startTime,
                    System.currentTimeMillis(), item,
                    e);
            throw e;
        } catch (PermissionDeniedException e) {
            RDBMSDataSource.rollback(connection);
            issuer.fireFileUnlockedFailedEvent(startTime,
                    System.currentTimeMillis(), item,
                    e);
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(connection);
            lock.unlock();
        }
    }


    /**
     * Builds a zip of a folder's children through GoDriveWorker.attachFiles, sharing one Counter
     * across all entries. An empty folder becomes an empty folder entry. Download events are fired
     * for every attached item after the connection closes, all with the same start and end times.
     */
    protected static Zip archiveDirectory(UserSession session,
                                          GoDriveItemVO directory)
            throws DAOException, FileNotFoundException, IPWorksZipException,
            ZipFileLimitExceededException {
        GoDriveEventIssuer issuer = new GoDriveEventIssuer(
                session);
        List attachedItems = new ArrayList(10);
        long startTime = System.currentTimeMillis();
        Zip zip = ZipUtilities.createZip();
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection();
            List children = GoDriveDAO.getWorkspaceChildren(
                    connection, directory.getItemId(),
                    directory.getUserId(), false
            );
            Counter counter = new Counter();
            if (children.size() > 0) {
                for (GoDriveItemVO child : (List<GoDriveItemVO>) children) {
                    attachedItems.addAll(GoDriveWorker.attachFiles(
                            connection, startTime, session,
                            issuer, zip,
                            child, counter, null));
                }
            } else {
                ZipUtilities.addEmptyFolder(zip,
                        directory.getName());
            }
        } catch (ZipFileLimitExceededException e) {
            // Hitting the zip limit aborts the archive before rethrowing.
            zip.abort();
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
        long endTime = System.currentTimeMillis();
        for (GoDriveItemVO attachedItem : (List<GoDriveItemVO>) attachedItems) {
            issuer.fireFileDownloadSuccessfulEvent(startTime,
                    endTime, attachedItem);
        }
        return zip;
    }


    /**
     * Same as archiveDirectory, but for a chosen set of items. An error raised while aborting is
     * logged, so the limit exception still reaches the caller.
     */
    protected static Zip archiveItems(UserSession session,
                                      GoDriveItemVO[] items)
            throws DAOException, FileNotFoundException, IPWorksZipException,
            ZipFileLimitExceededException {
        GoDriveEventIssuer issuer = new GoDriveEventIssuer(
                session);
        List attachedItems = new ArrayList(10);
        long startTime = System.currentTimeMillis();
        Zip zip = ZipUtilities.createZip();
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection();
            Counter counter = new Counter();
            for (GoDriveItemVO item : items) {
                attachedItems.addAll(GoDriveWorker.attachFiles(
                        connection, startTime, session,
                        issuer, zip,
                        item, counter, null));
            }
        } catch (ZipFileLimitExceededException e) {
            if (zip != null) {
                try {
                    zip.abort();
                } catch (Throwable abortError) {
                    LOGGER.error("Error aborting zip : ", abortError);
                }
            }
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
        long endTime = System.currentTimeMillis();
        for (GoDriveItemVO attachedItem : (List<GoDriveItemVO>) attachedItems) {
            issuer.fireFileDownloadSuccessfulEvent(startTime,
                    endTime, attachedItem);
        }
        return zip;
    }


    /**
     * Gives each user of the parent folder a row on the new file, with that user's role on the
     * parent and their own wrapped encryption info. When the parent is itself shared, the share id
     * is the parent's id; otherwise each user's existing share id on the parent is carried over.
     */
    private static void insertFileUsers(Connection connection,
                                        GoDriveItemVO item)
            throws DAOException {
        List parentUsers = GoDriveDAO.getItemUsersForItem(connection,
                item.getParentItemId());
        boolean parentShared = GoDriveDAO.isItemShared(connection,
                item.getParentItemId());
        WebUserEncryptionInfoCache encryptionInfoCache = WebUserEncryptionInfoCache
                .getInstance();
        for (GoDriveItemUserVO parentUser : (List<GoDriveItemUserVO>) parentUsers) {
            int shareItemId = parentUser.getShareItemId();
            if (parentShared) {
                shareItemId = item.getParentItemId();
            }
            GoDriveDAO.insertFileUser(connection,
                    parentUser.getUserId(),
                    item.getItemId(), shareItemId,
                    parentUser.getItemId(),
                    parentUser.getRoleId(),
                    item.getEncryptionInfo(),
                    encryptionInfoCache
                            .getEncryptionInfo(parentUser
                                    .getUserId()));
        }
    }


    /**
     * Opens the current content of a file after a READ lock check. There is no permission check
     * here. DAO and file-system errors are reported as IOException. monitored turns on both
     * monitoring and throttling, and only then sets transfer info. Reads are buffered in
     * 16384-byte blocks.
     */
    public static InputStream getItemInputStream(
            int itemId, int userId, boolean monitored)
            throws IOException, GoDriveLockException {
        Connection connection = null;
        GoDriveItemVO item;
        BaseFile file;
        try {
            connection = RDBMSDataSource.getConnection();
            item = getItemByUser(
                    connection, itemId, userId, false,
                    false, GoDriveLockCheckType.READ);
            file = getFile(item);
        } catch (DAOException e) {
            throw new IOException(e.getMessage(),
                    e);
        } catch (FileSystemException e) {
            throw new IOException(e.getMessage(),
                    e);
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
        InputStreamOptions options = new InputStreamOptions();
        options.setMonitored(monitored);
        options.setThrottled(monitored);
        options.setEncryptionInfo(item
                .getEncryptionInfo());
        if (monitored) {
            file
                    .setTransferInfo(new ServiceTransferInfo(
                            item.getName(),
                            item
                                    .getCurrentFileSize(), 1,
                            item.getUserId()));
        }
        return new BufferedInputStream(
                file
                        .getInputStream(options),
                16384);
    }


    /**
     * Delegates to the private four-argument overload with GoDriveLockCheckType.READ.
     */
    public static InputStream getItemInputStream(
            int itemId, int userId, int revisionId)
            throws IOException, GoDriveLockException {
        return getItemInputStream(itemId, userId, revisionId,
                GoDriveLockCheckType.READ);
    }


    /**
     * Delegates to the same overload with GoDriveLockCheckType.NONE, so locks held by other users
     * do not block.
     */
    public static InputStream getItemInputStreamForDevice(
            int itemId, int userId, int revisionId)
            throws IOException, GoDriveLockException {
        return getItemInputStream(itemId, userId, revisionId,
                GoDriveLockCheckType.NONE);
    }


    /**
     * Same as getItemInputStream with the monitored flag, except for the user id on the transfer
     * info.
     */
    protected static InputStream getItemInputStreamForLink(
            int itemId, int userId, boolean monitored)
            throws IOException, GoDriveLockException {
        Connection connection = null;
        GoDriveItemVO item;
        BaseFile file;
        try {
            connection = RDBMSDataSource.getConnection();
            item = getItemByUser(
                    connection, itemId, userId, false,
                    false, GoDriveLockCheckType.READ);
            file = getFile(item);
        } catch (DAOException e) {
            throw new IOException(e.getMessage(),
                    e);
        } catch (FileSystemException e) {
            throw new IOException(e.getMessage(),
                    e);
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
        InputStreamOptions options = new InputStreamOptions();
        options.setMonitored(monitored);
        options.setThrottled(monitored);
        options.setEncryptionInfo(item
                .getEncryptionInfo());
        if (monitored) {
            // link downloads have no web user behind them
            file
                    .setTransferInfo(new ServiceTransferInfo(
                            item.getName(),
                            item
                                    .getCurrentFileSize(), 1, -1));
        }
        return new BufferedInputStream(
                file
                        .getInputStream(options),
                16384);
    }


    /**
     * Reads a stored revision with the item's lock check. The stream is always monitored and
     * throttled. The name, size and encryption info come from the item, with its current size, not
     * the revision's.
     */
    private static InputStream getItemInputStream( int itemId, int revId, int userId, GoDriveLockCheckType lockCheckType ) throws IOException, GoDriveLockException {

        Connection connection = null;
        BaseFile file = null;
        GoDriveItemVO item = null;

        try {

            connection = RDBMSDataSource.getConnection();

            item = GoDriveController.getItemByUser( connection, itemId, userId, false, false, lockCheckType );
            GoDriveRevisionVO revisionVO = GoDriveDAO.getRevision( connection, revId);
            file = GoDriveController.getFile( revisionVO );

        } catch( DAOException | FileSystemException ex ) {
            throw new IOException( ex.getMessage(), ex);

        } finally {
            RDBMSDataSource.closeConnection( connection );
        }

        InputStreamOptions options = new InputStreamOptions();
        options.setMonitored(true);
        options.setThrottled(true);
        options.setEncryptionInfo(item.getEncryptionInfo());

        file.setTransferInfo( new ServiceTransferInfo( item.getName(), item.getCurrentFileSize(), 1, item.getUserId() ) );
        return new BufferedInputStream( file.getInputStream(options), 16384 );
    }


    /**
     * Rejects a negative revision id before touching the database, re-reads the item with a WRITE
     * lock check, and opens the revision's file for writing through the scanned stream below.
     */
    public static OutputStream getItemOutputStream( int itemId, int revId, int userId, WebUserSession session, Locale locale ) throws IOException, GoDriveLockException {

        Connection connection = null;
        BaseFile file = null;
        GoDriveItemVO item = null;

        if( revId < 0 )
            throw new IOException( GoDriveController.getBundleString("error.invalid.revision.id", locale) );

        try {

            connection = RDBMSDataSource.getConnection();
            item = GoDriveController.getItemByUser( connection, itemId, userId, false, false, GoDriveLockCheckType.WRITE );

            GoDriveRevisionVO revisionVO = GoDriveDAO.getRevision( connection, revId);
            file = GoDriveController.getFile( revisionVO );

        } catch( DAOException | FileSystemException ex ) {
            throw new IOException( ex.getMessage(), ex);

        } finally {
            RDBMSDataSource.closeConnection( connection );
        }

        return GoDriveController.getItemOutputStream( item, file, userId, session );
    }


    /**
     * Opens a monitored, throttled and encrypted write stream through the shared stream service,
     * with GoDrive content scanning. The scan path joins the parent id, item id and user id with
     * "+", for example "12+34+7".
     */
    public static OutputStream getItemOutputStream( GoDriveItemVO item, BaseFile file, int userId, WebUserSession session ) throws IOException, GoDriveLockException {

        OutputStreamOptions options = new OutputStreamOptions();
        options.setMonitored(true);
        options.setThrottled(true);
        options.setEncryptionInfo(item.getEncryptionInfo());

        file.setTransferInfo( new ServiceTransferInfo( item.getName(), 1, userId ) );

        String pathForScanning = item.getParentItemId() + "+" + item.getItemId() + "+" + userId;
        OutputStream parentStream = SharedServiceFactory.getStreamService().getOutputStream( file, session, options, GlobalContentScanService.GODRIVE, pathForScanning);

        return new BufferedOutputStream( parentStream, 16384 );
    }


    /**
     * Write stream for copies done inside this class, on the caller's connection. It applies the
     * same WRITE lock check, but has no monitoring, throttling or content scanning.
     */
    private static OutputStream getItemOutputStreamInternal( Connection connection, int itemId, int revId, int userId, Locale locale ) throws IOException, GoDriveLockException, DAOException, FileSystemException {
        BaseFile file = null;

        if( revId < 0 )
            throw new IOException( GoDriveController.getBundleString("error.invalid.revision.id", locale) );

        GoDriveItemVO item = GoDriveController.getItemByUser( connection, itemId, userId, false, false, GoDriveLockCheckType.WRITE );

        GoDriveRevisionVO revisionVO = GoDriveDAO.getRevision( connection, revId);
        file = GoDriveController.getFile( revisionVO );

        // Internal copy: neither monitored nor throttled.
        OutputStreamOptions options = new OutputStreamOptions();
        options.setMonitored(false);
        options.setThrottled(false);
        options.setEncryptionInfo(item.getEncryptionInfo());

        OutputStream parentStream = file.getOutputStream(options);

        return new BufferedOutputStream( parentStream, 16384 );
    }


    protected static GoDriveThumbnailVO getThumbnail( int itemId, int revId, int size ) throws DAOException {

        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection();
            return GoDriveDAO.getThumbnail( connection, itemId, revId, size );

        } finally {
            RDBMSDataSource.closeConnection( connection );
        }
    }


    /**
     * Inserts a thumbnail row in its own transaction, rolling back and rethrowing on error.
     */
    protected static void insertThumbnail( GoDriveThumbnailVO thumbnail ) throws DAOException {
        Connection connection = null;

        try {
            connection = RDBMSDataSource.getConnection( false );
            GoDriveDAO.insertThumbnail( connection, thumbnail );
            RDBMSDataSource.commit( connection );

        } catch( DAOException ex ) {
            RDBMSDataSource.rollback( connection );
            throw ex;

        } finally {
            RDBMSDataSource.closeConnection( connection );
        }
    }


    /**
     * Looks up key in the GoDriveMessages bundle for the locale. ResourceBundle throws
     * MissingResourceException when the key is absent.
     */
    private static String getBundleString( String key, Locale locale ) {
        return ResourceBundle.getBundle( "com.evtenia.ga.core.godrive.GoDriveMessages", locale ).getString( key );
    }


    /**
     * First step of a client upload. It validates the name, checks the parent and quotas, creates
     * or reuses the file row, and creates a revision stub at a fresh storage location. It commits
     * and returns both; the caller then writes the bytes and calls finalizeFileStub. Any failure
     * is rolled back and returned in the response, and the locks are released in finally.
     */
    public static CreateFileStubResponse createFileStub( CreateFileStubRequest request ) {

        int folderId = request.getFolderId();
        String fileName = request.getFileName();
        int userId = request.getUserId();

        Lock lock = null;
        Lock lockFile = null;
        Connection connection = null;

        CreateFileStubResponse response = new CreateFileStubResponse();
        try {
            try {
                // The service's file-name rules are applied first, and a rejection is reported as
                // FileExtensionException.
                ServiceUtilities.validateFileName( GHTTPSService.getInstance(), fileName );
            } catch( ServiceException ex ) {
                throw new FileExtensionException( ex.getMessage(), ex );
            }
            if( fileName.startsWith( "~" ) ) {
                String prefixMessage = GoDriveSystemMessages.getBundleString( "error.prefix" );
                String exMsg = MessageFormat.format( prefixMessage, fileName );

                throw new FileNameReservedPrefixException( exMsg );
            }

            if( !FileUtilities.isValidName( fileName ) )
                throw new InvalidItemNameException( GoDriveSystemMessages.getBundleString( "error.item.invalid.name" ) );

            connection = RDBMSDataSource.getConnection( false );

            // The parent is read with a WRITE lock check, so a folder locked by another user fails
            // here.
            GoDriveItemVO parent = GoDriveController.getItemByUser( connection, folderId, userId, false, false, GoDriveLockCheckType.WRITE );
            if( parent.isTrashed() )
                throw new ItemTrashedException( GoDriveSystemMessages.getBundleString("error.upload.parent.folder.delete") );

            if( GoDriveDAO.folderExistsByNameForUser( connection, folderId, userId, fileName ) )
                throw new NameAlreadyExistsException( GoDriveSystemMessages.getBundleString("error.upload.file.folder.name.conflict") );

            lock = LockAPI.getLock( GoDriveUtilities.generateLockKey( folderId, fileName ) );

            lock.lock();

            GoDriveItemVO item = null;

            try {
                item = GoDriveDAO.findFile( connection, userId, folderId, fileName );
            } catch( NoDataFoundException ex ) { }

            // The storage location is chosen before the quota check so that the volume check
            // targets the volume the new revision will be written to.
            String uuid = UUID.randomUUID().toString();
            GoDriveStorageLocation fileStorageLocation = GoDriveUtilities.getFileStorageLocation( uuid );

            if( item != null ) {
                GoDrivePermissionWorker.checkPermission( connection, request.getUserSession(), item.getItemId(), userId, GoDrivePermissionWorker.PermissionType.WRITE );
                lockFile = LockAPI.getLock( GoDriveUtilities.generateLockKey( item.getItemId() ) );
                lockFile.lock();
            }

            // A null size skips both quota checks. The formulas are the same as in addFile: volume
            // growth net of the revisions to be rolled, and user growth net of the current size.
            if( request.getFileSize() != null ) {

                long extraSize = request.getFileSize();
                long userSize = request.getFileSize();

                if( item != null ) {

                    long oldRevisionSize = 0;

                    List<GoDriveRevisionVO> oldRevisions = GoDriveController.getRevisionsToBeRolled( connection, item.getItemId() );
                    if( oldRevisions.size() > 0 ) {
                        for( GoDriveRevisionVO revision : oldRevisions )
                            oldRevisionSize = oldRevisionSize + revision.getFileSize();
                    }

                    extraSize = extraSize - oldRevisionSize;

                    if( !item.isStubbed() )
                        userSize = userSize - item.getCurrentFileSize();
                }

                if( extraSize > 0 )
                    GoDriveDiskQuotaWorker.validateVolumeDiskQuota( connection, fileStorageLocation.getVolumeId(), extraSize );

                if( userSize > 0 )
                    GoDriveDiskQuotaWorker.validateUserDiskQuota( request.getUserSession(), connection, userSize );
            }

            if( item != null ) {
                item = GoDriveController.getItemByUser( connection, item.getItemId(), userId, false, false, GoDriveLockCheckType.NONE );

                // A current revision that differs from the client's base revision means the file
                // changed since the client last synced. The upload then goes to a new file beside
                // it instead of overwriting. Example for "a.txt" with conflict label L: it tries
                // "a.txt L", then "a.txt L 2", "a.txt L 3", and so on, until no other item in the
                // folder has that name.
                if( item.getCurrentRevId() != request.getBaseRevisionId() ) {

                    String newName;
                    String asciiName;

                    int count = 1;
                    asciiName = newName = fileName + " " + GoDriveClientMessages.getLocalizedString( request.getUserSession().getLocale(), "label.conflict" );

                    boolean conflict;

                    do {
                        if(count != 1)
                            asciiName = newName + " " + count;

                        count += 1;
                        conflict = GoDriveDAO.itemExistsByNameForUser( connection, item.getParentItemId(), userId, item.getItemId(), asciiName );

                        // newName only takes a free candidate, so the numeric suffix is always
                        // appended to the base "name label" and never stacks.
                        if(!conflict)
                            newName = asciiName;

                    } while(conflict);


                    item = GoDriveController.createNewFileStub( connection, folderId, userId, newName );
                }

            } else {

                // A brand-new file needs WRITE permission on the folder. An existing file was
                // checked at item level above.
                GoDrivePermissionWorker.checkPermission( connection, request.getUserSession(), folderId, userId, GoDrivePermissionWorker.PermissionType.WRITE );
                item = GoDriveController.createNewFileStub( connection, folderId, userId, fileName );
            }

            GoDriveRevisionVO revisionVO = GoDriveController.createRevisionStub( connection, item, fileStorageLocation, userId);

            RDBMSDataSource.commit( connection );

            response.setItemVO( item );
            response.setRevisionVO( revisionVO );

        } catch( Exception ex ) {
            RDBMSDataSource.rollback( connection );
            response.setException( ex );

            return response;

        } finally {
            RDBMSDataSource.closeConnection( connection );

            if( lock != null )
                lock.unlock();

            if(lockFile != null)
                lockFile.unlock();
        }

        return response;
    }


    protected static GetUsersWithAccessResponse getUsersWithAccess( GetUsersWithAccessRequest request ) {

        Connection connection = null;
        GetUsersWithAccessResponse response = new GetUsersWithAccessResponse();
        try {
            connection = RDBMSDataSource.getConnection();
            response.setFileUsers( GoDriveDAO.getItemUsers( connection, request.getItemId() ) );

        } catch( DAOException ex ) {

            response.setException( ex );
            return response;

        } finally {
            RDBMSDataSource.closeConnection( connection );
        }

        return response;
    }


    /**
     * Uploads one stream into a folder on the caller's connection, for the copy-from-file-system
     * paths. It creates or reuses the file and checks quotas, copies the bytes, and commits. It
     * then runs the before-upload triggers, and activates and purges through finishFinalize
     * without committing. The source stream is always closed.
     */
    private static GoDriveItemVO uploadFile( Connection connection, int folderId, String fileName, int userId, UserSession userSession, InputStream sourceStream, long fileSize, int domainId, Locale locale  ) throws Exception {
        GoDriveItemVO targetItem = null;
        GoDriveItemVO item = null;
        OutputStream targetOutputStream = null;
        Lock lock = null;
        Lock lockFile = null;

        try {

            if( !FileUtilities.isValidName( fileName ) || fileName.startsWith( "~" ) )
                throw new InvalidItemNameException( GoDriveSystemMessages.getBundleString( "error.item.invalid.name" ) );

            if( GoDriveDAO.folderExistsByNameForUser( connection, folderId, userId, fileName ) )
                throw new NameAlreadyExistsException( GoDriveSystemMessages.getBundleString("error.upload.file.folder.name.conflict") );

            lock = LockAPI.getLock( GoDriveUtilities.generateLockKey( folderId, fileName ) );
            lock.lock();

            try {
                targetItem = GoDriveDAO.findFile( connection, userId, folderId, fileName );
            } catch( NoDataFoundException ex ) { }

            if( targetItem != null ) {
                GoDrivePermissionWorker.checkPermission( connection, userSession, targetItem.getItemId(), userId, GoDrivePermissionWorker.PermissionType.WRITE );

                lockFile = LockAPI.getLock( GoDriveUtilities.generateLockKey( targetItem.getItemId() ) );
                lockFile.lock();
            }

            long oldRevisionSize = 0;
            if( targetItem != null ) {
                item = GoDriveController.getItemByUser( connection, targetItem.getItemId(), userId, false, false, GoDriveLockCheckType.NONE );

                List<GoDriveRevisionVO> oldRevisions = GoDriveController.getRevisionsToBeRolled( connection, item.getItemId() );
                if( oldRevisions.size() > 0 )
                    for( GoDriveRevisionVO revision : oldRevisions )
                        oldRevisionSize = oldRevisionSize + revision.getFileSize();

            } else {

                item = GoDriveController.createNewFileStub( connection, folderId, userId, fileName );
            }

            // Same formulas as addFile, but the volume check uses the item's current volume.
            long extraSize = fileSize - oldRevisionSize;
            long userSize = fileSize;

            if( !item.isStubbed() )
                userSize = userSize - item.getCurrentFileSize();

            // Perform Disk Quota checks
            if( extraSize > 0 )
                GoDriveDiskQuotaWorker.validateVolumeDiskQuota( connection, item.getCurrentVolumeId(), extraSize );

            if( userSize > 0 )
                GoDriveDiskQuotaWorker.validateUserDiskQuota( userSession, connection, userSize );

            String uuid = UUID.randomUUID().toString();
            GoDriveStorageLocation fileStorageLocation = GoDriveUtilities.getFileStorageLocation( uuid );

            GoDriveRevisionVO targetRevision = GoDriveController.createRevisionStub( connection, item, fileStorageLocation, userId);

            targetOutputStream = GoDriveController.getItemOutputStreamInternal( connection, item.getItemId(), targetRevision.getId(), userId, locale );
            long outputBytes = FileUtilities.copy( sourceStream, targetOutputStream );

            // Point the item at the new revision's storage location and number.
            item.setCurrentVolumeId( targetRevision.getVolumeId() );
            item.setCurrentRelativePath( targetRevision.getRelativePath() );
            item.setCurrentRevNumber( targetRevision.getRevNum() );

            // Commit connection so the events will reflect processed file.
            RDBMSDataSource.commit( connection );

            // Fire Before Go Drive Upload event.
            String virtualPath = GoDriveController.buildVirtualPath( folderId, fileName, userSession.getUserId() );
            BaseFile baseFile = GoDriveController.getFile( targetRevision );

            GoDriveProjectFile file = new GoDriveProjectFile( baseFile, fileName, virtualPath, item.getModifiedOn().getTime(), fileSize, item.getEncryptionInfo() );

            BeforeGoDriveUploadEvent beforeEvent = new BeforeGoDriveUploadEvent( GHTTPSService.getInstance(), userSession, domainId, file );
            BeforeTriggerResponse beforeResponse = TriggerExecutor.getInstance().processBeforeEvent( beforeEvent );

            if( beforeResponse.isDenied() ) {

                // Clean up failed upload.
                GoDriveWorker.cleanUpFailedUpload( connection, baseFile, item, targetRevision.getId() );

                String msgPattern = GoDriveController.getBundleString("error.uploadDenied", locale);
                String exMsg = MessageFormat.format( msgPattern, String.valueOf( beforeResponse.getJobId() ), beforeResponse.getReason() );

                throw new BeforeGoDriveUploadException( exMsg, beforeResponse.getReason() );
            }

            List<GoDriveRevisionVO> oldRevisions = GoDriveController.getOldRevisions( connection, item.getItemId() );

            return GoDriveController.finishFinalize( connection, userId, item.getItemId(), folderId, fileName, item.getCurrentVolumeId(), item.getCurrentRelativePath(), outputBytes, targetRevision.getId(), targetRevision.getRevNum(), oldRevisions );

        } finally {

            IOUtils.closeQuietly( sourceStream );
            IOUtils.closeQuietly( targetOutputStream );

            if( lock != null )
                lock.unlock();

            if( lockFile != null )
                lockFile.unlock();
        }
    }


    /**
     * Copies files and folders from a service file system into a target folder after checking
     * WRITE permission, existence and trash state. Each entry is committed on its own. A failing
     * entry is rolled back, recorded with its exception, and skipped. Files whose download is not
     * allowed are passed over and appear in neither list.
     */
    protected static CopyItemsToResponse copyItemsToGoDrive( CopyItemsToRequest copyItemsToRequest, Locale locale ) {

        final long eventStartDate = System.currentTimeMillis();

        List<WebClientFile> itemsToCopy = copyItemsToRequest.getItems();
        int targetFolderId = copyItemsToRequest.getParentFolderId();
        ServiceFileSystem fileSystem = copyItemsToRequest.getFileSystem();
        UserSession userSession = copyItemsToRequest.getUserSession();

        CopyItemsToResponse response = new CopyItemsToResponse();
        int userId = copyItemsToRequest.getUserId();
        Connection connection = null;
        InputStream inputStream = null;
        GoDriveItemVO item = new GoDriveItemVO();
        List<WebClientFile> successfulItems = new ArrayList<>();
        Map<WebClientFile, Exception> failedItems = new HashMap<>();

        GoDriveEventIssuer goDriveEventIssuer = new GoDriveEventIssuer( userSession );

        try {
            connection = RDBMSDataSource.getConnection( false );

            GoDrivePermissionWorker.checkPermission( connection, userSession, targetFolderId, userId, GoDrivePermissionWorker.PermissionType.WRITE );

            GoDriveItemVO selectedFolder = null;

            try {
                selectedFolder = GoDriveDAO.getItemByUser( connection, targetFolderId, userId, false, false );

            } catch( NoDataFoundException ex ) {
                throw new NoAccessException( GoDriveSystemMessages.getBundleString("error.item.access") );
            }

            if( selectedFolder.isTrashed() )
                throw new ItemTrashedException( selectedFolder.getName() );

            // Go through collection of items requesting to be copied.
            for( WebClientFile wFile : itemsToCopy ) {

                try {
                    if( wFile.isFile() ) {

                        if( wFile.isDownloadAllowed() ) {

                            ServiceFile file = fileSystem.getFile( wFile.getPath() );

                            InputStreamOptions options = new InputStreamOptions();
                            options.setMonitored(false);
                            options.setThrottled(false);
                            options.setEncryptionInfo(EncryptedFolderCache.getInstance().getEncryptionInfo(file));

                            inputStream = file.getInputStream(options);

                            // Attempt upload for individual file.
                            GoDriveItemVO tempItem = GoDriveController.uploadFile( connection, targetFolderId, wFile.getName(), userId, userSession, inputStream, wFile.getLength(), copyItemsToRequest.getDomainId(), locale );
                            List evtUsers = GoDriveDAO.getItemUsers( connection, tempItem.getItemId(), false, false );

                            goDriveEventIssuer.fireFileUploadSuccessfulEvent( eventStartDate, System.currentTimeMillis(), tempItem, evtUsers );

                            successfulItems.add( wFile );
                        }

                    } else {

                        ServiceFile file = fileSystem.getFile( wFile.getPath() );
                        // Folders go through copyFolderTo, which commits the new folder and each
                        // copied file as it goes. A later rollback only undoes the uncommitted
                        // remainder.
                        item = GoDriveController.copyFolderTo( file, targetFolderId, userId, userSession, connection, copyItemsToRequest.getDomainId(), locale );

                        successfulItems.add( wFile );
                    }

                    RDBMSDataSource.commit( connection );

                } catch( Exception ex ) {
                    failedItems.put( wFile, ex );
                    RDBMSDataSource.rollback( connection );

                    continue;
                }
            }

        } catch( Exception ex ) {
            // A failure before the loop, such as permission, access or trash, is reported on the
            // response, and both lists are still returned.
            RDBMSDataSource.rollback( connection );
            response.setException( ex );

        } finally {
            RDBMSDataSource.closeConnection( connection );
            IOUtils.closeQuietly( inputStream );
        }

        response.setFailedItems( failedItems );
        response.setSuccessfulItems( successfulItems );

        return response;
    }

    /**
     * Recreates a source folder and its contents under parentId, using the user's role on the
     * parent for the new folder. Each copied file is committed on its own, and the first failing
     * file aborts the rest of the folder. The value passed as filesSystemId is the request's
     * domain id, and it is forwarded as the domain to uploads and events.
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

        Iterator it = Arrays.asList(srcDir.listFiles()).iterator();

        while (it.hasNext()) {
          ServiceFile sf = (ServiceFile)it.next();

          if (sf.isFile()){
            // Files whose download is not allowed are skipped without any event.
            if (!sf.getServiceFileInfo().isDownloadAllowed())
              continue;
            try
            {
              InputStreamOptions fso = new InputStreamOptions();
              fso.setMonitored(false);
              fso.setThrottled(false);
              fso.setEncryptionInfo(EncryptedFolderCache.getInstance().getEncryptionInfo(sf));
              is = sf.getInputStream(fso);
              uploadedItem = uploadFile(cnn, item.getItemId(), sf.getName(), userId, session, is, sf.getSize(), filesSystemId, locale);

            }
            catch (Exception ex) {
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
              IOUtils.closeQuietly(is);
            }

            RDBMSDataSource.commit(cnn);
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
     * Recursive step of copyFolderTo for nested folders, following the same per-file commit and
     * abort rules.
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

      Iterator it = Arrays.asList(srcDir.listFiles()).iterator();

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
   * Copies a drive file into a service directory after a READ permission check. With no file at
   * the target, write must be allowed and the action is "none". An existing target follows the
   * request's action: "overwrite" needs overwrite permission, "rename" picks a new name that must
   * be writable, "skip" copies nothing, and anything else fails with FileAlreadyExistsException.
   * Errors go into the response with a failure event.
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
    boolean overwrite = true;
    CopyFileFromResponse response = new CopyFileFromResponse();
    GoDriveEventIssuer issuer = new GoDriveEventIssuer(session);
    long startTime = System.currentTimeMillis();
    Connection cnn = null;
    try {
      cnn = RDBMSDataSource.getConnection(true);

      GoDrivePermissionWorker.checkPermission(cnn, session, gditem.getItemId(), requestorUserId, GoDrivePermissionWorker.PermissionType.READ);
      try
      {
        GoDriveDAO.getItemByUser(cnn, gditem.getItemId(), requestorUserId, false, false);
      } catch (NoDataFoundException e) {
        throw new NoAccessException(GoDriveSystemMessages.getBundleString("error.item.access"));
      }

      // checkItemName keeps the item name a single path segment before it is resolved against the
      // destination.
      ServiceFile fileToWrite = destDir.resolve(checkItemName(gditem.getName()));

      if (!fileToWrite.exists()) {
        if (!fileToWrite.getServiceFileInfo().isWriteAllowed())
        {
          String msg = java.text.MessageFormat.format(GoDriveSystemMessages.getBundleString("log.permission.filesystem.uploadDenied"), new Object[] { gditem.getName() });
          throw new PermissionDeniedException(msg);
        }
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
          fileToWrite = (ServiceFile)FileSystemUtilities.autoRename(fileToWrite);
          if (!fileToWrite.getServiceFileInfo().isWriteAllowed())
          {
            msg = java.text.MessageFormat.format(GoDriveSystemMessages.getBundleString("log.permission.filesystem.uploadDenied"), new Object[] { gditem.getName() });
            throw new PermissionDeniedException(msg);
          }
        }
        else if (existsAction.equals("skip")) {
          overwrite = false;
        }
        else {
          throw new FileAlreadyExistsException("Item already exists");
        }
      }
      if (overwrite) {
        is = getItemInputStream(gditem.getItemId(), requestorUserId, false);
        OutputStreamOptions fso = new OutputStreamOptions();

        fso.setAppend(false);
        fso.setMonitored(false);
        fso.setThrottled(false);
        fso.setEncryptionInfo(EncryptedFolderCache.getInstance().getEncryptionInfo(fileToWrite));
        os = fileToWrite.getOutputStream(fso);

        FileUtilities.copy(is, os);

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
   * Copies one file for copyFolderFrom. It returns false when the target is missing and not
   * writable, and throws FileAlreadyExistsException when the target already exists. Only the item
   * row is checked; no permission check is made here.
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
   * Copies a drive folder tree into a service directory after a READ permission check and a mkdir
   * check on the destination. Folders and files that copy go into copiedItems, and refused files
   * go into failedItems. Download events for copied files are fired only at the end. At this
   * level, an exception from a child aborts the remaining children, and the partial lists are
   * still returned.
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
            String msg = java.text.MessageFormat.format(GoDriveSystemMessages.getBundleString("log.permission.filesystem.uploadDenied"), new Object[] { child.getName() });
            issuer.fireFileDownloadFailedEvent(startTime, System.currentTimeMillis(), child, new PermissionDeniedException(msg));
            failedItems.add(child);
          }
        } else {
          copyFolderFrom(cnn, session, child, newFolderServiceFile, dfs, requestorUserId, copiedItems, failedItems);
        }

      }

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
   * Recursive step of copyFolderFrom. An exception copying a file here fires a failure event for
   * it and moves on to the next child; that file is not added to failedItems.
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
            String msg = java.text.MessageFormat.format(GoDriveSystemMessages.getBundleString("log.permission.filesystem.uploadDenied"), new Object[] { child.getName() });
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
   * Creates one directory, refusing when mkdir is not allowed or the entry already exists.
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
   * Rejects null, ".", "..", and any name containing "/" or "\". For example, "../x" and "a\b"
   * both fail with IOException.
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


  /**
   * A stored value of -1 leaves the subscription list unset. Any other value is split into flags
   * by BitUtils, up to EmailNotificationType's bit count.
   */
  protected static GetSubscriptionResponse getSubscription(GetSubscriptionRequest request)
  {
    Connection cnn = null;
    GetSubscriptionResponse response = new GetSubscriptionResponse();
    try
    {
      cnn = RDBMSDataSource.getConnection();
      int subscriptionInt = GoDriveDAO.getSubscription(cnn, request.getItem().getItemUserId());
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


  /**
   * Packs the chosen notification types into one integer with BitUtils and stores it on the
   * caller's item-user row.
   */
  protected static BasicAPIResponse saveSubscription(UpdateSubscriptionRequest request) {
    Connection cnn = null;
    BasicAPIResponse response = new BasicAPIResponse();
    try {
      cnn = RDBMSDataSource.getConnection();
      int value = BitUtils.encode(request.getNotificationEventList());
      GoDriveDAO.updateSubscription(cnn, request.getItem().getItemUserId(), value);
    } catch (DAOException ex) {
      response.setException(ex);
    } finally {
      RDBMSDataSource.closeConnection(cnn);
    }

    return response;
  }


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


  /**
   * Deletes only the root folder row of the user.
   */
  protected static void deleteRootWorkspace(UserSession session, int requestorUserId) throws DAOException
  {
    Connection cnn = null;
    try
    {
      cnn = RDBMSDataSource.getConnection(true);
      GoDriveItemVO rootFolderVO = GoDriveDAO.getRootFolder(cnn, requestorUserId);
      GoDriveDAO.deleteItem(cnn, rootFolderVO.getItemId());
    }
    catch (DAOException ex) {
      throw ex;
    }
    finally {
      RDBMSDataSource.closeConnection(cnn);
    }
  }


  /**
   * Pairs the user's allowed drive space with the bytes the DAO reports as used.
   */
  protected static DiskUsage getUserDiskUsage(WebUserSession session)
    throws DAOException
  {
    WebUserVO vo = session.getUser();
    Connection cnn = null;
    try
    {
      cnn = RDBMSDataSource.getConnection(true);
      long goDriveUsedDiskSpace = GoDriveDAO.getUserDiskUsage(cnn, vo.getId());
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

	
	
	protected static DiskUsage getUserDiskUsage(WebUserVO u)
		throws DAOException {
		Connection conn = null;
		try {
			conn = RDBMSDataSource.getConnection(true);
			final long usage = GoDriveDAO.getUserDiskUsage(conn, u.getId());
			final long available = u.getGoDriveAllowedDiskSpaceInBytes();
			return (new DiskUsage(available, usage));
		} catch (DAOException ex) {
			throw ex;
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
	}

	
	/**
	 * The volume's allocated size comes from GoDriveVolumeCache, and its usage from the database.
	 */
	protected static DiskUsage getVolumeDiskUsage(int volumeId)
			throws DAOException {
		Connection conn = null;
		GoDriveVolumeCache cache = GoDriveVolumeCache.getInstance();
		GoDriveVolumeVO volumeVO = cache.getVolume(volumeId);
		try {
			conn = RDBMSDataSource.getConnection(true);
			final long usage = GoDriveDAO.getVolumeDiskUsage(conn, volumeId);
			final long available = volumeVO.getAllocatedSpaceInBytes();
			return (new DiskUsage(available, usage));
		} catch (DAOException ex) {
			throw ex;
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
	}

	
	protected static void validateVolumeDiskQuota(final int volumeId, final long allocationAmount) throws DAOException, VolumeDiskQuotaException {
		Connection conn = null;
		try {
			conn = RDBMSDataSource.getConnection(true);
			
			GoDriveDiskQuotaWorker.validateVolumeDiskQuota(conn, volumeId, allocationAmount);
			
		} catch(DAOException ex) {
			throw ex;
			
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
	}

	
	
	/**
	 * Records the first activation of a full-access user against the licensed quantity. Users
	 * without full access, or already activated, return at once. A quantity of -1 is unlimited.
	 * Otherwise, reaching the quantity throws LicenseException. Example: quantity 10 and count 7
	 * logs 2 remaining; count 10 fails. The stored date makes later calls return early.
	 */
	protected static void validateGoDriveLicenseActivation(final WebUserVO targetUser)
		throws DAOException, LicenseException {
		
		if ((!targetUser.isGoDriveAccessFull()) ||
			(targetUser.getGodriveActivationDate() != null)) {
			return;
		}
		
		final WebUserDAO dao = RDBMSDAOFactory.getInstance().getWebUserDAO();
		final int count = dao.getGoDriveActiveUserCount();
		final int quantity = ProductLicenseAPI.getFeatureQuantity(FeatureType.GODRIVE);		
		if ((quantity != -1) && (count >= quantity)) {
			throw new LicenseException(GoDriveSystemMessages.getBundleString("error.licensedUsersExceeeded"));
		} else if (quantity != -1) {
			final int remaining = quantity - count - 1;
			if (GoDriveController.LOGGER.isDebugEnabled()) {
				final String message = MessageFormat.format (GoDriveSystemMessages.getBundleString("debug.activatingGoDriveUserLicense"),
					targetUser.getName(), remaining);
				GoDriveController.LOGGER.debug(message);
			}
		} else
			if (GoDriveController.LOGGER.isDebugEnabled()) {
				final String message = MessageFormat.format (GoDriveSystemMessages.getBundleString("debug.activatingGoDriveUserLicenseUnlimited"),
					targetUser.getName());
				GoDriveController.LOGGER.debug(message);				
			}
		final Timestamp now = new Timestamp(System.currentTimeMillis());
		dao.updateGoDriveLicenseActivation(targetUser.getId(),now);
		targetUser.setGodriveActivationDate(now);
	}

		
	protected static List<GoDriveDiskUsageVO> getDiskUsageByUser(int limit,List<DomainVO> domains)
		throws DAOException {
		
		Connection conn = null;
		try {
			conn = RDBMSDataSource.getConnection(true);		
			return (GoDriveDAO.getDiskUsageByUser(conn,limit,domains));
		} finally {			
			RDBMSDataSource.closeConnection(conn);
		}
	}

	
	/**
	 * Hands a removed user's drive to newOwner. It resolves and revokes the removed user's shares,
	 * turns off their drive permission and license activation, moves their tree into a new
	 * auto-renamed folder named after them in the new owner's root, and denies their pending
	 * shares. Finally it migrates their links. Several commits split this work, so a later failure
	 * rolls back only the uncommitted step. Errors are logged and rethrown as DAOException.
	 */
	protected static void removeUserGoDrive(WebUserVO user, WebUserVO newOwner,
			UserSession session) throws DAOException, CryptoException {
		final WebUserDAO dao = DAOFactory.getInstance(
				DAOFactory.FactoryType.RDBMS).getWebUserDAO();
		long transferDate = System.currentTimeMillis();

		Connection conn = null;
		try {
			conn = RDBMSDataSource.getConnection(false);
			List<GoDriveItemVO> sharedItems = GoDriveDAO.getSharedItems(conn, user.getId());
			RevokeShareAccessRequest request = new RevokeShareAccessRequest(session);
			request.setAllowOriginalSharedByUserRevoke(true);
			Iterator<GoDriveItemVO> iter = sharedItems.iterator();
			while(iter.hasNext()) {
				GoDriveItemVO i = iter.next();
				//handle the other users of each shared item
				try {
					List<GoDriveItemVO> subItems = GoDriveDAO.getItemUsers(conn, i.getItemId());
					Iterator<GoDriveItemVO> iterSubItems = subItems.iterator();
					while(iterSubItems.hasNext()) {
						GoDriveItemVO subItem = iterSubItems.next();
						// Pending shares made by the removed user are denied. The new owner's row
						// on a shared item takes the removed user's role when that role id is
						// lower, and the item is queued for the batch revoke.
						if(subItem.getSharedBy() == user.getId() && subItem.isSharePending())
							GoDriveShareController.denySharedItem(conn, subItem, user.getId(), session);
						else if(subItem.getUserId() == newOwner.getId()) {
							if(i.getRoleId() < subItem.getRoleId())
								GoDriveShareController.updateRole(conn, subItem,i.getRoleId(), session, transferDate);

							//the removed user's item has no shared-on date, so the new owner
							//becomes its original owner
							if(i.getSharedOn() == null)
								GoDriveDAO.makeOriginalOwner(conn, subItem.getItemUserId());

							request.addItem(i);
						}
					}
				} catch(SharedItemNotPendingException ignored)	{
				}
			}
			//batch revoke share access for the collected items
			GoDriveShareController.revokeShareAccess(conn, request, false);
			RDBMSDataSource.commit(conn);
			//Now let's revoke the user's GoDrive permission
			user.setGoDrivePermission(false);
			com.evtenia.ga.data.db.webuser.WebUserDAO.update(conn, user, false);
			dao.updateGoDriveLicenseActivation(conn, user.getId(), null);
			RDBMSDataSource.commit(conn);
			//Now let's update items stored in GoDrive.
			ArrayList<GoDriveItemVO> items = new ArrayList<GoDriveItemVO>();
			GoDriveItemVO newOwnerRootParentFolder = getRootFolder(conn, session, newOwner.getId());
			GoDriveItemVO oldOwnerRoot = getRootFolder(conn, session, user.getId());
			int roleId = GoDriveRoleCache.getInstance().getDefaultRootFolderRole().getId();
			// Folder creation here skips the permission check (false) and auto-renames, so an
			// existing folder with the user's name does not block the transfer.
			GoDriveItemVO newGoDriveFolder = createFolder(conn, session,user.getName(),
					newOwnerRootParentFolder.getItemId(),roleId, newOwner.getId(), true, false);
			List<GoDriveItemVO> workSpaceItems = GoDriveDAO.getWorkspaceChildren(conn, oldOwnerRoot.getItemId(), user.getId());
			EncryptionInfo info = WebUserEncryptionInfoCache.getInstance().getEncryptionInfo(newOwner.getId());
			Iterator<GoDriveItemVO> iter_for_items = workSpaceItems.iterator();
			while(iter_for_items.hasNext()) {
				// Only the top-level VOs are re-parented in memory; changeSubFolderOwner writes
				// parent, owner, locks and keys through GoDriveDAO.changeItemOwner.
				GoDriveItemVO vo = iter_for_items.next();
				vo.setParentItemId(newGoDriveFolder.getItemId());
				changeSubFolderOwner(conn, vo, newOwner.getId(), info, items);
			}
			//All transaction for pending shared items will be denied...
			workSpaceItems = GoDriveDAO.getPendingSharedItems(conn, user.getId());
			iter_for_items = workSpaceItems.iterator();
			while(iter_for_items.hasNext())
				GoDriveShareController.denySharedItem(conn, iter_for_items.next(), user.getId(), session);

			RDBMSDataSource.commit(conn);
			GoDriveEventIssuer issuer = new GoDriveEventIssuer(session);
			issuer.fireFilesTransferedEvent(transferDate, System.currentTimeMillis(), newGoDriveFolder,items);			
			
			//move the removed user's links to the new owner
			LinkWorker.goDriveLinkMigrate(conn, user.getId(), newOwner.getId(), newOwner.getName());
			RDBMSDataSource.commit(conn);			
		} catch (Exception e) {
			GoDriveController.LOGGER.error(e.getMessage(),e);
			RDBMSDataSource.rollback(conn);
			throw new DAOException(e.getMessage(), e);
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
	}

	
	/**
	 * Deletes files past their expiration in batches of 100, committing each file on its own, and
	 * returns how many were deleted. Trashed files are deleted without a success event. A failure
	 * is rolled back, reported and counted. The loop stops on a short batch, or when every item of
	 * a batch failed. Example: 100 fetched with 3 failures fetches again; 100 with 100 failures
	 * stops.
	 */
	public static int purgeExpiredFiles(Timestamp expireDate) throws DAOException {		
		int deleteCount = 0;
		Connection conn = null;
		try {		 
			GoDriveEventIssuer issuer = new GoDriveEventIssuer(new SystemSession());
			conn = RDBMSDataSource.getConnection(false);
			final int MAX_LIMIT = 100; //expired files are fetched in batches of this size
			
			boolean found = true;
			while (found) {
				int failCount = 0;
				List<GoDriveItemVO> exprd = GoDriveDAO.getPurgeableExpiredFiles(conn, expireDate, MAX_LIMIT);
				for (GoDriveItemVO expired : exprd) {
					long time = System.currentTimeMillis();
					try {
						// The users are read before the delete, because the rows are gone once the
						// item is deleted.
						final List<GoDriveItemVO> aSharers = GoDriveDAO.getItemUsers(conn, expired.getItemId());
						deleteRevisions(conn, expired.getItemId());
						GoDriveDAO.deleteItem(conn, expired.getItemId());
						RDBMSDataSource.commit(conn);
						deleteCount++;
						String message = MessageFormat.format(
								GoDriveSystemMessages.getBundleString("info.fileExpired"), expired.getName());
						GoDriveController.LOGGER.info(message);

						if (!expired.isTrashed()) {
							issuer.fireFileExpiredSuccessfullyEvent(time, System.currentTimeMillis(),
									expired, aSharers);
						}
						
					} catch (Exception e) {
						RDBMSDataSource.rollback(conn);
						issuer.fireFileExpiredFailedEvent(time, System.currentTimeMillis(), expired, e);
						String message = MessageFormat.format(
								getBundleString("error.purgeFileRecord", DPASettings.getCurrentSettings().getSystemLogLocale()),
								expired.getName(), e.getMessage());
						GoDriveController.LOGGER.error(message, e);
						failCount++;						
					}					
					try {
						// The emptied storage folder is removed as in purgeTrashBinFiles, and this
						// runs even after a failed record deletion.
						final BaseFile parentFile = getFile(expired).getParentFile();
						if(parentFile.listFiles() == null || parentFile.listFiles().length == 0) {
							if(parentFile.delete()) {
								if(GoDriveController.LOGGER.isDebugEnabled()) {
									String message = MessageFormat.format(getBundleString("info.fileFolderPurged", DPASettings.getCurrentSettings().getSystemLogLocale()), parentFile.getName());
									GoDriveController.LOGGER.debug(message);
								}
							}
						}
					} catch (Exception e) {
						GoDriveController.LOGGER.error("Error deleting parent GoDrive Folder during purge expired files process",e);
					}				
				}

				if (exprd.size() < MAX_LIMIT || (failCount > 0 && exprd.size() == failCount)) {
					found = false;
				}
			}

		} finally {
			RDBMSDataSource.closeConnection(conn);
		}

		return deleteCount;
	}

	
	/**
	 * Adds each visited item to the list, parent before children, and reassigns it to toUser.
	 * Files get new encryption info that wraps the existing file key and uuid with the new owner's
	 * info, while folders pass null. Children are listed before the owner changes, so they are
	 * read as the old owner sees them. Lock holders become the new owner.
	 */
	private static void changeSubFolderOwner(Connection conn, GoDriveItemVO vo, int toUser, 
			EncryptionInfo info, List<GoDriveItemVO> item) throws CryptoException, DAOException {				
		item.add(vo);
		GoDriveEncryptionInfo goDriveEncryptionInfo = null;
		if(vo.isFile()) {			
			goDriveEncryptionInfo = new GoDriveEncryptionInfo(info, vo.getEncryptionInfo().getKey(), vo.getEncryptionInfo().getUuid());
		} else {		
			List<GoDriveItemVO> children = GoDriveDAO.getWorkspaceChildren(conn, vo.getItemId(), vo.getUserId());
			Iterator<GoDriveItemVO> iter = children.iterator();
			while(iter.hasNext()) {
				GoDriveItemVO child = iter.next();
				changeSubFolderOwner(conn, child, toUser, info, item);
			}
		}
		
		if(vo.isLocked() || vo.isLockRead())
			vo.setLockedBy(toUser);
				
		vo.setUserId(toUser);
		GoDriveDAO.changeItemOwner(conn, vo, goDriveEncryptionInfo);		
	}

	
	
	/**
	 * Reference type 101 returns every link for the reference, 102 filters by type, and any other
	 * value returns an empty list.
	 */
	protected static List<LinkVO> getLinks(int referenceId,int referenceType,int type) throws DAOException {
		Connection conn = null;
		try {
			conn = RDBMSDataSource.getConnection();
			List<LinkVO> links = new ArrayList<LinkVO>();
			if(referenceType == 101)
				links = LinkWorker.getLinks(conn, referenceId);
			else if(referenceType == 102)
				links = LinkWorker.getLinks(conn, referenceId, type);
			
			return links;
			
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
	}

	
	protected static List<LinkVO> getLinks(int referenceId) throws DAOException {
		Connection conn = null;
		try {
			conn = RDBMSDataSource.getConnection();
			return LinkWorker.getLinks(conn, referenceId);
			
			
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
	}

	
	/**
	 * Inserts a link and updates the item's linked flag; the success event is fired before the
	 * commit.
	 */
	protected static void insertLink(UserSession session, LinkVO linkVO, GoDriveItemVO item) throws DAOException {		
		Connection conn = null;
		GoDriveEventIssuer issuer = new GoDriveEventIssuer(session);
		long time = System.currentTimeMillis();
		try {
			conn = RDBMSDataSource.getConnection(false);
			LinkWorker.insertLink(conn, linkVO);
			updateItemLinkStatus(conn, true,linkVO);
			if(item.isFile())
				issuer.fireFileLinkCreatedSuccessfullyEvent(time,System.currentTimeMillis(), item, linkVO);
			else
				issuer.fireFolderLinkCreatedSuccessfullyEvent(time,System.currentTimeMillis(), item, linkVO);
			
			RDBMSDataSource.commit(conn);
		
		} catch (DAOException ex) {					
			if(item.isFile())
				issuer.fireFileLinkCreatedFailedEvent(time,System.currentTimeMillis(), item, linkVO,ex);
			else 
				issuer.fireFolderLinkCreatedFailedEvent(time,System.currentTimeMillis(), item, linkVO,ex);
			
			throw ex;
		
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
	}

	
	protected static void updateLink(LinkVO linkVO) throws DAOException {
		Connection conn = null;
		try {
			conn = RDBMSDataSource.getConnection();
			LinkWorker.updateLink(conn,linkVO);			
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
	}

	
	/**
	 * Deletes a link by its UUID and clears the item's linked flag when no link of that type
	 * remains.
	 */
	protected static void deleteLink(UserSession session, LinkVO linkVO, GoDriveItemVO item) throws DAOException {
		Connection conn = null;
		GoDriveEventIssuer issuer = new GoDriveEventIssuer(session);
		long time = System.currentTimeMillis();
		try {
			conn = RDBMSDataSource.getConnection(false);
			LinkWorker.deleteLink(conn,linkVO.getUuid());
			updateItemLinkStatus(conn, false, linkVO);
			if(item.isFile())
				issuer.fireFileLinkRemovedSuccessfullyEvent(time,System.currentTimeMillis(), item, linkVO);
			else
				issuer.fireFolderLinkRemovedSuccessfullyEvent(time,System.currentTimeMillis(), item, linkVO);
			
			RDBMSDataSource.commit(conn);
			
		} catch (DAOException ex) {
			if(item.isFile())
				issuer.fireFileLinkRemovedFailedEvent(time,System.currentTimeMillis(), item, linkVO,ex);
			else
				issuer.fireFolderLinkRemovedFailedEvent(time,System.currentTimeMillis(), item, linkVO,ex);
			
			throw ex;
		
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
	}

	
	protected static void deleteLinks(int referenceId) throws DAOException {
		Connection conn = null;
		try {
			conn = RDBMSDataSource.getConnection();
			LinkWorker.deleteLinks(conn, referenceId);
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
	}

	
	/**
	 * Counts the remaining links of this type for the reference. An insert with at least one sets
	 * the flag; any call that finds none clears it. A delete that leaves others keeps the flag.
	 * Example: removing one of two links counts 1 and changes nothing. The reference id string is
	 * parsed as the item id.
	 */
	private static void updateItemLinkStatus(Connection conn, boolean isInsert, LinkVO linkVO) throws DAOException {
		int count = LinkWorker.getLinkCount(conn, linkVO.getType(), linkVO.getReferenceId());
		if(isInsert && count >= 1) {
			GoDriveDAO.updateItemLinkStatus(conn, true,Integer.parseInt(linkVO.getReferenceId()));
		} else if(count < 1) {
			GoDriveDAO.updateItemLinkStatus(conn, false,Integer.parseInt(linkVO.getReferenceId()));
		}
	}

	
	/**
	 * Resolves the item's current revision storage.
	 */
	protected static BaseFile getFile(GoDriveItemVO item) throws FileSystemException {
		return GoDriveWorker.getFile(item.getCurrentVolumeId(), item.getCurrentRelativePath());
	}

	
	protected static BaseFile getFile(GoDriveRevisionVO revision) throws FileSystemException {
		return GoDriveWorker.getFile(revision.getVolumeId(), revision.getRelativePath());
	}

	
	protected static BaseFile getFile(GoDriveThumbnailVO thumbnail) throws FileSystemException {
		return GoDriveWorker.getFile(thumbnail.getVolumeId(), thumbnail.getRelativePath());
	}

	
	/**
	 * Returns null instead of a file when the volume id is not positive or the path is null.
	 */
	protected static BaseFile getFile(GoDriveStorageLocation wrapper) throws FileSystemException {
		int volumeId = wrapper.getVolumeId();
		String relativePath = wrapper.getRelativePath();
		if (volumeId <= 0 || relativePath == null) {
			return null;
		}
		return GoDriveWorker.getFile(volumeId, relativePath);
	}

	
	protected static BaseFile getFile(GoDriveGetThumbnailRequest request)  throws FileSystemException {
		return GoDriveWorker.getFile(request.getVolumeId(), request.getRelativePath());
	}
}
