/*
 * Defines two LDAP logging levels, each with a display name, and maps a name back to its level
 * regardless of case.
 */
package com.evtenia.dpa.j2ee.forms.loginmethods;

public enum LDAPLogLevel
{
    SUMMARY("Summary"),
    DETAIL("Detail");

    private String name = null;

    LDAPLogLevel(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return this.name;
    }

    public static LDAPLogLevel parse(String value) throws IllegalArgumentException
    {
        LDAPLogLevel[] logLevels = LDAPLogLevel.values();
        for (LDAPLogLevel logLevel : logLevels)
        {
            // Case is ignored, so "detail" gives DETAIL; a null or unknown value matches no level
            // and reaches the exception below.
            if (logLevel.getName().equalsIgnoreCase(value))
            {
                return logLevel;
            }
        }
        throw new IllegalArgumentException("Invalid LDAP Log Level: " + value);
    }
}
