/*
 * Serves as the top-level RegisterDeviceRequestV1 document, carrying the system name, operating
 * system and sync folder as three string elements in that order.
 */
package com.evtenia.ga.core.godrive.device.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "systemName",
    "operatingSystem",
    "syncFolder"
})
@XmlRootElement(name = "RegisterDeviceRequestV1")
public class RegisterDeviceRequestV1 
{
	// required only shapes a generated schema; unmarshalling without schema validation leaves any
	// missing element null, so callers must null-check.
	@XmlElement(name = "SystemName", required = true)
    protected String systemName;
    @XmlElement(name = "OperatingSystem", required = true)
    protected String operatingSystem;
    @XmlElement(name = "SyncFolder", required = true)
    protected String syncFolder;

    public RegisterDeviceRequestV1() 
    {
    }

    public String getSystemName() 
    {
        return systemName;
    }

    public void setSystemName(String value) 
    {
        this.systemName = value;
    }

    public String getOperatingSystem() 
    {
        return operatingSystem;
    }

    public void setOperatingSystem(String value) 
    {
        this.operatingSystem = value;
    }

    public String getSyncFolder() 
    {
        return syncFolder;
    }

    public void setSyncFolder(String value) 
    {
    	// Assigns the field without this, with the same effect as the other setters.
    	syncFolder=value;
    }
}
