/*
 * Moves one GoDrive item to the trash for the current web user and reports the outcome as a page
 * message. Known refusals (shared item, no access, permission denied) map to fixed error texts.
 * Data access errors are logged and reported by item name, and lock errors show their own message.
 */
package com.evtenia.ga.ui.wc.action;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.GoDriveLockException;
import com.evtenia.ga.core.godrive.exceptions.NoAccessException;
import com.evtenia.ga.core.godrive.exceptions.PermissionDeniedException;
import com.evtenia.ga.core.godrive.exceptions.SharedItemDeleteException;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.godrive.GoDriveItemUI;

import java.text.MessageFormat;

public class GDDeleteItemAction extends AbstractWebClientGoDriveAction
{                
	private GoDriveItemUI item = null;

	public GDDeleteItemAction(GoDriveItemUI item)
	{
		this.item = item;
	}

	public void execute()
	{
		// A null item returns at once and leaves successful unchanged.
		if (item == null)
			return;
            
		try
		{
			GoDriveAPI.trash(userSession, item.getVo(), webUser.getId());
			
			Object args[] = null;
			String message = null;
			// Workspaces get the folder wording and anything else the file wording; the item name
			// fills the message either way.
			if (item.isWorkspace())
				message = getBundleString("info.trashedFolder");
			else
				message = getBundleString("info.trashedFile");

			UIUtilities.addInfo(MessageFormat.format(message, this.item.getName()));
			this.successful = true;
		}
                catch(SharedItemDeleteException e)
                {          
                        // These three refusals pass true along with their error text. Like every
                        // catch here, they leave successful unchanged, since it is only set on the
                        // success path.
                        UIUtilities.addError(getBundleString("error.item.delete.shared"), true);
                }
                catch(NoAccessException e)
                {          
                        UIUtilities.addError(getBundleString("error.noaccess"), true);
                }
                catch(PermissionDeniedException e)
                {          
                        UIUtilities.addError(getBundleString("error.permission.denied"), true);
                }
		catch (DAOException e)
		{                        
			LOGGER.error(e.getMessage(), e);
			Object args[] = null;
			String message = null;
			// The same workspace test picks the folder or file wording for the data access error,
			// again filled with the item name.
			if (item.isWorkspace())
				message = getBundleString("error.trashedFolder");
			else
				message = getBundleString("error.trashedFile");
			UIUtilities.addError(MessageFormat.format(message, this.item.getName()));                        
		}
		catch(GoDriveLockException e)
		{                     
			UIUtilities.addError(e.getMessage());
		}
	}                 
}
