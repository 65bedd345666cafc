/*
 * Releases the current user's lock on a drive item and reports the result, with the same error
 * handling as the lock action.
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

public class GDUnlockItemAction extends AbstractWebClientGoDriveAction
{
	private GoDriveItemUI item = null;
	
	public GDUnlockItemAction(GoDriveItemUI item)
	{
		this.item = item;
	}
	
	public void execute()
	{
		// A null item ends the action quietly: no message is shown and successful stays false.
		if(item==null)
			return;
		try
		{
			// successful is set only if unlockItem returns normally.
			GoDriveAPI.unlockItem(userSession,item.getVo(),webUser.getId());
			UIUtilities.addInfo(MessageFormat.format(getBundleString("info.file.unlocked"),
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
			// The data-access error alone is logged, while the lock exception below is handed to
			// addError whole rather than as a bundle key.
			UIUtilities.addError(getBundleString("error.unknown"));
			LOGGER.error(e.getMessage(),e);
		}catch(GoDriveLockException e)
		{
			UIUtilities.addError(e);
		}
	}
}
