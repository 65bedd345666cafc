/*
 * Zips several selected GoDrive items into one archive and offers it as a download. The archive
 * name comes from the current GHTTPS settings, not from any item.
 */
package com.evtenia.ga.ui.wc.action;

import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.j2ee.ZipDownloadRequest;
import com.evtenia.dpa.jsf.JSFUtilities;
import com.evtenia.ga.core.ZipFileLimitExceededException;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.godrive.GoDriveItemUI;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;

import ipworkszip.Zip;

import java.text.MessageFormat;

public class GDArchiveItemsAction extends AbstractWebClientGoDriveAction
{
	private GoDriveItemUI items[] = null;

	public GDArchiveItemsAction(GoDriveItemUI items[])
	{
		this.items = items;
	}

	public void execute()
	{
		try
		{
			// Builds a parallel array of the items' value objects, index for index, because the
			// archive call takes those rather than the UI wrappers.
			GoDriveItemVO vos[] = new GoDriveItemVO[items.length];

			for (int i = 0; i < items.length; i++)
				vos[i] = items[i].getVo();

			Zip zip = GoDriveAPI.archiveItems(WebClientUIUtilities.getWebUserSession(), vos);
			String zipFileName = GHTTPSSettings.getCurrentSettings().getZipFileName();
			ZipDownloadRequest request = new ZipDownloadRequest(zip, zipFileName, null);
			// Stored in the session under the DOWNLOAD_REQUEST key before sendFile is invoked.
			UIUtilities.getRequest().getSession().setAttribute(SessionAttributes.DOWNLOAD_REQUEST.getAttributeKey(), request);
			JSFUtilities.sendFile();
			successful = true;
		}
		catch (ZipFileLimitExceededException e)
		{                    
			// Exceeding the zip file limit gives a localized message filled with the configured
			// maximum download file count; a limit of 500 shows 500.
			UIUtilities.addError(MessageFormat.format(
					WebClientMessages.getLocalizedFacesString("error.maxFilesToZipDownload"),
					GHTTPSSettings.getCurrentSettings().getMaxDownloadFileCount()));
			successful = false;
		}
		catch (Exception e)
		{                        
			LOGGER.error(e.getMessage(), e);
			// Other failures are logged, and their own exception message is shown to the user as
			// it is.
			UIUtilities.addError(e.getMessage());
			successful = false;
		}                
	}                
}
