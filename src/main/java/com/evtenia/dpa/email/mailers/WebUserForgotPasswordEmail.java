/*
 * Composes the forgot-password mail for a web user. loadVariables exposes the WebUserVO and Site
 * objects along with flat "webuser.email" and "site.url" values. The template is
 * ForgotPassword.xml from userdata if it exists, otherwise from proddata.
 */
package com.evtenia.dpa.email.mailers;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.Site;
import com.evtenia.ga.core.filesystem.GAFileUtilities;

import java.io.File;

public class WebUserForgotPasswordEmail extends AbstractWebUserEmail
{
    private static final File USERDATA_TEMPLATE;
    private static final File PRODDATA_TEMPLATE;

    private Site site = null;

    public WebUserForgotPasswordEmail(WebUserVO webUser, Site site)
    {
        super(webUser);
        this.site = site;
    }

    @Override
    protected File getTemplateFile()
    {
        return USERDATA_TEMPLATE.exists() ? USERDATA_TEMPLATE : PRODDATA_TEMPLATE;
    }

    @Override
    protected void loadVariables()
    {
        addVariable("webuser", this.webUser);
        addVariable("webuser.email", this.webUser.getEmail());

        addVariable("site", this.site);
        // Throws a NullPointerException if the constructor was given a null site.
        addVariable("site.url", this.site.getUrl());
    }

    static
    {
        USERDATA_TEMPLATE = GAFileUtilities.resolveFile("userdata/emailtemplates/ForgotPassword.xml");
        PRODDATA_TEMPLATE = GAFileUtilities.resolveFile("proddata/emailtemplates/ForgotPassword.xml");
    }
}
