/*
 * Holds a snapshot payload that can be returned inside Response.responseData: the device status
 * and password, an access flag, the disk quota, the root folder tree, and three repeatable lists
 * of role definitions and share requests. Single-valued fields have plain getters and setters.
 * Each list field has only a getter, which creates an empty ArrayList on first use and returns the
 * live list, so callers add entries through it.
 */
package com.evtenia.ga.core.godrive.device.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RemoteSnapshotResponseV1", propOrder = {
	    "deviceStatus",
	    "devicePassword",
	    "fullAccess",
	    "diskQuota",
	    "root",
	    "roleDefinition",
	    "shareFileRequest",
	    "shareFolderRequest"
})

public class RemoteSnapshotResponseV1 extends AbstractResponse 
{
	@XmlElement(name = "DeviceStatus", required = true)
    protected String deviceStatus;
    @XmlElement(name = "DevicePassword", required = true)
    protected String devicePassword;
    // fullAccess is primitive, so a missing FullAccess element reads as false.
    @XmlElement(name = "FullAccess")
    protected boolean fullAccess;
    @XmlElement(name = "DiskQuota", required = true)
    protected DiskQuotaV1 diskQuota;
    @XmlElement(name = "Root", required = true)
    protected FolderTypeV1 root;
    // Each list maps to repeated elements with no wrapper, one element per entry; a null or empty
    // list writes nothing.
    @XmlElement(name = "RoleDefinition")
    protected List<RoleTypeV1> roleDefinition;
    @XmlElement(name = "ShareFileRequest")
    protected List<ShareFileRequestTypeV1> shareFileRequest;
    @XmlElement(name = "ShareFolderRequest")
    protected List<ShareFolderRequestTypeV1> shareFolderRequest;

    public RemoteSnapshotResponseV1() 
    {
    }

    public String getDeviceStatus() 
    {
        return deviceStatus;
    }

    public void setDeviceStatus(String value) 
    {
        this.deviceStatus = value;
    }

    public String getDevicePassword() 
    {
        return devicePassword;
    }

    public void setDevicePassword(String value) 
    {
        this.devicePassword = value;
    }

    public boolean isFullAccess() 
    {
        return fullAccess;
    }

    public void setFullAccess(boolean value) 
    {
        this.fullAccess = value;
    }

    public DiskQuotaV1 getDiskQuota() 
    {
        return diskQuota;
    }

    public void setDiskQuota(DiskQuotaV1 value) 
    {
        this.diskQuota = value;
    }

    public FolderTypeV1 getRoot() 
    {
        return root;
    }

    public void setRoot(FolderTypeV1 value) 
    {
        this.root = value;
    }
    
    public List<RoleTypeV1> getRoleDefinition()
    {
    	// Lazy creation means this getter never returns null, and because the same list comes back
    	// each time, what is added through it is what gets marshalled: two RoleTypeV1 objects
    	// added give two RoleDefinition elements.
    	if (roleDefinition == null) 
    	{
    		roleDefinition = new ArrayList<RoleTypeV1>();
        }
    	
        return this.roleDefinition;
    }

    public List<ShareFileRequestTypeV1> getShareFileRequest() 
    {
        if (shareFileRequest == null) 
        {
            shareFileRequest = new ArrayList<ShareFileRequestTypeV1>();
        }
        
        return this.shareFileRequest;
    }

    public List<ShareFolderRequestTypeV1> getShareFolderRequest() 
    {
        if (shareFolderRequest == null) 
        {
            shareFolderRequest = new ArrayList<ShareFolderRequestTypeV1>();
        }
        return this.shareFolderRequest;
    }
}
