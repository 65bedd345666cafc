/*
 * Composes the approval notice for a web user from the WebUserVO held by AbstractWebUserEmail and
 * the Site passed in. loadVariables registers the user and site objects plus flat copies of their
 * fields. The template is WebUserApproved.xml, with the userdata copy first.
 */
package com.evtenia.dpa.email.mailers;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.Site;
import com.evtenia.ga.core.filesystem.GAFileUtilities;

import java.io.File;

public class WebUserApprovedEmail extends AbstractWebUserEmail
{
    private static final File USERDATA_TEMPLATE;
    private static final File PRODDATA_TEMPLATE;

    private Site site = null;

    public WebUserApprovedEmail(WebUserVO webUser, Site site)
    {
        super(webUser);
        this.site = site;
    }

    @Override
    protected File getTemplateFile()
    {
        return (USERDATA_TEMPLATE.exists() ? USERDATA_TEMPLATE : PRODDATA_TEMPLATE);
    }

    @Override
    protected void loadVariables()
    {
        // The whole object and its dotted fields are both registered, so a template can use either
        // form.
        addVariable("webuser", this.webUser);
        addVariable("webuser.firstName", this.webUser.getFirstName());
        addVariable("webuser.lastName", this.webUser.getLastName());
        addVariable("webuser.email", this.webUser.getEmail());
        addVariable("webuser.name", this.webUser.getName());
        addVariable("site", this.site);
        // site must be non-null, since getUrl() is called on it while the variables load.
        addVariable("site.url", this.site.getUrl());
    }

    static
    {
        USERDATA_TEMPLATE = GAFileUtilities.resolveFile("userdata/emailtemplates/WebUserApproved.xml");
        PRODDATA_TEMPLATE = GAFileUtilities.resolveFile("proddata/emailtemplates/WebUserApproved.xml");
    }
}
