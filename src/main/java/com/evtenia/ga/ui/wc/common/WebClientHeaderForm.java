package com.evtenia.ga.ui.wc.common;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;
import com.evtenia.ga.ui.wc.action.WebClientAPI;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.faces.context.FacesContext;

/**
 * Session state of the web client's navigation header: which of the two folder trees (Secure
 * Folders, "files", or GoDrive) holds the selection, and which folders of each tree are expanded,
 * so the trees look the same on the next page.
 */
public class WebClientHeaderForm implements Serializable
{
	private static final long serialVersionUID = 1508742395531074886L;

	/**
	 * The two flags are set independently of each other.
	 */
	private boolean filesSelected = false;
	private boolean goDriveSelected = false;
	/**
	 * These are HashSets, so adding an id that is already there changes nothing, and removing an
	 * absent one is a no-op.
	 */
	private Set<String> filesExpandedKeys = new HashSet<String>();
	private Set<Integer> godriveExpandedKeys = new HashSet<Integer>();

	/**
	 * True when the signed-in web user may use Secure Folders.
	 */
	public boolean isSecureFoldersRendered()
	{
		// Read from the current user on each call rather than stored, so a change to the user's
		// rights shows on the next render. Returns false when no one is signed in.
		WebUserVO user = WebClientUIUtilities.getCurrentUser();
		return user != null && user.isSecureFolderAllowed();
	}

	/**
	 * True when the signed-in web user may use GoDrive.
	 */
	public boolean isGoDriveRendered()
	{
		WebUserVO user = WebClientUIUtilities.getCurrentUser();
		return user != null && user.isGoDriveAllowed();
	}

	public boolean isFilesSelected()
	{
		return filesSelected;
	}

	public void setFilesSelected(boolean filesSelected)
	{
		this.filesSelected = filesSelected;
	}

	public boolean isGoDriveSelected()
	{
		return goDriveSelected;
	}

	public void setGoDriveSelected(boolean goDriveSelected)
	{
		this.goDriveSelected = goDriveSelected;
	}

	/**
	 * The ids of the expanded Secure Folders folders; the callers may change the set.
	 */
	public Set<String> getFilesExpandedKeys()
	{
		return filesExpandedKeys;
	}

	public void addFilesExpandedKey(String folderId)
	{
		filesExpandedKeys.add(folderId);
	}

	public void removeFilesExpandedKey(String folderId)
	{
		filesExpandedKeys.remove(folderId);
	}

	/**
	 * The ids of the expanded GoDrive folders; the callers may change the set.
	 */
	public Set<Integer> getGodriveExpandedKeys()
	{
		return godriveExpandedKeys;
	}

	public void addGoDriveExpandedKey(int folderId)
	{
		godriveExpandedKeys.add(Integer.valueOf(folderId));
	}

	public void removeGoDriveExpandedKey(int folderId)
	{
		godriveExpandedKeys.remove(Integer.valueOf(folderId));
	}

	/**
	 * Signs the web user out (WebClientAPI.logoutUser) and goes to the login page, which shows the
	 * logout message; after a single sign-on logout redirect the response is already complete.
	 */
	public String logout()
	{
		if (WebClientAPI.logoutUser(UIUtilities.getRequest(), UIUtilities.getResponse()))
			return "login";
		// Without this, JSF would go on to render a view after the single sign-on redirect had
		// already been written. Returning null means no navigation follows.
		FacesContext.getCurrentInstance().responseComplete();
		return null;
	}
}
