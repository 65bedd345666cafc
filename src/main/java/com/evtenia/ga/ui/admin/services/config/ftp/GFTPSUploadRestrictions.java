/*
 * Checks the upload extension filter settings before they are saved. When the filter is enabled,
 * the extension list must be non-empty and no entry may begin with a dot; either case throws at
 * once with a single error message. Entries that contain whitespace only post a warning through
 * UIUtilities and do not stop validation. Message text comes from the GFTPSSettings resource
 * bundle in the current UI language.
 */
package com.evtenia.ga.ui.admin.services.config.ftp;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.FileExtensionFilter;
import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.core.services.gftps.GFTPSSettings;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.services.config.AbstractPreferencesComponent;
import com.evtenia.ga.ui.admin.services.config.ServiceConfigMessages;
import com.evtenia.ga.ui.core.UIUtilities;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

public class GFTPSUploadRestrictions extends AbstractPreferencesComponent
{
	private GFTPSSettings settings = null;
	
    public GFTPSUploadRestrictions(GFTPSSettings settings)
    {
    	this.settings = settings;
    }

    /**
     * @see com.evtenia.ga.ui.admin.services.config.ServerComponent#getDisplayString()
     */
    public String getDisplayString()
    {
        return ServiceConfigMessages.getUIString("label.uploadRestrictions",
                AdminClientUIUtilities.getCurrentLanguage());
    }

    /**
     * @see com.evtenia.ga.ui.admin.services.config.ServerComponent#getLabel()
     */
    public String getLabel()
    {
        return "Upload Restrictions";
    }

    public void validate() throws ValidationException
    {
        List<Message> messages = new ArrayList<Message>();
                
        FileExtensionFilter xf = (FileExtensionFilter)settings.getFileExtensionFilter();
        
        // A disabled filter skips all checks, so any extension text, even empty, is accepted.
        if (!xf.isFileExtensionFilterDisabled())
        {
            String exts = settings.getFileExtensionsSetting();
            
            if (StringUtilities.isEmpty(exts))
            {
                messages.add(new Message(Message.Severity.ERROR, 
                        getBundleString("error.noExtensions")));
                // Throws at once rather than collecting further messages, so the list holds
                // exactly this one error.
                throw new ValidationException(messages);
            }

            // The raw list from the CSV helper is cast to strings; entries are checked in order.
            List<String> ext_list = (List<String>)(List)CollectionsUtilities.csvToList(exts, true);

            for (String ext : ext_list)
                if (ext.startsWith("."))
                {
                    messages.add(new Message(Message.Severity.ERROR, 
                            getBundleString("error.extensionsExplained")));
                	throw new ValidationException(messages);
                }
                else
                    if (StringUtilities.containsWhiteSpaces(ext, false))
                        UIUtilities.addMessage(new Message(Message.Severity.WARN, 
                                    MessageFormat.format(getBundleString("warning.extensionWithSpace"), ext)));
        }
    }

    /**
     * @see com.evtenia.ga.ui.admin.services.config.ServerComponent#getComponentType()
     */
    public String getComponentType()
    {
        return "gftpUploadRestrictionSettings";
    }
    
    private static String getBundleString(String key)
    {
        // ResourceBundle.getString throws MissingResourceException when the key is absent from the
        // bundle.
        return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.services.GFTPSSettings", 
                AdminClientUIUtilities.getCurrentLanguage()).getString(key);
    }
}
