/*
 * Serializable holder for one share record: where the shared file lives, who owns and shared it,
 * the receiving user, the permission and pending flags, and disk quota details. Every member is a
 * plain getter or setter with no validation, and setters keep the reference they are given.
 * Numeric ids default to -1 and object fields to null, so a freshly built instance shows which
 * values a query has not filled in.
 */
package com.evtenia.ga.data.db.sharedfile;

import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.ga.data.db.DiskQuotaOption;
import com.evtenia.ga.data.db.DiskQuotaUnit;

import java.io.Serializable;
import java.sql.Timestamp;

public class SharedFileVO implements Serializable
{
    /**
     * Fixed serial id; changing it makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -6600660992258696397L;

    /**
     * id, ownerID, sharedByID, permissions and virtualFolderId start at -1, while userId and
     * diskQuotaSize below start at 0.
     */
    private int id = -1;
	private String path;
    private int ownerID = -1;
	private VirtualFileVO.VirtualFileType type;
	private int sharedByID = -1;
    /**
     * Timestamp is mutable, and the setter stores the caller's object rather than a copy.
     */
    private Timestamp sharedOn = null;
    private String shareName = null;
    private int permissions = -1;
    private int virtualFolderId = -1;
    private boolean sharePending = false;
    private int userId = 0;
    private boolean subFolderAccess = false;
    /**
     * diskQuotaOption and diskQuotaUnit stay null until set, so readers must allow for a null
     * here.
     */
    private DiskQuotaOption diskQuotaOption = null;
    private int diskQuotaSize = 0;
    private DiskQuotaUnit diskQuotaUnit = null;

    public int getVirtualFolderId()
    {
        return virtualFolderId;
    }

    public void setVirtualFolderId(int virtualFolderId)
    {
        this.virtualFolderId = virtualFolderId;
    }

    public int getId()
    {
        return id;
    }

	public void setId(int id) 
	{
        this.id = id;
    }

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public VirtualFileVO.VirtualFileType getType()
	{
		return type;
	}

	public void setType(VirtualFileVO.VirtualFileType type)
	{
		this.type = type;
	}

	public int getOwnerID() 
	{
		return ownerID;
	}

	public void setOwnerID(int ownerID)
	{
		this.ownerID = ownerID;
	}

	public int getSharedByID() 
	{
		return sharedByID;
	}

	public void setSharedByID(int sharedByID)
	{
		this.sharedByID = sharedByID;
	}

	public Timestamp getSharedOn()
	{
		return sharedOn;
	}

	public void setSharedOn(Timestamp sharedOn)
	{
		this.sharedOn = sharedOn;
	}

	public String getShareName()
	{
		return shareName;
	}

	public void setShareName(String shareName)
	{
		this.shareName = shareName;
	}

	public int getPermissions()
	{
		return permissions;
	}

	public void setPermissions(int permissions)
	{
		this.permissions = permissions;
	}

    public boolean isSharePending()
    {
        return sharePending;
    }

    public void setSharePending(boolean sharePending)
    {
        this.sharePending = sharePending;
    }

    public int getUserId()
    {
        return userId;
    }

    public void setUserId(int userId)
    {
        this.userId = userId;
    }

    public boolean isSubFolderAccess()
    {
        return subFolderAccess;
    }

    public void setSubFolderAccess(boolean subFolderAccess)
    {
        this.subFolderAccess = subFolderAccess;
    }

    public DiskQuotaOption getDiskQuotaOption()
    {
        return diskQuotaOption;
    }

    public void setDiskQuotaOption(DiskQuotaOption diskQuotaOption)
    {
        this.diskQuotaOption = diskQuotaOption;
    }

    public int getDiskQuotaSize()
    {
        return diskQuotaSize;
    }

    public void setDiskQuotaSize(int diskQuotaSize)
    {
        this.diskQuotaSize = diskQuotaSize;
    }

    public DiskQuotaUnit getDiskQuotaUnit()
    {
        return diskQuotaUnit;
    }

    public void setDiskQuotaUnit(DiskQuotaUnit diskQuotaUnit)
    {
        this.diskQuotaUnit = diskQuotaUnit;
    }
}
