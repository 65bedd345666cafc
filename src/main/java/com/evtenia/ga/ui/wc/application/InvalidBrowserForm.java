/*
 * Supplies the localized invalid-browser error message for a page and invalidates the current
 * session as a side effect of reading that message.
 */
package com.evtenia.ga.ui.wc.application;

import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;

import java.io.Serializable;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpSession;

public class InvalidBrowserForm implements Serializable
{
	private static final long serialVersionUID = 7487247448426738618L;
	private String errorMessage = null;
	
	public InvalidBrowserForm()
	{
	}
	
	public String getErrorMessage()
	{
		// Each read reloads the message from the bundle and invalidates the session, so any value
		// set through setErrorMessage is overwritten on the next read.
		errorMessage = InvalidBrowserForm.getMessageString("error.browser");
		closeSession();
		return errorMessage;
	}
	
	private void closeSession()
	{
		HttpSession session = UIUtilities.getSession();
		if( session != null )
			session.invalidate();
	}

	public void setErrorMessage(String errorMessage)
	{
		this.errorMessage = errorMessage;
	}
	
	private static String getMessageString(String name)
	{	
		// The bundle is chosen by the browser's locale; getString throws MissingResourceException
		// if the key is absent.
		return getBundle( WebClientUIUtilities.getBrowserLocale() ).getString(name);
	}

	private static ResourceBundle getBundle(Locale locale)
	{
		return ResourceBundle.getBundle("com.evtenia.ga.webclient.InvalidBrowser", locale);
	}
}
