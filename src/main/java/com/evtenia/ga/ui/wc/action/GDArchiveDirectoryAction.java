/*
 * Packs a GoDrive directory into a zip archive and offers it to the browser as a download named
 * after the item. For example, "Reports" becomes "Reports.zip".
 */
package com.evtenia.ga.ui.wc.action;

import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.j2ee.ZipDownloadRequest;
import com.evtenia.dpa.jsf.JSFUtilities;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.godrive.GoDriveItemUI;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;

import ipworkszip.Zip;

public class GDArchiveDirectoryAction extends AbstractWebClientGoDriveAction
{
	private GoDriveItemUI item = null;

	public GDArchiveDirectoryAction(GoDriveItemUI item)
	{
		this.item = item;
	}

	public void execute()
	{
		try
		{
			Zip zip = GoDriveAPI.archiveDirectory(WebClientUIUtilities.getWebUserSession(), item.getVo());
			ZipDownloadRequest request = new ZipDownloadRequest(zip, item.getName() + ".zip", null);
			// The download request is stored in the session under the DOWNLOAD_REQUEST key before
			// sendFile is invoked.
			UIUtilities.getRequest().getSession().setAttribute(SessionAttributes.DOWNLOAD_REQUEST.getAttributeKey(), request);
			JSFUtilities.sendFile();
			this.successful = true;
		}
		catch (Exception e)
		{                        
			LOGGER.error(e.getMessage(), e);
			// Any failure is logged with its stack trace and shown to the user only as the generic
			// unknown-error message.
			UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.unknown"));
			this.successful = false;
		}
	}
}
