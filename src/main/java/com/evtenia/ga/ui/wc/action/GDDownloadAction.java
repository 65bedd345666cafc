/*
 * Starts the download of one GoDrive file, either for the signed-in web client user or through a
 * shared link. It looks the item up again with a READ lock check and verifies that the backing
 * file exists and is readable. It then stores a GoDriveDownloadRequest in the session and
 * redirects the browser to the matching download path. Failures fire a download-failed event
 * through the given GoDriveEventIssuer and add an error message.
 */
package com.evtenia.ga.ui.wc.action;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.GoDriveLockCheckType;
import com.evtenia.ga.core.godrive.GoDriveLockException;
import com.evtenia.ga.core.godrive.event.GoDriveEventIssuer;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.godrive.GoDriveItemUI;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;
import com.evtenia.ga.ui.wc.godrive.GoDriveDownloadRequest;

import java.text.MessageFormat;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GDDownloadAction extends AbstractWebClientGoDriveAction
{
	private GoDriveItemUI item = null;
	private GoDriveEventIssuer eventIssuer = null;
	/**
	 * A non-null link URL switches every step to link mode: the lookup session, the request kind,
	 * the redirect path and the failure events.
	 */
	private String linkURL = null;
	private UserSession linkUserSession = null;

	public GDDownloadAction(GoDriveItemUI item, GoDriveEventIssuer eventIssuer)
	{
		this.item = item;
		this.eventIssuer = eventIssuer;
	}
        
	/**
	 * Link constructor. The web user goes to the superclass, and linkUserSession is only handed to
	 * the download request.
	 */
	public GDDownloadAction(GoDriveItemUI item, GoDriveEventIssuer eventIssuer, WebUserVO webUser, String linkURL, UserSession linkUserSession)
	{
		super(webUser);
		this.item = item;
		this.eventIssuer = eventIssuer;
		this.linkURL = linkURL;
		this.linkUserSession = linkUserSession;
	}

	public void execute()
	{
		try
		{
                    Object args[] = null;
                    GoDriveItemVO item_ = null;
                    // Link mode looks the item up with this.userSession and otherwise with the web
                    // client session; both use the web user's id and a READ lock check.
                    if(linkURL!=null)
                    	item_ = GoDriveAPI.getItemByUser(this.userSession, this.item.getVo().getItemId(), this.webUser.getId(), false, false, GoDriveLockCheckType.READ);
                    else
                    	item_ = GoDriveAPI.getItemByUser(WebClientUIUtilities.getWebUserSession(), this.item.getVo().getItemId(), this.webUser.getId(), false, false, GoDriveLockCheckType.READ);
                    
                    long timestamp = System.currentTimeMillis();
                    HttpServletRequest request = UIUtilities.getRequest();
                    
                    BaseFile serviceFile = GoDriveAPI.getFile(item_);
                    // A missing or unreadable file only adds a not-found error and returns,
                    // leaving successful unchanged.
                    if (!serviceFile.exists() || !serviceFile.canRead())
                    {
                            UIUtilities.addError(MessageFormat.format(getBundleString("error.download.notFound"), item_.getName()));
                            return;
                    }
                    
                    GoDriveDownloadRequest drequest = null;
                    if(linkURL!=null)
                    {
                    	drequest = new GoDriveDownloadRequest(linkUserSession, item_, linkURL, this.webUser.getId(), timestamp);
                    }
                    else
                    {
	                    drequest = new GoDriveDownloadRequest(this.userSession, item_, timestamp);
                    }

                    UIUtilities.getSession().setAttribute(SessionAttributes.GODRIVE_DOWNLOAD_REQUEST.getAttributeKey(), drequest);
                    // Marks the JSF response as complete so no view is rendered; the redirect
                    // below finishes the response.
                    FacesContext.getCurrentInstance().responseComplete();
                    HttpServletResponse response = (HttpServletResponse)FacesContext.getCurrentInstance().getExternalContext().getResponse();
                    String url = request.getContextPath();
                    // The link path is used as given, while the web client path is prefixed with
                    // the context path; "/app" gives "/app/webclient/godrivedownload".
                    if(linkURL!=null)
                    	url = "/link/godrivedownload";
                    else
                    	url += "/webclient/godrivedownload";
                    response.sendRedirect(url);
                    successful = true;
		}
		catch(GoDriveLockException e)
		{       
			// Both catches fire the failure event for the original item, with the current time as
			// both timestamps. Lock errors show their own message, while anything else shows the
			// generic text and is logged.
			if(linkURL!=null)
				eventIssuer.fireFileDownloadFailedEvent(System.currentTimeMillis(), System.currentTimeMillis(), item.getVo(), linkURL, e);
			else
				eventIssuer.fireFileDownloadFailedEvent(System.currentTimeMillis(), System.currentTimeMillis(), item.getVo(), e);
			UIUtilities.addError(e.getMessage());
		}
		catch (Throwable e)
		{                       
			if(linkURL!=null)
				eventIssuer.fireFileDownloadFailedEvent(System.currentTimeMillis(), System.currentTimeMillis(), item.getVo(), linkURL, e);
			else
				eventIssuer.fireFileDownloadFailedEvent(System.currentTimeMillis(), System.currentTimeMillis(), item.getVo(), e);
			UIUtilities.addError(getBundleString("error.unknown"));
			LOGGER.error(e.getMessage(), e); 
		}
	}
}
