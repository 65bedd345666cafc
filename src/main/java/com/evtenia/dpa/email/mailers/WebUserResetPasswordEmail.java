/*
 * Composes the password-reset mail for a web user. loadVariables exposes the WebUserVO, its email
 * and an HTML-escaped password. The template is ResetWebUserPassword.xml, with the userdata copy
 * first.
 */
package com.evtenia.dpa.email.mailers;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.core.filesystem.GAFileUtilities;

import java.io.File;

public class WebUserResetPasswordEmail extends AbstractWebUserEmail
{
    private static final File USERDATA_TEMPLATE;
    private static final File PRODDATA_TEMPLATE;

    public WebUserResetPasswordEmail(WebUserVO webUser)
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
        // Escaping applies only to this flat key; a template that reads the password through the
        // webuser object gets it as stored.
        addVariable("webuser.password", StringUtilities.escapeHTMLEntities(this.webUser.getPassword()));
        addVariable("webuser.email", this.webUser.getEmail());
    }

    static
    {
        USERDATA_TEMPLATE = GAFileUtilities.resolveFile("userdata/emailtemplates/ResetWebUserPassword.xml");
        PRODDATA_TEMPLATE = GAFileUtilities.resolveFile("proddata/emailtemplates/ResetWebUserPassword.xml");
    }
}
