package com.evtenia.ga.ui.wc.securemail;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.PackageDAO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.forms.securemail.SecureMailSettings;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;

import java.io.Serializable;
import java.util.ResourceBundle;

/**
 * This form instance is used to control the Secure Mail menu for the Web Client interface
 * 
 */
public class SecureMailMenuForm implements Serializable
{
	private static final long serialVersionUID = 7339553220934180594L;

	public SecureMailMenuForm ()
	{
		super();
	}
	/**
	 * @return true if Secure Mail is enabled, false otherwise
	 */
	public boolean isEnabled ()
	{
		return SecureMailSettings.getInstance().isEnabled();
	}
	/**
	 * @return true if Secure Mail is enabled and the user has send mail 
	 * privilege, false otherwise
	 */
	public boolean isSendAllowed ()
	{
		WebUserVO user = WebClientUIUtilities.getCurrentUser();
		// Short-circuits when Secure Mail is disabled, so the current user is only consulted for
		// the send privilege once the feature is on.
		return isEnabled() && user.isSendMailAllowed();
	}
	/**
	 * @return the String for the Inbox menu item, including a count of
	 * unread packages if there are unread packages in the Inbox.
	 */
	public String getInboxLabel ()
	{
		PackageDAO dao = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getPackageDAO();
		int unreadCount = 0;
		try
		{
			// A failed count is printed and treated as zero, so the plain label is shown rather
			// than the menu failing to render.
			unreadCount = dao.getUnreadInboxPackageCount(WebClientUIUtilities.getCurrentUser());
		}
		catch (DAOException e)
		{
			e.printStackTrace();
		}
		if (unreadCount == 0)
		{
			return getBundleString("menuItem.inbox");
		}
		// With 3 unread packages the label becomes the bundle text followed by " (3)".
		return getBundleString("menuItem.inbox") + " (" + unreadCount + ")";
	}

	public String compose ()
	{
		// Clearing "attachToPackage" makes each of these menu actions start a fresh package
		// instead of attaching to one chosen earlier in the session.
		UIUtilities.getSession().removeAttribute("attachToPackage");
		return "/webclient/Compose.xhtml?faces-redirect=true";
	}

	public String templates ()
	{
		UIUtilities.getSession().removeAttribute("attachToPackage");
		return "/webclient/Templates.xhtml?faces-redirect=true";
	}

	public String requestFile ()
	{
		UIUtilities.getSession().removeAttribute("attachToPackage");
		return "/webclient/ComposeRequestFiles.xhtml?faces-redirect=true";
	}

	private static String getBundleString (String key)
	{
		// The bundle is looked up on every call using the browser locale of the current request.
		return ResourceBundle.getBundle("com.evtenia.ga.webclient.securemail.SecureMailMenu", WebClientUIUtilities.getBrowserLocale()).getString(key);
	}
}
