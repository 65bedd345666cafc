package com.evtenia.ga.core.godrive;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.godrive.event.GoDriveEventIssuer;
import com.evtenia.ga.core.godrive.exceptions.CommentMaxLengthExceededException;
import com.evtenia.ga.core.godrive.exceptions.DestinationChildOfSourceException;
import com.evtenia.ga.core.godrive.exceptions.DestinationFolderDoesNotExistException;
import com.evtenia.ga.core.godrive.exceptions.DestinationFolderTrashedException;
import com.evtenia.ga.core.godrive.exceptions.FolderContainsLockedChildrenException;
import com.evtenia.ga.core.godrive.exceptions.ItemTrashedException;
import com.evtenia.ga.core.godrive.exceptions.MoveNameConflictException;
import com.evtenia.ga.core.godrive.exceptions.MoveShareConflictException;
import com.evtenia.ga.core.godrive.exceptions.NoAccessException;
import com.evtenia.ga.core.godrive.exceptions.OriginFolderDoesNotExistException;
import com.evtenia.ga.core.godrive.exceptions.PermissionDeniedException;
import com.evtenia.ga.core.godrive.exceptions.SharedItemDeleteException;
import com.evtenia.ga.data.db.godrive.GoDriveCommentVO;
import com.evtenia.ga.data.db.godrive.GoDriveDAO;
import com.evtenia.ga.data.db.godrive.GoDriveItemUserVO;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.data.db.godrive.GoDriveRevisionVO;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class GoDriveController
{
    /*===============================================================
		PROTECTED METHODS
	===============================================================*/

    protected static void insertComment( UserSession userSession, GoDriveItemVO item, GoDriveCommentVO comment ) throws DAOException, NoAccessException, PermissionDeniedException, CommentMaxLengthExceededException
	{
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
			// The permission check runs inside the transaction so a denial rolls back before
			// anything is written.
			GoDrivePermissionWorker.checkPermission( connection, userSession, item.getItemId(), item.getUserId(), GoDrivePermissionWorker.PermissionType.COMMENT );

			GoDriveDAO.insertComment( connection, comment );
			// Sets the item's has-comments flag in the same transaction as the insert, so the two
			// stay consistent.
			GoDriveDAO.updateItemHasComments( connection, item.getItemId(), true );
			RDBMSDataSource.commit( connection );

			if( item.isFile() )
				goDriveEventIssuer.fireFileCommentAddSuccessfulEvent( startTime, System.currentTimeMillis(), item, comment.getCommentText() );
			else
				goDriveEventIssuer.fireFolderCommentAddSuccessfulEvent( startTime, System.currentTimeMillis(), item, comment.getCommentText() );
		}
		catch( DAOException e )
		{
			// The connection is rolled back even when the failure came from the permission check,
			// before any write.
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
	 * hasComments is supplied by the caller; passing 1 signals that this is the item's last
	 * comment, so the flag is cleared.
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

			// The flag is cleared only when the caller passed 1; any other value leaves it set.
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
	 * Each read opens its own connection and closes it in finally, even when the DAO throws.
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

	protected static List<GoDriveRevisionVO> getActiveFileRevisions( int fileItemId ) throws DAOException
	{
		Connection connection = null;
		try
		{
			connection = RDBMSDataSource.getConnection();
			// The same true flag is passed to all three revision queries.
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

	protected static void moveFile( UserSession userSession, GoDriveItemVO item, int destinationFolderId, int traverse ) throws DAOException, GoDriveLockException, ItemTrashedException, MoveShareConflictException, CloneNotSupportedException, MoveNameConflictException, NoAccessException, PermissionDeniedException, DestinationChildOfSourceException, FolderContainsLockedChildrenException, SharedItemDeleteException
	{
		Connection connection = null;
		long startTime = System.currentTimeMillis();
		GoDriveEventIssuer goDriveEventIssuer = new GoDriveEventIssuer( userSession );
		// Set to empty objects rather than null so the failed-move event always has folders to
		// report, even when a lookup fails before they are assigned.
		GoDriveItemVO originFolder = new GoDriveItemVO();
		GoDriveItemVO destinationFolder = new GoDriveItemVO();
		try
		{
			connection = RDBMSDataSource.getConnection( false );
			GoDriveItemVO foundItem = GoDriveDAO.getItemByUser( connection, item.getItemId(), item.getUserId(), false, false );

			// A missing origin is rethrown as its own exception so callers can tell it apart from
			// a missing item or destination.
			try { originFolder = GoDriveDAO.getItemByUser( connection, item.getParentItemId(), item.getUserId(), false, false ); }
			catch( NoDataFoundException e ) { throw new OriginFolderDoesNotExistException( e.getMessage() ); }

			try { destinationFolder = GoDriveDAO.getItemByUser( connection, destinationFolderId, item.getUserId(), false, false ); }
			catch( NoDataFoundException e ) { throw new DestinationFolderDoesNotExistException( e.getMessage() ); }

			// Validation runs after all three lookups so a missing origin or destination surfaces
			// as its own exception before any rule check, and nothing is written until validation
			// passes.
			validateMoveItem( connection, userSession, foundItem, originFolder, destinationFolder );
			// Moves the item passed in, not foundItem; foundItem is the stored row and is used
			// only for validation.
			MoveResults moveResults = moveItem( connection, userSession, item, originFolder, destinationFolder );
			// Commit comes only after validation and the move both succeed, so a failure at any
			// step leaves nothing written.
			RDBMSDataSource.commit( connection );

			// The success event fires only after commit, so listeners never see a move that could
			// still roll back.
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

	protected static boolean moveAndReplaceFile( UserSession userSession, GoDriveItemVO item, int destinationFolderId, int versioningFlag ) throws DAOException, GoDriveLockException, ItemTrashedException, MoveShareConflictException, CloneNotSupportedException, MoveNameConflictException, NoAccessException, PermissionDeniedException, DestinationChildOfSourceException, FolderContainsLockedChildrenException, SharedItemDeleteException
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

			// Stays empty unless a conflicting file is trashed below.
			List<GoDriveItemVO> trashItems = new ArrayList<GoDriveItemVO>(5);
			GoDriveItemVO nameConflict = null;
			try
			{
				validateMoveItem( connection, userSession, foundItem, originFolder, destinationFolder );
			}
			catch( MoveNameConflictException e )
			{
				/* Only allow if item that is in conflict is a file */
				if( e.getItemInConflict().isFile() == true )
				{
					nameConflict = e.getItemInConflict();

					/* Trash the conflicting file so the moved file can take its place */
					trashItems = trash( connection, userSession, nameConflict, versioningFlag, startTime );
					// Reports to the caller that the conflicting file was trashed to make room for
					// the moved one.
					willBeVersioned = true;
				}
				else
				{
					throw e;
				}
			}

			// Runs even when validation stopped at the name conflict, so any checks after the name
			// loop in validateMoveItem are skipped on this path; the conflict check is the last
			// step, so none are skipped today.
			MoveResults moveResults = moveItem( connection, userSession, item, originFolder, destinationFolder );

			RDBMSDataSource.commit( connection );

			// The trash event is held until after commit so it is never issued for a trash that
			// was rolled back.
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

		// False unless a conflicting file was trashed and the whole move committed.
		return willBeVersioned;
	}

	/**
	 * Same sequence as moveFile, but validation on a folder also checks for descendant
	 * destinations, shared children and locked files inside.
	 */
	protected static void moveWorkspace( UserSession userSession, GoDriveItemVO item, int destinationFolderId, int traverse ) throws DAOException, GoDriveLockException, ItemTrashedException, MoveShareConflictException, CloneNotSupportedException, MoveNameConflictException, NoAccessException, PermissionDeniedException, DestinationChildOfSourceException, FolderContainsLockedChildrenException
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

		// Only folders can contain the destination or shared children, so these checks are skipped
		// for files.
		if( item.isWorkspace() == true )
		{
			/* Check if the destination folder is a child of this folder */
			if( isDestinationFolderChild( connection, destinationFolder.getParentItemId(), item.getItemId(), item.getUserId() ) == true )
				throw new DestinationChildOfSourceException( GoDriveSystemMessages.getBundleString( "error.destination.subfolder" ) );

			/* Check if any children are shared */
			childrenAreShared = doesFolderContainSharedChildren( connection, item );
		}

		/* Prevent moving a shared item or a folder containing shares to another shared folder unless they're from the same share id */
		if( item.isShared() == true || item.getShareItemId() > 0 || childrenAreShared == true )
		{
			/* Fetch the itemId or shareItemId - depending on where this item is from */
			int itemShareId = item.getItemId();
			// Items inside a share are identified by their share root, so two items from the same
			// share compare equal. For example, an item with id 40 inside share 12 and a
			// destination with id 55 inside share 12 both give 12 and may move.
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

		// Rejects trashed destinations so an item is never moved into the trash by a move.
		if( destinationFolder.isTrashed() == true )
			throw new DestinationFolderTrashedException( GoDriveSystemMessages.getBundleString( "error.move.item.dest.trashed" ) );

		/* Prevent moving a folder structure where any contained file is locked by another user */
		if( item.isWorkspace() == true )
			checkForLockedFilesInWorkspace( connection, item, item.getUserId(), GoDriveLockCheckType.WRITE );

		/* Check for a name collision at the destination */
		List<GoDriveItemVO> conflictList = GoDriveDAO.getWorkspaceChildren( connection, destinationFolder.getItemId(), destinationFolder.getUserId(), false );
		// The first match ends the check; moveAndReplaceFile relies on this exception carrying the
		// conflicting item.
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
			// Each call climbs one level, so the cost grows with the depth of the destination.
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
			// A missing parent row is treated as the end of the chain, not as an error.
			return false;
		}
	}
}
