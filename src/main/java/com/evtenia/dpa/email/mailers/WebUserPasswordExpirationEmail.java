/*
 * Composes the password-expiration notice for a web user. The constructor stores the Site and the
 * expiration. loadVariables copies the date into an ExpirationVariable, then registers flat
 * "webuser.*", "site.url" and "expiration.date" values beside the webuser, expiration and site
 * objects. The template is WebUserPasswordExpirationEmail.xml, from userdata when present.
 */
package com.evtenia.dpa.email.mailers;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.Site;
import com.evtenia.dpa.scheduler.PasswordExpirationMonitor;
import com.evtenia.ga.core.filesystem.GAFileUtilities;

import java.io.File;

public class WebUserPasswordExpirationEmail extends AbstractWebUserEmail
{
    private static final File USERDATA_TEMPLATE;
    private static final File PRODDATA_TEMPLATE;

    private Site site = null;
    /**
     * Both site and expirationDate must be non-null before loadVariables runs, because it calls
     * getUrl() and getDate() on them without checks.
     */
    private PasswordExpirationMonitor.Expiration expirationDate = null;

    public WebUserPasswordExpirationEmail(WebUserVO user, Site site, PasswordExpirationMonitor.Expiration expirationDate)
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

        addVariable("webuser", this.webUser);
        addVariable("webuser.firstName", this.webUser.getFirstName());
        addVariable("webuser.lastName", this.webUser.getLastName());
        addVariable("webuser.email", this.webUser.getEmail());
        addVariable("webuser.name", this.webUser.getName());
        addVariable("site.url", this.site.getUrl());
        // The flat key and the bean both take getDate(), so a template can use either
        // expiration.date or the expiration object.
        addVariable("expiration.date", this.expirationDate.getDate());
        addVariable("expiration", expirationVariable);
        addVariable("site", this.site);
    }

    /**
     * A separate type from the same-named class in UserPasswordExpirationEmail; as an inner class,
     * each instance keeps a reference to this email.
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
        USERDATA_TEMPLATE = GAFileUtilities.resolveFile("userdata/emailtemplates/WebUserPasswordExpirationEmail.xml");
        PRODDATA_TEMPLATE = GAFileUtilities.resolveFile("proddata/emailtemplates/WebUserPasswordExpirationEmail.xml");
    }
}
