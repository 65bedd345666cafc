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

public class GoDriveController {
	private static final Logger LOGGER = LoggerFactory.getLogger(GoDriveController.class);

	/**
	 * Stores a file uploaded by a job under folderPath, creating missing folders, and either adds
	 * a new revision to an existing file of that name or creates a new file. All work runs on one
	 * non-auto-commit connection that is committed only after the data is copied and finalized.
	 */
	protected static void addFile(UserSession session,InputStream is,long size,String folderPath,String name,WebUserVO webuser,long job_id,Date expiration) throws Exception
    {
        Connection 						con=null;
        GoDriveEventIssuer				generator=new GoDriveEventIssuer(session);
        OutputStream 					out=null;
        GoDriveRevisionVO 				revision=null;
        long 							created_event_started=System.currentTimeMillis(),
        								created_event_ended=0,
        								started_on=0;
        Integer 						revid=0,
        								revnum=0;
        PathCreationResults				pcr;
        GoDriveItemVO					parent;
        
        try
        {
        	// Auto-commit is off so folders created here are rolled back together with the upload
        	// if any later step fails.
        	con=RDBMSDataSource.getConnection(false);
        	
        	//on trova o crea la root folder e la struttura del folderPath
        	pcr=GoDriveWorker.findOrCreateFolderStructure(session, con, webuser, folderPath,GoDriveSourceType.JOB,Long.toString(job_id));
        	parent=pcr.getLastFolder();
        }
        catch (Exception e)
        {
        	// parent is still unset on this path, so the outer catch blocks cannot run. This block
        	// cleans up the connection itself and rethrows.
        	RDBMSDataSource.rollback(con);
        	RDBMSDataSource.closeConnection(con);
        	throw e;
        }
        	
        // Folder creation time is measured separately from the upload so folder-created events
        // report their own duration.
        created_event_ended=System.currentTimeMillis();
        	
        Lock 							parent_lock=null,
        								item_lock=null;
        GoDriveItemVO 					item=null;
        long 							new_item_size=0,
        								old_item_size=0,
        								added_size=0;

        // Failure events fired before the copy starts use this value. It is reset just before the
        // copy so the success event measures only the transfer.
        started_on=System.currentTimeMillis();
            
        try
        {
            //controllo i permessi per la folder parent
            GoDrivePermissionWorker.checkPermission(con, session, parent.getItemId(), webuser.getId(), GoDrivePermissionWorker.PermissionType.WRITE);

            GoDriveItemVO parentItem=null;
            	
            try
            {
            	parentItem=GoDriveDAO.getItemByUser(con, parent.getItemId(), webuser.getId(),false,false);
            }
            catch (NoDataFoundException e)
            {
            	throw new NoAccessException(GoDriveSystemMessages.getBundleString("error.item.access"));
            }

            if (parentItem.isTrashed())
            	throw new ItemTrashedException(parentItem.getName());
				
			// Names starting with "~" are rejected even when they are otherwise valid file names.
			if (!FileUtilities.isValidName(name) || name.startsWith("~"))
				throw new InvalidItemNameException(GoDriveSystemMessages.getBundleString("error.item.invalid.name"));
            	
            //controllo il nome della cartella specificata
            if (GoDriveDAO.folderExistsByNameForUser(con, parent.getItemId(), webuser.getId(), name))
            	throw new NameAlreadyExistsException(GoDriveSystemMessages.getBundleString("error.upload.file.folder.name.conflict"));
            	
            // This lock is keyed on parent id plus name, so two uploads of the same name into the
            // same folder run one at a time. It is taken before the file lookup so both cannot
            // create a stub.
            parent_lock=LockAPI.getLock(GoDriveUtilities.generateLockKey(parent.getItemId(),name));
            parent_lock.lock();
				
            try
            {
            	// A missing file is not an error here; item stays null and a new stub is created
            	// below.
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
            	
            // The item is reloaded after the lock is held so sizes and revision state reflect any
            // upload that finished while this one was waiting.
            if (item!=null)
            {
				//il file esiste quindi aggiorno lo stato corrente
            	item = getItemByUser(con, item.getItemId(), webuser.getId(), false, false, GoDriveLockCheckType.NONE);
					
				//cerco le revisioni da scartare
				List<GoDriveRevisionVO> revsTobeRolled = getRevisionsToBeRolled(con, item.getItemId());
				// old_item_size is the space freed by revisions that this upload will discard.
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
			// A stub has no stored content yet, so the full size counts against the user.
			// Otherwise only the difference counts: current 40 and size 100 gives 60.
			if(!item.isStubbed()) {
				added_size-=item.getCurrentFileSize();
			}
				
			// Zero or negative growth is never checked, so an upload that shrinks usage is not
			// refused for quota.
			if(new_item_size > 0) {
				GoDriveDiskQuotaWorker.validateVolumeDiskQuota(con, item.getCurrentVolumeId(), new_item_size);
			}
				
			if(added_size > 0) {
				GoDriveDiskQuotaWorker.validateUserDiskQuota(con, webuser, added_size);
			}
            	
            //creo lo stub della revisione
            revision = createRevisionStub(con, item, GoDriveUtilities.getFileStorageLocation(UUID.randomUUID().toString()), webuser.getId());
            // These are kept so a failure event can name the revision. They stay 0 if the failure
            // happens before the stub exists.
            revid=revision.getId();
            revnum=revision.getRevNum();

            //apro l'output di scrittura
            out = getItemOutputStreamInternal(con, item.getItemId(), revision.getId(), webuser.getId(), session.getLocale());

            //effettuo la copia dei dati
            started_on=System.currentTimeMillis();
			// nSize is the number of bytes actually copied, and it is what gets finalized, not the
			// declared size.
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
            	
            // Recipients are read on the same connection before commit. The success event is fired
            // only after commit, so listeners see committed data.
            List users=GoDriveDAO.getItemUsers(con, finalized.getItemId(), false,false);
            RDBMSDataSource.commit(con);
            	
            //notifico il completamento
            generator.fireFileUploadSuccessfulEvent(started_on, System.currentTimeMillis(), finalized, users,GoDriveSourceType.JOB,Long.toString(job_id));					
        }
        catch (ItemPermissionDeniedException e)
        {
        	// A permission failure is reported with the original exception, then replaced by a
        	// generic upload-permission message for the caller.
        	RDBMSDataSource.rollback(con);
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
            // Everything is released on every path: the connection, both streams (the caller's
            // input stream included), and both locks if they were taken.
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
	 * Resolves folderPath from the user's root one segment at a time, then looks up name in the
	 * last folder. Empty segments are skipped by the tokenizer, so "" and "/" both mean the root.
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
        			
            tk=new StringTokenizer(folderPath,"/");
            
            i=rootItem;
            if (tk.countTokens()>0)
            {
            	/* controllo se la folder esiste, se non ce l'ho un errore nessun dato trovato */
            	
            	i=rootItem;
            	while (tk.hasMoreTokens())
            		i=GoDriveDAO.findFolder(con,i.getItemId(),tk.nextToken(),webuser.getId());
            }

            // The trailing false is passed straight to the DAO lookup.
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
	 * Looks up a file by name directly inside the folder with the given id, without walking a
	 * path.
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
	 * Returns a name for item_id that does not clash in parent_id. Errors are logged with the item
	 * id and rethrown, so n is returned only on success.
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
	 * Opens its own transaction and commits it. The inner method has already rolled back and fired
	 * a failure event for the declared exceptions.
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
	 * Creates a folder on the caller's connection without committing. check_permissions lets
	 * internal callers skip the write check on the parent.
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
		
		// The domain is resolved before the try, so every failure event below can carry it.
		int											domain_id=WebUserProfileCache.getInstance().getProfile(creator).getDomainId();
		
        try
        {
        	if (check_permissions)
        		GoDrivePermissionWorker.checkPermission(con, session, parent_id,creator, GoDrivePermissionWorker.PermissionType.WRITE);
			
        	// Names starting with "~" are rejected here as well, the same rule file uploads
        	// follow.
        	if (!FileUtilities.isValidName(name) || name.startsWith("~"))
        		throw new InvalidItemNameException(GoDriveSystemMessages.getBundleString("error.create.folder.invalid.name"));
			
        	/* controllo se il nome della cartella è già stato usato */
        	
        	if (!auto_rename && GoDriveDAO.itemExistsByNameForUser(con, parent_id, creator, 0, name))
        		throw new NameAlreadyExistsException(GoDriveSystemMessages.getBundleString("error.create.folder.name.exists"));
			
        	// With auto_rename the duplicate check is skipped. The folder is inserted with the
        	// requested name and then renamed to one that does not clash.
        	item=createNewFolder(con, session, name, parent_id, role_id, creator);
					
        	if (auto_rename)
        	{
				String new_name=GoDriveWorker.autoRename(con, item.getParentItemId(), item.getItemId(), creator, item.getName());
                GoDriveDAO.updateItemName(con, item.getItemId() ,new_name);
        	}
			
        	List				users=GoDriveDAO.getItemUsers(con, item.getItemId(), false,false);
        	// The success event is fired before the caller commits.
        	ev.fireFolderCreatedSuccessfulEvent(fevent_created_on.getTime(), System.currentTimeMillis(), item, users);
        	
        	return item;
        }
        catch (PermissionDeniedException e)
        {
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
	 * A variant with no permission check and no auto-rename. Unlike the public overload, it
	 * commits on the given connection itself before firing the event.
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
	 * The root folder gets parent -1, the fixed name "/ (Home)" and the default root-folder role.
	 * No name validation or duplicate check is done.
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
	 * Builds and inserts a folder row only. Callers do the validation, permission checks and event
	 * firing.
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
		// Folders are never stubs. Created and modified share one timestamp and one user.
		item.setStubbed(false);
		
		/* aggiungo la folder nel database */
		
		GoDriveDAO.createFolder(con, item);
		
		return item;
	}
    
    /**
     * Renames a folder in its own transaction. The success event is fired only after commit; every
     * declared failure rolls back and fires a failed event before rethrowing.
     */
    protected static void renameWorkspace(UserSession session,GoDriveItemVO folder,String new_name,int renamed_by) throws NameAlreadyExistsException,GoDriveLockException,ItemTrashedException,DAOException,InvalidItemNameException,NoAccessException, PermissionDeniedException
	{
    	
		Connection con=null;
		Timestamp fevent_created_on=new Timestamp(System.currentTimeMillis());
		GoDriveEventIssuer ev=new GoDriveEventIssuer(session);
		
		// The old name is captured before renameItem runs, since the events need both names.
		String oldname=folder.getName();
		
        try
        {
        	con=RDBMSDataSource.getConnection(false);
        	
			// renameItem returns the users who receive the event notification.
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
     * Same flow as renameWorkspace, but it fires file-renamed events. The item parameter is named
     * folder yet holds a file.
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
}
