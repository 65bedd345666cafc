/*
 * Presents the AS2 part of the GHTTPS settings as an admin configuration node, with one
 * GHTTPSAS2Recipient child for each recipient in the settings list. The settings object is shared:
 * createChild appends to its recipient list, a recipient's delete removes from it, and getChildren
 * drops any wrapper whose recipient is gone. validateComponent checks the AS2 block only while AS2
 * is enabled. validate(true) also collects each recipient's own errors into the same single
 * ValidationException.
 */
package com.evtenia.ga.ui.admin.services.config.http;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.FileExtensionFilter;
import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;
import com.evtenia.ga.data.db.as2.AS2RecipientVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.services.config.AbstractPreferencesComponent;
import com.evtenia.ga.ui.admin.services.config.ServerComponent;
import com.evtenia.ga.ui.admin.services.config.ServiceConfigMessages;
import com.evtenia.ga.ui.core.UIUtilities;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GHTTPSAS2 extends AbstractPreferencesComponent {
    private static Logger LOGGER;
    private GHTTPSSettings settings = null;
    /**
     * Wrappers for the settings' recipients, built in list order by the constructor and kept in
     * step afterward by createChild and getChildren.
     */
    private List<GHTTPSAS2Recipient> children = null;

    public GHTTPSAS2(GHTTPSSettings settings) {
        this.settings = settings;
        children = new ArrayList<GHTTPSAS2Recipient>(5);
        for (AS2RecipientVO r : settings.getAs2Recipients())
            children.add(new GHTTPSAS2Recipient(this, settings, r));
    }

    @Override
    public String getDisplayString() {
        return ServiceConfigMessages.getUIString("label.as2", AdminClientUIUtilities.getCurrentLanguage());
    }

    @Override
    public String getLabel() {
        return "AS2";
    }

    @Override
    public void validate(boolean cascade) throws ValidationException {
        // This node's own messages come first; with cascade each child's messages are appended,
        // and a failing child doesn't stop the rest from being checked, so one exception reports
        // them all.
        List<Message> messages = validateComponent();
        if (cascade) {
            for (GHTTPSAS2Recipient child : children) {
                try {
                    child.validate();
                } catch (ValidationException ve) {
                    messages.addAll(ve.getMessages());
                }
            }
        }
        if (messages.size() > 0)
            throw new ValidationException(messages);
    }

    @Override
    public void validate() throws ValidationException {
        List<Message> messages = validateComponent();
        if (messages.size() > 0)
            throw new ValidationException(messages);
    }

    public List<Message> validateComponent() {
        List<Message> messages = new ArrayList<>();
        // While AS2 is disabled nothing is checked, so an empty list comes back even if the
        // recipients or extensions are bad.
        if (!settings.isAs2Enabled())
            return messages;
        if (settings.getAs2Recipients().size() == 0) {
            String msg = GHTTPSSettingsMessages.getUIString("error.as2RecipientRequired",
                    AdminClientUIUtilities.getCurrentLanguage());
            messages.add(new Message(Message.Severity.ERROR, msg));
        }
        FileExtensionFilter fef = (FileExtensionFilter) settings.getAs2FileExtensionFilter();
        // Extension rules apply only while the filter is enabled; an empty setting is an error,
        // and each comma-separated entry is then checked on its own.
        if (!fef.isFileExtensionFilterDisabled()) {
            String exts = settings.getAs2FileExtensionsSetting();
            if (StringUtilities.isEmpty(exts)) {
                String msg = GHTTPSSettingsMessages.getUIString("error.as2NoExtensions",
                        AdminClientUIUtilities.getCurrentLanguage());
                messages.add(new Message(Message.Severity.ERROR, msg));
            }
            List<String> elements = (List<String>) (List) CollectionsUtilities.csvToList(exts, true);
            for (String s : elements) {
                // Entries must be bare extensions: an entry such as ".txt" is an error, and one
                // message is added for each entry that starts with a dot.
                if (s.startsWith(".")) {
                    String msg = GHTTPSSettingsMessages.getUIString("error.extensionsExplained",
                            AdminClientUIUtilities.getCurrentLanguage());
                    messages.add(new Message(Message.Severity.ERROR, msg));
                }
                if (StringUtilities.containsWhiteSpaces(s, false)) {
                    String msg = GHTTPSSettingsMessages.getUIString("warning.as2ExtensionWithSpace",
                            AdminClientUIUtilities.getCurrentLanguage());
                    msg = MessageFormat.format(msg, new Object[]{s});
                    // Whitespace inside an entry only yields a warning, posted straight to the UI
                    // rather than into messages, so it never makes validate throw.
                    UIUtilities.addMessage(new Message(Message.Severity.WARN, msg));
                }
            }
        }
        // Holds the trimmed, lower-cased To IDs seen so far, with blank IDs skipped. Example:
        // "Partner" then " partner " both give "partner", so the second adds one duplicate error
        // and isn't stored again.
        List<String> l = new ArrayList<String>();
        for (AS2RecipientVO r : settings.getAs2Recipients()) {
            String s = r.getAs2ToId();
            s = s.trim();
            if (StringUtilities.isEmpty(s))
                continue;
            if (l.contains(s.toLowerCase())) {
                String msg = GHTTPSSettingsMessages.getUIString("error.as2DuplicateToId",
                        AdminClientUIUtilities.getCurrentLanguage());
                messages.add(new Message(Message.Severity.ERROR, msg));
                continue;
            }
            l.add(s.toLowerCase());
        }
        return messages;
    }

    @Override
    public String getComponentType() {
        return "ghttpsAS2Settings";
    }

    /**
     * The recipients still in the settings: a deleted recipient leaves only the settings list.
     */
    @Override
    public List<ServerComponent> getChildren() {
        children.removeIf(child -> !settings.getAs2Recipients().contains(child.getRecipient()));
        // A copy is returned, so callers changing the list don't alter children.
        return new ArrayList<ServerComponent>(children);
    }

    @Override
    public boolean isAddAllowed() {
        return true;
    }

    @Override
    public ServerComponent createChild() {
        // The new recipient joins both the settings list and children, so the next getChildren
        // keeps it.
        AS2RecipientVO a = settings.createDefaultAS2Recipient();
        settings.getAs2Recipients().add(a);
        GHTTPSAS2Recipient ret = new GHTTPSAS2Recipient(this, settings, a);
        children.add(ret);
        return ret;
    }

    @Override
    public String getAddLabel() {
        String ret = GHTTPSSettingsMessages.getUIString("label.addRecipient",
                AdminClientUIUtilities.getCurrentLanguage());
        return ret;
    }

    static {
        LOGGER = LoggerFactory.getLogger(GHTTPSAS2.class);
    }
}
