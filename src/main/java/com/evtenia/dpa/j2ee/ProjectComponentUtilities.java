/*
 * Decides whether an attribute allows variables. "MFTOnly" allows them except in agent mode,
 * "false" forbids them, and any other value allows them. Case is ignored, and a null setting
 * throws.
 */
package com.evtenia.dpa.j2ee;

import com.evtenia.ga.projects.descriptors.AttributeDescriptor;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;

public class ProjectComponentUtilities {

    public static boolean isAllowsVariables(AttributeDescriptor attributeDescriptor) {
        if (attributeDescriptor.isAllowsProperties().equalsIgnoreCase("MFTOnly")) {
            if (AdminClientUIUtilities.isAgentMode())
                return false;
            else
                return true;
        }
        else if (attributeDescriptor.isAllowsProperties().equalsIgnoreCase("false")){
            return false;
        }
        return true;
    }
}
