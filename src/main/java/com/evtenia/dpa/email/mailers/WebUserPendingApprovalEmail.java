/*
 * Composes the pending-approval notice about a newly registered web user. The constructor keeps
 * the manager email list and the invitation details. loadVariables wraps these in UserVariable and
 * RegistrationVariable beans and registers each value twice, as flat dotted keys and through the
 * beans, along with the user's profile fields. It also adds the environment name, the system name
 * and the admin site URL, all read from current settings at load time. The template is
 * WebUserPendingRegistrationNotification.xml, with the userdata copy first.
 */
package com.evtenia.dpa.email.mailers;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.filesystem.GAFileUtilities;

import java.io.File;

public class WebUserPendingApprovalEmail extends AbstractWebUserEmail
{
    private static final File USERDATA_TEMPLATE;
    private static final File PRODDATA_TEMPLATE;

    /**
     * Passed through as one string; this class neither splits nor checks it.
     */
    private String webUserManagerEmails = null;
    private String invitedBy = null;
    private String invitedOn = null;

    public WebUserPendingApprovalEmail(WebUserVO webUser, String webUserManagerEmails, String invitedBy, String invitedOn)
    {
        super(webUser);
        this.webUserManagerEmails = webUserManagerEmails;
        this.invitedBy = invitedBy;
        this.invitedOn = invitedOn;
    }

    @Override
    protected File getTemplateFile()
    {
        return USERDATA_TEMPLATE.exists() ? USERDATA_TEMPLATE : PRODDATA_TEMPLATE;
    }

    @Override
    protected void loadVariables()
    {
        UserVariable userVariable = new UserVariable();
        userVariable.setWebUserManagerEmails(this.webUserManagerEmails);

        RegistrationVariable registrationVariable = new RegistrationVariable();
        registrationVariable.setInvitedBy(this.invitedBy);
        registrationVariable.setInvitedOn(this.invitedOn);

        // The flat values are read back from the beans just filled, so they equal the constructor
        // arguments.
        addVariable("users.webUserManagerEmails", userVariable.getWebUserManagerEmails());
        addVariable("webuser.name", this.webUser.getName());
        addVariable("webuser.firstName", this.webUser.getFirstName());
        addVariable("webuser.lastName", this.webUser.getLastName());
        addVariable("webuser.email", this.webUser.getEmail());
        addVariable("webuser.organization", this.webUser.getOrganization());
        addVariable("webuser.phone", this.webUser.getPhone());
        addVariable("webuser", this.webUser);
        addVariable("registration.invitedBy", registrationVariable.getInvitedBy());
        addVariable("registration.invitedOn", registrationVariable.getInvitedOn());
        addVariable("users", userVariable);
        addVariable("registration", registrationVariable);

        String environmentName = DPASettings.getCurrentSettings().getEnvironmentName();
        // An environment name that StringUtilities.isEmpty flags is stored as "", so the key is
        // registered in both branches.
        if( StringUtilities.isEmpty(environmentName) )
        {
            addVariable("environmentName", "");
        }
        else
        {
            addVariable("environmentName", environmentName);
        }

        addVariable("systemName", SystemInfo.getName());
        // siteURL is the admin site URL from settings, not a Site object, because this mail takes
        // no Site.
        addVariable("siteURL", DPASettings.getCurrentSettings().getAdminSiteURL());
    }

    static
    {
        USERDATA_TEMPLATE = GAFileUtilities.resolveFile("userdata/emailtemplates/WebUserPendingRegistrationNotification.xml");
        PRODDATA_TEMPLATE = GAFileUtilities.resolveFile("proddata/emailtemplates/WebUserPendingRegistrationNotification.xml");
    }
}
