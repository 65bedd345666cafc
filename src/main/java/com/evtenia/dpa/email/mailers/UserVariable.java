/*
 * Holds one string of web user manager emails so the registration mailers can expose it to
 * templates as "users".
 */
package com.evtenia.dpa.email.mailers;

public class UserVariable
{
    private String webUserManagerEmails = null;

    public String getWebUserManagerEmails()
    {
        return webUserManagerEmails;
    }

    public void setWebUserManagerEmails(String webUserManagerEmails)
    {
        this.webUserManagerEmails = webUserManagerEmails;
    }
}
