package com.evtenia.dpa.dao;

import com.evtenia.ga.data.db.DiskQuotaOption;
import com.evtenia.ga.data.db.DiskQuotaUnit;
import com.evtenia.ga.data.db.addressbook.AddressBookVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * A web user group: its members, the permissions and settings the members take from it, its home
 * directory, and the address books, templates and secure forms assigned to it.
 */
public class WebGroupVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int id = 0;
	private String name = null;
	private String description = null;
	private DomainVO domain = null;
	/**
	 * Starts at -1 rather than 0 like the other ids.
	 */
	private int loginMethodID = -1;
	private String ldapGroupDN = null;
	private boolean systemGroup = false;
	private int servicePermissions = 0;
	private int secureMailPermissions = 0;
	private boolean changePasswordPermission = false;
	private boolean inviteUserPermission = false;
	private boolean viewActivityPermission = false;
	private boolean secureFolderPermission = false;
	private boolean secureFormPermission = false;
	private boolean goDrivePermission = false;
	/**
	 * Defaults to full access. The code accessors below convert it to and from its code form.
	 */
	private GoDriveAccessType goDriveAccessType = GoDriveAccessType.FULLACCESS;
	private boolean goDriveLinkPermission = false;
	/**
	 * A new group starts with no quota option chosen, but with 5 and GB preset as the size and
	 * unit.
	 */
	private DiskQuotaOption goDriveDiskQuotaOption = DiskQuotaOption.NOT_SPECIFIED;
	private int goDriveDiskSpace = 5;
	private DiskQuotaUnit goDriveDiskSpaceUnit = DiskQuotaUnit.GB;
	/**
	 * New groups may keep personal address books and are not limited to shared ones.
	 */
	private boolean allowPersonalAddressBook = true;
	private boolean restrictToSharedAddressBook = false;
	private VirtualFileVO homeDirectory = null;
	/**
	 * users, templates and addressBooks start null, but forms starts as an empty list. On a new
	 * group only getForms can be iterated without a null check.
	 */
	private List<WebUserVO> users = null;
	private List<WebUserTemplateVO> templates = null;
	private List<SecureFormVO> forms = new ArrayList<SecureFormVO>(0);
	private List<AddressBookVO> addressBooks = null;
	private String createdBy = null;
	private Timestamp createdOn = null;
	private String modifiedBy = null;
	private Timestamp modifiedOn = null;

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public DomainVO getDomain()
	{
		return domain;
	}

	public void setDomain(DomainVO domain)
	{
		this.domain = domain;
	}

	public int getLoginMethodID()
	{
		return loginMethodID;
	}

	public void setLoginMethodID(int loginMethodID)
	{
		this.loginMethodID = loginMethodID;
	}

	public String getLdapGroupDN()
	{
		return ldapGroupDN;
	}

	public void setLdapGroupDN(String ldapGroupDN)
	{
		this.ldapGroupDN = ldapGroupDN;
	}

	public boolean isSystemGroup()
	{
		return systemGroup;
	}

	public void setSystemGroup(boolean systemGroup)
	{
		this.systemGroup = systemGroup;
	}

	public int getServicePermissions()
	{
		return servicePermissions;
	}

	public void setServicePermissions(int servicePermissions)
	{
		this.servicePermissions = servicePermissions;
	}

	public int getSecureMailPermissions()
	{
		return secureMailPermissions;
	}

	public void setSecureMailPermissions(int secureMailPermissions)
	{
		this.secureMailPermissions = secureMailPermissions;
	}

	public boolean getChangePasswordPermission()
	{
		return changePasswordPermission;
	}

	public void setChangePasswordPermission(boolean changePasswordPermission)
	{
		this.changePasswordPermission = changePasswordPermission;
	}

	public boolean getInviteUserPermission()
	{
		return inviteUserPermission;
	}

	public void setInviteUserPermission(boolean inviteUserPermission)
	{
		this.inviteUserPermission = inviteUserPermission;
	}

	public boolean getViewActivityPermission()
	{
		return viewActivityPermission;
	}

	public void setViewActivityPermission(boolean viewActivityPermission)
	{
		this.viewActivityPermission = viewActivityPermission;
	}

	public boolean getSecureFolderPermission()
	{
		return secureFolderPermission;
	}

	public void setSecureFolderPermission(boolean secureFolderPermission)
	{
		this.secureFolderPermission = secureFolderPermission;
	}

	public boolean getSecureFormPermission()
	{
		return secureFormPermission;
	}

	public void setSecureFormPermission(boolean secureFormPermission)
	{
		this.secureFormPermission = secureFormPermission;
	}

	public boolean getGoDrivePermission()
	{
		return goDrivePermission;
	}

	public void setGoDrivePermission(boolean goDrivePermission)
	{
		this.goDrivePermission = goDrivePermission;
	}

	public GoDriveAccessType getGoDriveAccessType()
	{
		return goDriveAccessType;
	}

	public void setGoDriveAccessType(GoDriveAccessType goDriveAccessType)
	{
		this.goDriveAccessType = goDriveAccessType;
	}

	public boolean getGoDriveLinkPermission()
	{
		return goDriveLinkPermission;
	}

	public void setGoDriveLinkPermission(boolean goDriveLinkPermission)
	{
		this.goDriveLinkPermission = goDriveLinkPermission;
	}

	public DiskQuotaOption getGoDriveDiskQuotaOption()
	{
		return goDriveDiskQuotaOption;
	}

	public void setGoDriveDiskQuotaOption(DiskQuotaOption goDriveDiskQuotaOption)
	{
		this.goDriveDiskQuotaOption = goDriveDiskQuotaOption;
	}

	public int getGoDriveDiskSpace()
	{
		return goDriveDiskSpace;
	}

	public void setGoDriveDiskSpace(int goDriveDiskSpace)
	{
		this.goDriveDiskSpace = goDriveDiskSpace;
	}

	public DiskQuotaUnit getGoDriveDiskSpaceUnit()
	{
		return goDriveDiskSpaceUnit;
	}

	public void setGoDriveDiskSpaceUnit(DiskQuotaUnit goDriveDiskSpaceUnit)
	{
		this.goDriveDiskSpaceUnit = goDriveDiskSpaceUnit;
	}

	public boolean isAllowPersonalAddressBook()
	{
		return allowPersonalAddressBook;
	}

	public void setAllowPersonalAddressBook(boolean allowPersonalAddressBook)
	{
		this.allowPersonalAddressBook = allowPersonalAddressBook;
	}

	public boolean isRestrictToSharedAddressBook()
	{
		return restrictToSharedAddressBook;
	}

	public void setRestrictToSharedAddressBook(boolean restrictToSharedAddressBook)
	{
		this.restrictToSharedAddressBook = restrictToSharedAddressBook;
	}

	public VirtualFileVO getHomeDirectory()
	{
		return homeDirectory;
	}

	public void setHomeDirectory(VirtualFileVO homeDirectory)
	{
		this.homeDirectory = homeDirectory;
	}

	public List<WebUserVO> getUsers()
	{
		return users;
	}

	public void setUsers(List<WebUserVO> users)
	{
		this.users = users;
	}

	public List<WebUserTemplateVO> getTemplates()
	{
		return templates;
	}

	public void setTemplates(List<WebUserTemplateVO> templates)
	{
		this.templates = templates;
	}

	/**
	 * Returns the list itself, so a caller that adds to it changes the group.
	 */
	public List<SecureFormVO> getForms()
	{
		return forms;
	}

	/**
	 * Null is accepted, after which getForms returns null too.
	 */
	public void setForms(List<SecureFormVO> forms)
	{
		this.forms = forms;
	}

	public List<AddressBookVO> getAddressBooks()
	{
		return addressBooks;
	}

	public void setAddressBooks(List<AddressBookVO> addressBooks)
	{
		this.addressBooks = addressBooks;
	}

	public String getCreatedBy()
	{
		return createdBy;
	}

	public void setCreatedBy(String createdBy)
	{
		this.createdBy = createdBy;
	}

	public Timestamp getCreatedOn()
	{
		return createdOn;
	}

	public void setCreatedOn(Timestamp createdOn)
	{
		this.createdOn = createdOn;
	}

	public String getModifiedBy()
	{
		return modifiedBy;
	}

	public void setModifiedBy(String modifiedBy)
	{
		this.modifiedBy = modifiedBy;
	}

	public Timestamp getModifiedOn()
	{
		return modifiedOn;
	}

	public void setModifiedOn(Timestamp modifiedOn)
	{
		this.modifiedOn = modifiedOn;
	}

	/**
	 * The access type's code, as stored.
	 */
	public String getGoDriveAccessTypeCode()
	{
		// Throws NullPointerException if the access type was set to null; the same holds for the
		// other two code getters.
		return goDriveAccessType.getCode();
	}

	public void setGoDriveAccessTypeCode(String code)
	{
		// The code setters replace the value with whatever the enum's parse returns. How an
		// unknown code is handled is up to each enum.
		this.goDriveAccessType = GoDriveAccessType.parse(code);
	}

	public String getGoDriveDiskQuotaOptionCode()
	{
		return goDriveDiskQuotaOption.getCode();
	}

	public void setGoDriveDiskQuotaOptionCode(String code)
	{
		this.goDriveDiskQuotaOption = DiskQuotaOption.parse(code);
	}

	public String getGoDriveDiskSpaceUnitCode()
	{
		return goDriveDiskSpaceUnit.getCode();
	}

	public void setGoDriveDiskSpaceUnitCode(String code)
	{
		this.goDriveDiskSpaceUnit = DiskQuotaUnit.parse(code);
	}
}
