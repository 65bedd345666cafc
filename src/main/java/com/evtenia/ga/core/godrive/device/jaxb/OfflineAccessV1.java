/*
 * Carries offline-use settings as six elements: an enabled flag, whether offline time is limited
 * plus that limit in minutes, and whether a password is required plus whether and how often it
 * must be re-entered. Field access means JAXB reads and writes the fields directly, and propOrder
 * fixes the order in which the elements are written.
 */
package com.evtenia.ga.core.godrive.device.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OfflineAccessV1", propOrder = {
    "enabled",
    "offlineLimited",
    "offlineTimeLimitInMinutes",
    "passwordRequired",
    "reverifyPassword",
    "reverifyPasswordIntervalInMinutes"
})

public class OfflineAccessV1 
{
	// Every field is a primitive, so an element missing from the input leaves false or 0 rather
	// than null, and a reader cannot tell an absent element from an explicit false or 0.
	@XmlElement(name = "Enabled")
    protected boolean enabled;
    @XmlElement(name = "OfflineLimited")
    protected boolean offlineLimited;
    @XmlElement(name = "OfflineTimeLimitInMinutes")
    protected long offlineTimeLimitInMinutes;
    @XmlElement(name = "PasswordRequired")
    protected boolean passwordRequired;
    @XmlElement(name = "ReverifyPassword")
    protected boolean reverifyPassword;
    @XmlElement(name = "ReverifyPasswordIntervalInMinutes")
    protected long reverifyPasswordIntervalInMinutes;

    public OfflineAccessV1() 
    {
    }

    public boolean isEnabled() 
    {
        return enabled;
    }

    public void setEnabled(boolean value) 
    {
        this.enabled = value;
    }

    public boolean isOfflineLimited() 
    {
        return offlineLimited;
    }

    public void setOfflineLimited(boolean value) 
    {
        this.offlineLimited = value;
    }

    public long getOfflineTimeLimitInMinutes() 
    {
        return offlineTimeLimitInMinutes;
    }

    // There is no range check: a zero or negative limit is stored and written exactly as given.
    public void setOfflineTimeLimitInMinutes(long value) 
    {
        this.offlineTimeLimitInMinutes = value;
    }

    public boolean isPasswordRequired() 
    {
        return passwordRequired;
    }

    public void setPasswordRequired(boolean value) 
    {
        this.passwordRequired = value;
    }

    public boolean isReverifyPassword() 
    {
        return reverifyPassword;
    }

    public void setReverifyPassword(boolean value) 
    {
        this.reverifyPassword = value;
    }

    public long getReverifyPasswordIntervalInMinutes() 
    {
        return reverifyPasswordIntervalInMinutes;
    }

    // Like the time limit, the interval is stored unchecked.
    public void setReverifyPasswordIntervalInMinutes(long value) 
    {
        this.reverifyPasswordIntervalInMinutes = value;
    }

}
