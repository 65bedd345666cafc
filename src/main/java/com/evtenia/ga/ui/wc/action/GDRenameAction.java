/*
 * Renames a drive item for the current user, calling the workspace or file rename depending on the
 * item's kind. Each outcome becomes a localized message with its own key for folders and files.
 * successful is set only when the rename call returns normally.
 */
package com.evtenia.ga.ui.wc.action;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.GoDriveLockException;
import com.evtenia.ga.core.godrive.exceptions.InvalidItemNameException;
import com.evtenia.ga.core.godrive.exceptions.ItemTrashedException;
import com.evtenia.ga.core.godrive.exceptions.NameAlreadyExistsException;
import com.evtenia.ga.core.godrive.exceptions.NoAccessException;
import com.evtenia.ga.core.godrive.exceptions.PermissionDeniedException;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.godrive.GoDriveItemUI;

import java.text.MessageFormat;

public class GDRenameAction extends AbstractWebClientGoDriveAction
{
	private GoDriveItemUI item = null;
	/**
	 * New name exactly as the caller gave it; it is passed on and shown in messages without
	 * trimming.
	 */
	private String rename = null;
	
	public GDRenameAction(GoDriveItemUI item,String rename)
	{
		this.item = item;
		this.rename=rename;
	}
	
	public void execute()
	{
		try
		{
			// The workspace flag is read from the stored value object and read again in each
			// handler, so folders and files always get separate message keys.
			if(item.getVo().isWorkspace())
			{
				GoDriveAPI.renameWorkspace(userSession,item.getVo(),rename,webUser.getId());
				UIUtilities.addInfo(MessageFormat.format(getBundleString("info.rename.folder"), rename));
			}
			else 
			{
				GoDriveAPI.renameFile(userSession,item.getVo(),rename,webUser.getId());
				UIUtilities.addInfo(MessageFormat.format(getBundleString("info.rename.file"), rename));
			}
			successful=true;
		}catch(NoAccessException e)
		{
			UIUtilities.addError(getBundleString("error.noaccess"),true);
		}catch(PermissionDeniedException e)
		{
			UIUtilities.addError(getBundleString("error.permission.denied"),true);
		}catch(DAOException e)
		{
			// Only this branch logs the stack trace; every other branch just adds a user message.
			UIUtilities.addError(getBundleString("error.unknown"),true);
			LOGGER.error(e.getMessage(),e);
		}catch(InvalidItemNameException e)
		{
			// Naming errors quote the requested new name. The lock and trash errors below quote
			// the item's current name instead, because the rename did not take place.
			if(item.getVo().isWorkspace())
				UIUtilities.addError(MessageFormat.format(getBundleString("error.rename.folder.name.invalid"),
						rename),true );
			else
				UIUtilities.addError(MessageFormat.format(getBundleString("error.rename.file.name.invalid"),
						rename),true );
		}catch(NameAlreadyExistsException e)
		{
			if(item.getVo().isWorkspace())
				UIUtilities.addError(MessageFormat.format(getBundleString("error.rename.folder.name.exists"),
						rename),true );
			else
				UIUtilities.addError(MessageFormat.format(getBundleString("error.rename.file.name.exists"),
						rename),true );
		}catch(GoDriveLockException e)
		{
			if(item.getVo().isWorkspace())
				UIUtilities.addError(MessageFormat.format(getBundleString("error.rename.folder.locked"),
						item.getName()),true );
			else
				UIUtilities.addError(MessageFormat.format(getBundleString("error.rename.file.locked"),
						item.getName()),true );
		}catch(ItemTrashedException e)
		{
			if(item.getVo().isWorkspace())
				UIUtilities.addError(MessageFormat.format(getBundleString("error.rename.folder.trashed"),
						item.getName()),true );
			else
				UIUtilities.addError(MessageFormat.format(getBundleString("error.rename.file.trashed"),
						item.getName()),true );
		}
	}
}
