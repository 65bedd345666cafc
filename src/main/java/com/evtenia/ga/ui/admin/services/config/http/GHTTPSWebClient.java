/*
 * Presents the web client part of the service settings as a preferences page, validates it, and
 * supports choosing a custom help file. validate() does nothing when the client is disabled;
 * otherwise it checks the quick-download options, the applet connection count and the custom help
 * link, collecting every error before throwing once. The file chooser is rooted at the web client
 * custom folder, and its selection is stored as the help link through helpFileChosen.
 */
package com.evtenia.ga.ui.admin.services.config.http;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.j2ee.DialogUtils;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.fileextension.FileExtensionPolicyAPI;
import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;
import com.evtenia.ga.service.shared.fileextension.policy.FileExtensionPolicy;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.services.config.AbstractPreferencesComponent;
import com.evtenia.ga.ui.admin.services.config.ServiceConfigMessages;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.primefaces.event.SelectEvent;

public class GHTTPSWebClient  extends AbstractPreferencesComponent
{
	private GHTTPSSettings settings = null;

	public GHTTPSWebClient(GHTTPSSettings settings)
	{
		this.settings = settings;
	}

	/**
	 * @see com.evtenia.ga.ui.admin.services.config.AbstractPreferencesComponent#getDisplayString()
	 */
	@Override
	public String getDisplayString()
	{
		return ServiceConfigMessages.getUIString("label.webClient",AdminClientUIUtilities.getCurrentLanguage());
	}

	@Override
	public String getLabel() {
		return "Web Client";
	}

	@Override
	public void validate() throws ValidationException
	{
		List msgs = new ArrayList();
		Message m = null;
		String msg = null;
		
		// Settings of a disabled client are never checked, so invalid values are accepted while it
		// stays off.
		if(!settings.isClientEnabled()) return;
		
		/* quick downloads */
		if(settings.isQuickDownloadsEnabled())
		{
			// With quick downloads on, at least one of the two access modes must be allowed.
			if(!settings.isAllowBasicAuthQuickDownloads() && !settings.isAllowInteractiveUIQuickDownloads())
			{
				m = new Message(Message.Severity.ERROR,GHTTPSSettingsMessages.getUIString("error.selectAtLeastOne",AdminClientUIUtilities.getCurrentLanguage()));
				msgs.add(m);
			}
		}

		/* applet configuration */
		int maxConn = settings.getMaxAppletConnections();
		// Valid connection counts are 1 to 10 inclusive, so 0 and 11 both fail.
		if(maxConn <= 0 || maxConn > 10){
			m = new Message(Message.Severity.ERROR,GHTTPSSettingsMessages.getUIString("error.appletConnectionRange",AdminClientUIUtilities.getCurrentLanguage()));
			msgs.add(m);
		}			
		
		/* help link */
		if(settings.isDisplayHelpLink() && !settings.isUseDefaultHelp()){
			String helpLink = settings.getHelpLink();
			if(StringUtilities.isEmpty(helpLink)){
				msg = MessageFormat.format(GHTTPSSettingsMessages.getUIString("error.valueRequired",AdminClientUIUtilities.getCurrentLanguage()),GHTTPSSettingsMessages.getUIString("label.pickHelp",AdminClientUIUtilities.getCurrentLanguage()));
				m = new Message(Message.Severity.ERROR,msg);
				msgs.add(m);
			}else{
				// A value without an http or https prefix is resolved as a path under the web
				// client custom folder.
				if(!helpLink.startsWith("http://") && !helpLink.startsWith("https://")){ //relative pathname
					File help = new File(GHTTPSSettings.WEB_CLIENT_CUSTOM_FOLDER,helpLink);
					// The extension and directory checks below still run after this failure, so
					// one bad path can produce up to three errors.
					if(!help.exists()  || !help.isFile()){
						msg = MessageFormat.format(GHTTPSSettingsMessages.getUIString("error.invalidHelpFile",AdminClientUIUtilities.getCurrentLanguage()),help);
						m = new Message(Message.Severity.ERROR,msg);
						msgs.add(m);
					}
					// The allowed extensions of the WC_WEB_HELP policy are inserted into the
					// message so the user sees which types are accepted.
					if(!FileExtensionPolicyAPI.validateExtension(FileExtensionPolicy.WC_WEB_HELP,help.getAbsolutePath())){
						String policyExt = FileExtensionPolicy.WC_WEB_HELP.getFileTypeExtension().getAllowedExtensions();
						msg = MessageFormat.format(GHTTPSSettingsMessages.getUIString("error.webHelpFileType",AdminClientUIUtilities.getCurrentLanguage()), new Object[]{policyExt});
						m = new Message(Message.Severity.ERROR,msg);
						msgs.add(m);
					}
					if(!FileExtensionPolicyAPI.validateDirectory(FileExtensionPolicy.WC_WEB_HELP, help.getAbsolutePath())){
						msg = GHTTPSSettingsMessages.getUIString("error.webHelpFileDir",AdminClientUIUtilities.getCurrentLanguage());
						m = new Message(Message.Severity.ERROR,msg);
						msgs.add(m);
					}
				}//else do nothing, url should always be ok
			}
		}
		
		if(msgs.size() > 0) throw new ValidationException(msgs);
	}

	@Override
    public String getComponentType() {
	    return "ghttpsWebClientSettings";
	}

	/**
	 * Opens the chooser on the custom folder, filtered by the policy parsed from the given
	 * expression.
	 */
	public void prepareCustomDirectoryFileChooser (String policyExpr)
	{
		DialogUtils.showCustomDirectoryFileChooserDialog(GHTTPSSettings.WEB_CLIENT_CUSTOM_FOLDER.getAbsolutePath(), FileExtensionPolicy.parse(policyExpr));
	}
	/**
	 * Stores the chosen value as the help link; the selection is dropped when no settings object
	 * is set.
	 */
	public void helpFileChosen(SelectEvent event)
	{
		String helpFile = (String)event.getObject();
		if(settings != null)
			settings.setHelpLink(helpFile);
	}
	/**
	 * Matches the condition under which validate checks the custom help link.
	 */
	public boolean isCustomHelpFileUrlRendered()
	{
		return (settings.isDisplayHelpLink() && (!settings.isUseDefaultHelp()));
	}
	public boolean isCustomFolderTextRendered()
	{
		return (!SystemInfo.isRestrictedMode());
	}
}
