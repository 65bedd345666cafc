/*
 * Shows AS4 as an admin configuration node, using the "label.as4" UI string for both its label and
 * its display text. It allows no children, and its checks produce no messages, so neither validate
 * nor validate(cascade) ever throws.
 */
package com.evtenia.ga.ui.admin.services.config.http;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.services.config.AbstractPreferencesComponent;
import com.evtenia.ga.ui.admin.services.config.ServiceConfigMessages;

import java.util.ArrayList;
import java.util.List;

public class GHTTPSAS4 extends AbstractPreferencesComponent {
    public GHTTPSAS4(GHTTPSSettings settings) {
    }

    @Override
    public String getDisplayString() {
        return ServiceConfigMessages.getUIString("label.as4", AdminClientUIUtilities.getCurrentLanguage());
    }

    @Override
    public String getLabel() {
        return ServiceConfigMessages.getUIString("label.as4", AdminClientUIUtilities.getCurrentLanguage());
    }

    @Override
    public void validate(boolean cascade) throws ValidationException {
    }

    @Override
    public void validate() throws ValidationException {
        List<Message> messages = validateComponent();
        if (messages.size() > 0)
            throw new ValidationException(messages);
    }

    /**
     * Returns a new empty list on each call, so validate has nothing to report.
     */
    public List<Message> validateComponent() {
        List<Message> messages = new ArrayList<>();
        return messages;
    }

    @Override
    public String getComponentType() {
        return "ghttpsAS4Settings";
    }

    @Override
    public boolean isAddAllowed() {
        return false;
    }
}
