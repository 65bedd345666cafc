/*
 * A bean whose getters read the current DPASettings environment name and the SystemInfo name on
 * every call, with nothing cached.
 */
package com.evtenia.dpa.email.mailers;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.util.SystemInfo;

public class SystemEmailVariable
{
    public String getEnvironmentName()
    {
        String environmentName = DPASettings.getCurrentSettings().getEnvironmentName();
        // Any name that StringUtilities.isEmpty flags comes back as "", so callers always get a
        // string.
        if( StringUtilities.isEmpty(environmentName) )
        {
            return ("");
        }
        else
        {
            return (environmentName);
        }
    }

    public String getName()
    {
        return (SystemInfo.getName());
    }
}
