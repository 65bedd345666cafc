/*
 * Composes the address-verification mail from a raw email, token and URL; it extends AbstractEmail
 * directly, with no user object. loadVariables copies the three values into a RegistrationVariable
 * and registers them both as flat "registration.*" keys and as the "registration" bean. The
 * template is WebUserRegistrationVerifyEmail.xml, from userdata if present.
 */
package com.evtenia.dpa.email.mailers;

import com.evtenia.ga.core.filesystem.GAFileUtilities;

import java.io.File;

public class VerifyEmailAddressEmail extends AbstractEmail
{
    private static final File USERDATA_TEMPLATE;
    private static final File PRODDATA_TEMPLATE;

    private String email = null;
    private String token = null;
    private String url = null;

    public VerifyEmailAddressEmail(String email, String token, String url)
    {
        super();
        this.email = email;
        this.token = token;
        this.url = url;
    }

    @Override
    protected File getTemplateFile()
    {
        return USERDATA_TEMPLATE.exists() ? USERDATA_TEMPLATE : PRODDATA_TEMPLATE;
    }

    @Override
    protected void loadVariables()
    {
        RegistrationVariable registrationVariable = new RegistrationVariable();

        registrationVariable.setEmail(this.email);
        registrationVariable.setToken(this.token);
        registrationVariable.setUrl(this.url);

        // The flat keys take the fields directly, not the bean getters; the values match because
        // the bean was just filled from them.
        addVariable("registration.email", this.email);
        addVariable("registration.token", this.token);
        addVariable("registration.url", this.url);
        addVariable("registration", registrationVariable);
    }

    static
    {
        USERDATA_TEMPLATE = GAFileUtilities.resolveFile("userdata/emailtemplates/WebUserRegistrationVerifyEmail.xml");
        PRODDATA_TEMPLATE = GAFileUtilities.resolveFile("proddata/emailtemplates/WebUserRegistrationVerifyEmail.xml");
    }
}
