/*
 * Carries the same snapshot payload as RemoteSnapshotResponseV1 with one extra OfflineAccess
 * element holding an OfflineAccessV1. propOrder places it after DiskQuota and before Root, which
 * is where it is written. The class also extends AbstractResponse, so it fits
 * Response.responseData. It shares no code with V1, so a change to the common fields of one is not
 * carried over to the other.
 */
package com.evtenia.ga.core.godrive.device.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RemoteSnapshotResponseV2", propOrder = {
	    "deviceStatus",
	    "devicePassword",
	    "fullAccess",
	    "diskQuota",
	    "offlineAccess",
	    "root",
	    "roleDefinition",
	    "shareFileRequest",
	    "shareFolderRequest"
})

public class RemoteSnapshotResponseV2 extends AbstractResponse 
{
	@XmlElement(name = "DeviceStatus", required = true)
    protected String deviceStatus;
    @XmlElement(name = "DevicePassword", required = true)
    protected String devicePassword;
    // A missing FullAccess element leaves false, as the field is primitive.
    @XmlElement(name = "FullAccess")
    protected boolean fullAccess;
    @XmlElement(name = "DiskQuota", required = true)
    protected DiskQuotaV1 diskQuota;
    // required affects only a generated schema; a reply without OfflineAccess still unmarshals and
    // leaves this field null.
    @XmlElement(name = "OfflineAccess", required = true)
    protected OfflineAccessV1 offlineAccess;
    @XmlElement(name = "Root", required = true)
    protected FolderTypeV1 root;
    @XmlElement(name = "RoleDefinition")
    protected List<RoleTypeV1> roleDefinition;
    @XmlElement(name = "ShareFileRequest")
    protected List<ShareFileRequestTypeV1> shareFileRequest;
    @XmlElement(name = "ShareFolderRequest")
    protected List<ShareFolderRequestTypeV1> shareFolderRequest;

    public RemoteSnapshotResponseV2() 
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

    // There is no default object, so this returns null until the field is set or unmarshalled.
    public OfflineAccessV1 getOfflineAccess() 
    {
        return offlineAccess;
    }

    public void setOfflineAccess(OfflineAccessV1 value) 
    {
        this.offlineAccess = value;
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
        // The list is created on the first call, so the getter never returns null; with no setter,
        // callers fill the returned live list.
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
        // Same lazy pattern; a null or empty list produces no ShareFolderRequest elements on
        // output.
        if (shareFolderRequest == null) 
        {
            shareFolderRequest = new ArrayList<ShareFolderRequestTypeV1>();
        }
        return this.shareFolderRequest;
    }
}
