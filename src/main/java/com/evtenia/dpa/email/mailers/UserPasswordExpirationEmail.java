/*
 * Composes the password-expiration notice for a UserVO. The constructor stores the site and the
 * expiration. loadVariables puts the expiration date and the user's email and name into helper
 * beans, which it registers under "adminUser", "expiration" and "site". The template is
 * UserPasswordExpirationEmail.xml, taken from userdata when present, else proddata.
 */
package com.evtenia.dpa.email.mailers;

import com.evtenia.dpa.j2ee.Site;
import com.evtenia.dpa.scheduler.PasswordExpirationMonitor;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.data.db.user.UserVO;

import java.io.File;

public class UserPasswordExpirationEmail extends AbstractUserEmail
{
    private static final File USERDATA_TEMPLATE;
    private static final File PRODDATA_TEMPLATE;

    private Site site = null;
    /**
     * Must be non-null by the time loadVariables runs, which calls getDate() on it without a
     * check.
     */
    private PasswordExpirationMonitor.Expiration expirationDate = null;

    public UserPasswordExpirationEmail(UserVO user, Site site, PasswordExpirationMonitor.Expiration expirationDate)
    {
        super(user);
        this.site = site;
        this.expirationDate = expirationDate;
    }

    @Override
    protected File getTemplateFile()
    {
        return USERDATA_TEMPLATE.exists() ? USERDATA_TEMPLATE : PRODDATA_TEMPLATE;
    }

    @Override
    protected void loadVariables()
    {
        ExpirationVariable expirationVariable = new ExpirationVariable();
        expirationVariable.setDate(this.expirationDate.getDate());

        AdminUserVariable adminUserVariable = new AdminUserVariable();
        // this.user is the UserVO held by AbstractUserEmail; only its email and name reach the
        // template, under adminUser.
        adminUserVariable.setEmail(this.user.getEmail());
        adminUserVariable.setName(this.user.getName());

        addVariable("adminUser", adminUserVariable);

        addVariable("expiration", expirationVariable);

        addVariable("site", this.site);
    }

    /**
     * An inner, non-static class, so each instance is tied to its enclosing email; it carries only
     * the date string.
     */
    public class ExpirationVariable
    {
        public ExpirationVariable()
        {

        }

        private String date = null;

        public String getDate()
        {
            return date;
        }

        public void setDate(String date)
        {
            this.date = date;
        }
    }

    static
    {
        USERDATA_TEMPLATE = GAFileUtilities.resolveFile("userdata/emailtemplates/UserPasswordExpirationEmail.xml");
        PRODDATA_TEMPLATE = GAFileUtilities.resolveFile("proddata/emailtemplates/UserPasswordExpirationEmail.xml");
    }
}
