/*
 * Response that adds one SessionTimeout element to the AbstractResponse base; JAXB binds the field
 * itself, not the getter and setter.
 */
package com.evtenia.ga.core.godrive.device.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SettingsResponseV1", propOrder = {
    "sessionTimeout"
})
public class SettingsResponseV1 extends AbstractResponse
{
    // As a primitive int, an absent element leaves this at 0, not null.
    @XmlElement(name = "SessionTimeout")
    protected int sessionTimeout;

     public int getSessionTimeout() {
        return sessionTimeout;
    }

    public void setSessionTimeout(int value) {
        this.sessionTimeout = value;
    }
}
