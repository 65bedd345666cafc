/*
 * Presents the HTTPS-specific part of the service settings as a preferences page and validates it.
 * validate() checks the download-zip file name pattern when zip downloads are enabled, then checks
 * the extension list when the extension filter is on. Errors from both checks are collected into
 * one list and thrown together. Warnings about extensions containing spaces go straight to the UI
 * and do not fail validation.
 */
package com.evtenia.ga.ui.admin.services.config.http;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.FileExtensionFilter;
import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.core.expressions.ExpressionEvaluator;
import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.services.config.AbstractPreferencesComponent;
import com.evtenia.ga.ui.admin.services.config.ServiceConfigMessages;
import com.evtenia.ga.ui.core.UIUtilities;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class GHTTPSHttps  extends AbstractPreferencesComponent
{
	private GHTTPSSettings settings = null;

	public GHTTPSHttps(GHTTPSSettings settings)
	{
		this.settings = settings;
	}

	/**
	 * @see com.evtenia.ga.ui.admin.services.config.AbstractPreferencesComponent#getDisplayString()
	 */
	@Override
	public String getDisplayString()
	{
		return ServiceConfigMessages.getUIString("label.https",AdminClientUIUtilities.getCurrentLanguage());
	}

	@Override
	public String getLabel() {
		return "HTTPS";
	}

	@Override
	public void validate() throws ValidationException
	{
		List msgs = new ArrayList();
		if(settings.isDownloadZipEnabled())
		{
			// The pattern must hold exactly one variable; the first pass only counts matches.
			Matcher matcher = ExpressionEvaluator.VARIABLE_PATTERN.matcher(settings.getDownloadZipFileNamePattern());
			int variableCount = 0;
			while (matcher.find()) variableCount++;
			if(variableCount > 1)
				msgs.add(new Message(Message.Severity.ERROR,GHTTPSSettingsMessages.getUIString("error.zipfilename.variables",AdminClientUIUtilities.getCurrentLanguage())));
			else
			{
				if(variableCount != 1) 
					msgs.add(new Message(Message.Severity.ERROR,GHTTPSSettingsMessages.getUIString("error.zipfilename.missingvariable",AdminClientUIUtilities.getCurrentLanguage())));
				else
				{
					// A fresh matcher is needed because the counting loop above has already
					// consumed every match.
					matcher = ExpressionEvaluator.VARIABLE_PATTERN.matcher(settings.getDownloadZipFileNamePattern());
					if(matcher.find())
					{
						int start = matcher.start();
						int end = matcher.end();
						// Drops the first two and the last character of the match to keep only its
						// inner text; a 10-character match yields the 7 characters between them.
						String dateTimeFormat = settings.getDownloadZipFileNamePattern().substring(start+2, end-1);
						boolean isValidFormat = true;
						if(StringUtilities.isNotEmpty(dateTimeFormat))
						{
							try
							{
								// An illegal pattern makes the constructor throw, and any
								// exception here or during the trial format marks the format
								// invalid; an empty inner text is invalid without trying it.
								SimpleDateFormat formatter = new SimpleDateFormat(dateTimeFormat);
								formatter.setLenient(false);
								formatter.format(System.currentTimeMillis());
							}
							catch (Exception e)
							{
								isValidFormat = false;
							}
						}
						else
						{
							isValidFormat = false;
						}
						if(!isValidFormat)
						{
							msgs.add(new Message(Message.Severity.ERROR,GHTTPSSettingsMessages.getUIString("error.zipfilename.invaliddatetimeformat",AdminClientUIUtilities.getCurrentLanguage())));
						}
					}
				}
			}
		}
		FileExtensionFilter ghttpsFileExtensionFilter = (FileExtensionFilter)settings.getGhttpsFileExtensionFilter();
		if (ghttpsFileExtensionFilter.isFileExtensionFilterDisabled() == false)
		{
			String fileExtensions = settings.getFileExtensionsSetting();
			// An empty list still reaches csvToList below, so further per-extension messages may
			// follow this one.
			if(StringUtilities.isEmpty(fileExtensions))
			{
				msgs.add(new Message(Message.Severity.ERROR,GHTTPSSettingsMessages.getUIString("error.ghttpsNoExtensions",AdminClientUIUtilities.getCurrentLanguage())));
			}
			List extensions = CollectionsUtilities.csvToList(fileExtensions, true);
			for(Object singleObj : extensions)
			{
				String ext = (String)singleObj;
				// One error is added for each extension with a leading dot, so several such
				// extensions yield several identical messages.
				if (ext.startsWith("."))
					msgs.add(new Message(Message.Severity.ERROR,GHTTPSSettingsMessages.getUIString("error.extensionsExplained",AdminClientUIUtilities.getCurrentLanguage())));
				if (StringUtilities.containsWhiteSpaces(ext, false))
				{
					String warnMessage = MessageFormat
                            .format(GHTTPSSettingsMessages.getUIString("warning.httpsExtensionWithSpace",
                                            AdminClientUIUtilities.getCurrentLanguage()),
                                    ext);
					// Sent directly to the UI rather than added to msgs, so an extension with a
					// space only warns and never blocks saving.
					UIUtilities.addMessage(new Message(Message.Severity.WARN,warnMessage));
				}
			}
		}
		// Throwing only at the end lets the user see every zip-name and extension error at once.
		if(msgs.size() > 0) throw new ValidationException(msgs);
	}

	@Override
    public String getComponentType() {
	    return "ghttpsHttpsSettings";
	}

}
