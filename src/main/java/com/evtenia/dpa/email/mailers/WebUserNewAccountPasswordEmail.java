/*
 * Composes the mail that sends a new web user their password. loadVariables exposes the WebUserVO,
 * its email and an HTML-escaped copy of its password. The template is NewWebUserPassword.xml, with
 * the userdata copy first.
 */
package com.evtenia.dpa.email.mailers;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.core.filesystem.GAFileUtilities;

import java.io.File;

public class WebUserNewAccountPasswordEmail extends AbstractWebUserEmail
{
    private static final File USERDATA_TEMPLATE;
    private static final File PRODDATA_TEMPLATE;

    public WebUserNewAccountPasswordEmail(WebUserVO webUser)
    {
        super(webUser);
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
        // The escaped form exists only under "webuser.password"; the "webuser" object above is
        // registered as it is.
        addVariable("webuser.password", StringUtilities.escapeHTMLEntities(this.webUser.getPassword()));
        addVariable("webuser.email", this.webUser.getEmail());
    }

    static
    {
        USERDATA_TEMPLATE = GAFileUtilities.resolveFile("userdata/emailtemplates/NewWebUserPassword.xml");
        PRODDATA_TEMPLATE = GAFileUtilities.resolveFile("proddata/emailtemplates/NewWebUserPassword.xml");
    }
}
