/*
 * Composes the registration notice for a web user, with the same variables as the pending-approval
 * mail. These are the profile fields, manager emails and invitation details, as flat keys and as
 * webuser, registration and users beans, plus the environment name, system name and admin site URL
 * from current settings. Only the template differs: WebUserRegistrationNotification.xml, with the
 * userdata copy first.
 */
package com.evtenia.dpa.email.mailers;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.filesystem.GAFileUtilities;

import java.io.File;

public class WebUserRegisteredEmail extends AbstractWebUserEmail
{
    private static final File USERDATA_TEMPLATE;
    private static final File PRODDATA_TEMPLATE;

    /**
     * Stored unchanged; the constructor neither parses nor null-checks these three strings.
     */
    private String webUserManagerEmails = null;
    private String invitedBy = null;
    private String invitedOn = null;

    public WebUserRegisteredEmail(WebUserVO webUser, String webUserManagerEmails, String invitedBy, String invitedOn)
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
        RegistrationVariable registration = new RegistrationVariable();
        registration.setInvitedBy(invitedBy);
        registration.setInvitedOn(invitedOn);

        UserVariable users = new UserVariable();
        users.setWebUserManagerEmails(this.webUserManagerEmails);

        // The flat keys here take the fields directly, not the bean getters; the values match
        // either way.
        addVariable("users.webUserManagerEmails", this.webUserManagerEmails);
        addVariable("webuser.name", this.webUser.getName());
        addVariable("webuser.firstName", this.webUser.getFirstName());
        addVariable("webuser.lastName", this.webUser.getLastName());
        addVariable("webuser.email", this.webUser.getEmail());
        addVariable("webuser.organization", this.webUser.getOrganization());
        addVariable("webuser.phone", this.webUser.getPhone());
        addVariable("registration.invitedBy", invitedBy);
        addVariable("registration.invitedOn", invitedOn);
        addVariable("webuser", this.webUser);
        addVariable("registration", registration);
        addVariable("users", users);

        // Settings are read when the variables load, not when the email is constructed.
        String environmentName = DPASettings.getCurrentSettings().getEnvironmentName();
        // Empty names collapse to "", so environmentName is registered on both paths.
        if( StringUtilities.isEmpty(environmentName) )
        {
            addVariable("environmentName", "");
        }
        else
        {
            addVariable("environmentName", environmentName);
        }

        addVariable("systemName", SystemInfo.getName());
        addVariable("siteURL", DPASettings.getCurrentSettings().getAdminSiteURL());
    }

    /**
     * Resolved once, when the class initializes; getTemplateFile only re-tests whether the
     * userdata file exists.
     */
    static
    {
        USERDATA_TEMPLATE = GAFileUtilities.resolveFile("userdata/emailtemplates/WebUserRegistrationNotification.xml");
        PRODDATA_TEMPLATE = GAFileUtilities.resolveFile("proddata/emailtemplates/WebUserRegistrationNotification.xml");
    }
}
