/*
 * Wraps a WebGroupVO so its fields can be read and written through element accessors, most of
 * which delegate straight to the wrapped group. Built from an existing group, it adds child codecs
 * for the group's users, home directory and forms, and resolves the login method ID to a name.
 * Built empty, it starts a new group, and the create methods attach new user, home-directory and
 * form codecs whose wrapped objects are set on the group. The login method name and domain name
 * are kept as strings on the codec itself.
 */
package com.evtenia.dpa.commandcenter.codec;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.ga.core.loginmethod.LoginMethodAPI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebGroupVOCodec extends AbstractXMLBean {
    private static Logger LOGGER = LoggerFactory.getLogger(WebGroupVOCodec.class);
    
    private static final String TAG_NAME = "webGroup";

    private WebGroupVO webGroup = null;
    private WebUserNameListCodec webUserNameListCodec = null;
    private VirtualFileVOCodec virtualFileCodec = null;
    /**
     * Resolved name of the group's login method; it stays null when no method is assigned, when
     * the lookup fails, or when nothing has set it.
     */
    private String loginMethodName = null;
    /**
     * Name of the group's domain, copied once in the wrapping constructor; its setter changes only
     * this string, not the group.
     */
    private String domain = null;
    private SecureFormNameListCodec secureFormNameListCodec = null;

    public WebGroupVOCodec() {
        webGroup = new WebGroupVO();
    }

    /**
     * Child codecs are added in this order: users, home directory, forms; users and home directory
     * are skipped when null.
     */
    public WebGroupVOCodec(WebGroupVO webGroup) {
        this.webGroup = webGroup;

        if (webGroup.getUsers() != null) {
            webUserNameListCodec = new WebUserNameListCodec(webGroup.getUsers());
            children.add(webUserNameListCodec);
        }

        if (webGroup.getHomeDirectory() != null) {
            virtualFileCodec = new VirtualFileVOCodec(webGroup.getHomeDirectory());
            children.add(virtualFileCodec);
        }

        // -1 means no specific login method is assigned
        if(webGroup.getLoginMethodID() != -1) {
            // A DAOException is logged and swallowed, leaving loginMethodName null so that
            // construction still completes.
            try {
                loginMethodName =
                        LoginMethodAPI.getDetails(webGroup.getLoginMethodID()).getName();
            } catch (DAOException e) {
                LOGGER.error(e.getMessage(), e);
            }
        }
        
        // Forms are wrapped without a null check, unlike users and home directory.
        this.secureFormNameListCodec = new SecureFormNameListCodec(this.webGroup.getForms());
        this.children.add(secureFormNameListCodec);
        
        // Copied once here, so a later domain change on the group is not reflected by
        // getDomainElement.
        this.domain = this.webGroup.getDomain().getName();

    }

    //accessors
    public String getNameElement() {
        return webGroup.getName();
    }

    public void setNameElement(String name) {
        webGroup.setName(name);
    }

    public String getDescriptionElement() {
        return webGroup.getDescription();
    }

    public void setDescriptionElement(String description) {
        webGroup.setDescription(description);
    }

    public int getServicePermissionsElement() {
        return webGroup.getServicePermissions();
    }

    public void setServicePermissionsElement(int servicePermissions) {
        webGroup.setServicePermissions(servicePermissions);
    }

    public boolean getChangePasswordPermissionElement() {
        return webGroup.getChangePasswordPermission();
    }

    public void setChangePasswordPermissionElement(boolean changePasswordPermission) {
        webGroup.setChangePasswordPermission(changePasswordPermission);
    }

    /**
     * Returned as text although the setter takes an int; a value of 3 comes out as "3".
     */
    public String getSecureMailPermissionsElement() {
        return String.valueOf(webGroup.getSecureMailPermissions());
    }

    public void setSecureMailPermissionsElement(int secureMailPermissions) {
        webGroup.setSecureMailPermissions(secureMailPermissions);
    }

    public boolean getInviteUserPermissionElement() {
        return webGroup.getInviteUserPermission();
    }

    public void setInviteUserPermissionElement(boolean inviteUserPermission) {
        webGroup.setInviteUserPermission(inviteUserPermission);
    }

    public boolean getViewActivityPermissionElement() {
        return webGroup.getViewActivityPermission();
    }

    public void setViewActivityPermissionElement(boolean viewActivityPermission) {
        webGroup.setViewActivityPermission(viewActivityPermission);
    }

    /**
     * Returns the name held on this codec, not a fresh lookup from the group's current login
     * method ID.
     */
    public String getLoginMethodNameElement() {
        return loginMethodName;
    }
    
    public void setLdapGroupDNElement(String ldapGroupDN) {
    	webGroup.setLdapGroupDN(ldapGroupDN);
    }
    
    public String getLdapGroupDNElement() {
        return webGroup.getLdapGroupDN();
    }

    /**
     * Only updates the codec's string; the wrapped group's login method ID is left unchanged.
     */
    public void setLoginMethodNameElement(String loginMethodName) {
        this.loginMethodName = loginMethodName;
    }

    public boolean getGoDrivePermissionElement() {
        return webGroup.getGoDrivePermission();
    }

    public void setGoDrivePermissionElement(boolean goDrivePermission) {
        webGroup.setGoDrivePermission(goDrivePermission);
    }

    /**
     * The access type is read and written as a code string rather than as a typed value.
     */
    public String getGoDriveAccessElement() {
        return webGroup.getGoDriveAccessTypeCode();
    }

    public void setGoDriveAccessElement(String goDriveAccess) {
        webGroup.setGoDriveAccessTypeCode(goDriveAccess);
    }

    /**
     * Reads the code of the group's quota option object, while the setter passes a code string to
     * setGoDriveDiskQuotaOptionCode.
     */
    public String getGoDriveDiskQuotaOptionElement() {
        return webGroup.getGoDriveDiskQuotaOption().getCode();
    }

    public void setGoDriveDiskQuotaOptionElement(String goDriveDiskQuotaOption) {
        webGroup.setGoDriveDiskQuotaOptionCode(goDriveDiskQuotaOption);
    }

    public int getGoDriveDiskSpaceElement() {
        return webGroup.getGoDriveDiskSpace();
    }

    /**
     * Disk space is a bare number; its unit is carried separately by the unit code accessors
     * below.
     */
    public void setGoDriveDiskSpaceElement(int goDriveDiskSpace) {
        webGroup.setGoDriveDiskSpace(goDriveDiskSpace);
    }

    public String getGoDriveDiskSpaceUnitElement() {
        return webGroup.getGoDriveDiskSpaceUnitCode();
    }

    public void setGoDriveDiskSpaceUnitElement(String goDriveDiskSpaceUnit) {
        webGroup.setGoDriveDiskSpaceUnitCode(goDriveDiskSpaceUnit);
    }

    public boolean getSecureFolderPermissionElement() {
        return webGroup.getSecureFolderPermission();
    }

    public void setSecureFolderPermissionElement(boolean secureFolderPermission) {
        webGroup.setSecureFolderPermission(secureFolderPermission);
    }

    public boolean getSecureFormPermissionElement() {
        return webGroup.getSecureFormPermission();
    }

    public void setSecureFormPermissionElement(boolean secureFormPermission) {
        webGroup.setSecureFormPermission(secureFormPermission);
    }
    
    public String getDomainElement()
    {
        return domain;
    }

    /**
     * Changes only the codec's domain name; the group's domain object is untouched.
     */
    public void setDomainElement(String domain)
    {
        this.domain = domain;
    }
    
    /**
     * Replaces any existing user list codec with an empty one and points the group at that codec's
     * list, so users added through it land in the group; the new codec is not added to children.
     */
    public WebUserNameListCodec createWebUsersElement() {
        webUserNameListCodec = new WebUserNameListCodec();
        webGroup.setUsers(webUserNameListCodec.getWrappedObject());
        return webUserNameListCodec;
    }

    /**
     * Same pattern for the home directory: the group gets the new codec's empty wrapped object.
     */
    public VirtualFileVOCodec createVirtualFileElement() {
        virtualFileCodec = new VirtualFileVOCodec();
        webGroup.setHomeDirectory(virtualFileCodec.getWrappedObject());
        return virtualFileCodec;
    }
    
    /**
     * Same pattern for forms: the group's form list is replaced by the new codec's list.
     */
    public SecureFormNameListCodec createSecureFormsElement() {
        secureFormNameListCodec = new SecureFormNameListCodec();
        webGroup.setForms(secureFormNameListCodec.getWrappedObject());
        return secureFormNameListCodec;
    }
	/**
	 * Returns GoDriveLinkPermission.
	 * @return
	 */
	public boolean getGoDriveLinkPermissionElement() {
		return webGroup.getGoDriveLinkPermission();
	}

	/**
	 * Sets the GoDriveLinkPermission
	 * @param goDriveLinkPermission
	 */
	public void setGoDriveLinkPermissionElement(boolean goDriveLinkPermission) {
		webGroup.setGoDriveLinkPermission(goDriveLinkPermission);
	}

    /**
     * @return the personalAddressBook
     */
    public boolean getPersonalAddressBookElement()
    {
        // The element named personalAddressBook maps to the group's allowPersonalAddressBook flag.
        return webGroup.isAllowPersonalAddressBook();
    }

    /**
     * @param personalAddressBook the personalAddressBook to set
     */
    public void setPersonalAddressBookElement(boolean personalAddressBook)
    {
        webGroup.setAllowPersonalAddressBook(personalAddressBook);
    }

    /**
     * @return the restrictSharingToAddressBookContacts
     */
    public boolean getRestrictSharingToAddressBookContactsElement()
    {
        // The element named restrictSharingToAddressBookContacts maps to the group's
        // restrictToSharedAddressBook flag.
        return webGroup.isRestrictToSharedAddressBook();
    }

    /**
     * @param restrictSharingToAddressBookContacts the restrictSharingToAddressBookContacts to set
     */
    public void setRestrictSharingToAddressBookContactsElement(boolean restrictSharingToAddressBookContacts)
    {
        webGroup.setRestrictToSharedAddressBook(restrictSharingToAddressBookContacts);
    }
    
    public WebGroupVO getWrappedObject() {
        return webGroup;
    }

    public String getTagName() {
        return TAG_NAME;
    }
}
