/*
 * Places a lock on a drive item for the current web user and turns the outcome into a user-facing
 * message.
 */
package com.evtenia.ga.ui.wc.action;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.GoDriveLockException;
import com.evtenia.ga.core.godrive.exceptions.NoAccessException;
import com.evtenia.ga.core.godrive.exceptions.PermissionDeniedException;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.godrive.GoDriveItemUI;

import java.text.MessageFormat;

public class GDLockItemAction extends AbstractWebClientGoDriveAction
{
	private GoDriveItemUI item = null;
	/**
	 * Chooses the kind of lock requested and is passed unchanged to lockItem.
	 */
	private boolean readLock=false;
	
	public GDLockItemAction(GoDriveItemUI item,boolean readLock)
	{
		this.item = item;
		this.readLock=readLock;
	}
	
	public void execute()
	{
		if(item==null)
			return;
		try
		{
			// successful is set only if lockItem returns normally; each caught exception type maps
			// to its own localized error instead.
			GoDriveAPI.lockItem(userSession,item.getVo(),webUser.getId(),
					readLock);
			UIUtilities.addInfo(MessageFormat.format(getBundleString("info.file.locked"),
					item.getName()) );
			successful=true;
		}catch(NoAccessException e)
		{
			UIUtilities.addError(getBundleString("error.noaccess"),true);
		}catch(PermissionDeniedException e)
		{
			UIUtilities.addError(getBundleString("error.permission.denied"),true);
		}catch(DAOException e)
		{
			// Only this branch also logs the stack trace; the other branches report to the user
			// alone.
			UIUtilities.addError(getBundleString("error.unknown"));
			LOGGER.error(e.getMessage(),e);
		}catch(GoDriveLockException e)
		{
			UIUtilities.addError(e);
		}
	}
}
