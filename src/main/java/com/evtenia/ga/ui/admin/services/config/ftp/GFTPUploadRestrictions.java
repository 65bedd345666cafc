/*
 * Validates the GFTP upload-restriction preferences held in a GFTPSettings object and supplies
 * their localized display label. validate checks the blocked-extension list only when the
 * settings' file extension filter is enabled. Errors are thrown at the first problem found, while
 * extensions containing whitespace only add a warning to the UI and let the check go on.
 */
package com.evtenia.ga.ui.admin.services.config.ftp;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.FileExtensionFilter;
import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.core.services.gftp.GFTPSettings;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.services.config.AbstractPreferencesComponent;
import com.evtenia.ga.ui.admin.services.config.ServiceConfigMessages;
import com.evtenia.ga.ui.core.UIUtilities;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

public class GFTPUploadRestrictions extends AbstractPreferencesComponent
{
    private GFTPSettings settings=null;

    public GFTPUploadRestrictions(GFTPSettings settings)
    {
        this.settings=settings;
    }

    @Override
    public String getDisplayString() {
        return ServiceConfigMessages.getUIString("label.uploadRestrictions",AdminClientUIUtilities.getCurrentLanguage());
    }

    @Override
    public String getLabel() {
        return "Upload Restrictions";
    }

    @Override
    public void validate() throws ValidationException
    {
        List messages=new ArrayList();

        if(!((FileExtensionFilter)settings.getFileExtensionFilter()).isFileExtensionFilterDisabled())
        {
            String extensionsToBlock=settings.getFileExtensionsSetting();

            // An enabled filter with no extensions is an error and is thrown at once.
            if(StringUtilities.isEmpty(extensionsToBlock))
            {
                String msg = getBundleString("error.noExtensions");
                messages.add(new Message(Message.Severity.ERROR, msg));
                throw new ValidationException(messages);
            }

            List<String> extensions=CollectionsUtilities.csvToList(extensionsToBlock,true);
            for(String extension : extensions)
            {
                // Extensions are given without a leading dot, e.g. "exe" passes and ".exe" throws;
                // the first such entry ends validation.
                if(extension.startsWith("."))
                {
                    String msg = getBundleString("error.extensionsExplained");
                    messages.add(new Message(Message.Severity.ERROR, msg));
                    throw new ValidationException(messages);
                }

                // Whitespace only draws a warning that names the extension, and the loop continues
                // with the next entry.
                if(StringUtilities.containsWhiteSpaces(extension, false))
                {
                    String msg = getBundleString("warning.extensionWithSpace");
                    UIUtilities.addMessage(new Message(Message.Severity.WARN, MessageFormat.format(msg, extension)));
                }
            }
        }
    }

    @Override
    public String getComponentType() {
        return "gftpUploadRestrictionSettings";
    }

    private static String getBundleString(String key)
    {
        // The bundle is looked up for the current language on each call; ResourceBundle.getString
        // throws MissingResourceException for an unknown key.
        return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.services.GFTPSettings", AdminClientUIUtilities.getCurrentLanguage()).getString(key);
    }
}
