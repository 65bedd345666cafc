/*
 * Looks up strings in the AttachRemoteFiles resource bundle: getEnglishString uses the admin
 * interface locale for logs and audit text, and the localized variants use the locale supported
 * for the current request.
 */
package com.evtenia.ga.ui.wc.securemail;

import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;

import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

public class AttachRemoteFilesMessages
{
	public static final String MESSAGE_FILE = "com.evtenia.ga.webclient.securemail.AttachRemoteFiles";
	
	public static String getEnglishString( String key )
	{
		ResourceBundle bundle = ResourceBundle.getBundle( MESSAGE_FILE, SystemInfo.getAdminInterfaceLocale() );
		return bundle.getString( key );
	}
	
	public static String getLocalizedFacesString( String key )
	{
		return getLocalizedString( key, UIUtilities.getRequest() );
	}
	
	public static String getLocalizedString( String key, HttpServletRequest request )
	{
        final ResourceBundle bundle = ResourceBundle.getBundle( MESSAGE_FILE, WebClientUIUtilities.getSupportedLocale( request ) );
        return bundle.getString( key );
	}
}
