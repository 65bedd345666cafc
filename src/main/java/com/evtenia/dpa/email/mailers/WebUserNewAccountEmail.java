/*
 * Composes the new-account mail for a web user. loadVariables exposes the WebUserVO, its name and
 * email as flat keys, and the Site object. The template is NewWebUserAccount.xml, with the
 * userdata copy first.
 */
package com.evtenia.dpa.email.mailers;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.Site;
import com.evtenia.ga.core.filesystem.GAFileUtilities;

import java.io.File;

public class WebUserNewAccountEmail extends AbstractWebUserEmail
{
    private static final File USERDATA_TEMPLATE;
    private static final File PRODDATA_TEMPLATE;

    private Site site = null;

    public WebUserNewAccountEmail(WebUserVO webUser, Site site)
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
        addVariable("webuser.name", this.webUser.getName());
        addVariable("webuser.email", this.webUser.getEmail());
        // Unlike the approval and forgot-password mails, no flat "site.url" key is added, so here
        // templates get only the site object.
        addVariable("site", this.site);
    }

    static
    {
        USERDATA_TEMPLATE = GAFileUtilities.resolveFile("userdata/emailtemplates/NewWebUserAccount.xml");
        PRODDATA_TEMPLATE = GAFileUtilities.resolveFile("proddata/emailtemplates/NewWebUserAccount.xml");
    }
}
