/*
 * Adapts a UserVO to and from XML-bean form. Each user field is exposed as a get/set pair of
 * ...Element methods carrying strings, ints or booleans, and role, group and domain lists are
 * nested as their own list codecs. The wrapping constructor builds list codecs only for the lists
 * the user already has and registers them in the inherited children list. The create...Element
 * methods instead make an empty list codec, point the user at that codec's list and return it for
 * filling. Every setter writes straight into the wrapped UserVO, so getWrappedObject reflects all
 * changes made through the codec.
 */
package com.evtenia.dpa.commandcenter.codec;

import com.evtenia.commons.crypto.PasswordHashAlgorithm;
import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.ga.core.auth.AdminUserAuthType;
import com.evtenia.ga.data.db.user.UserVO;

import java.sql.Timestamp;

public class AdminUserVOCodec  extends AbstractXMLBean
{
	private static final String TAG_NAME="user";
	/**
	 * The single UserVO that every accessor reads and writes; no method replaces it after
	 * construction.
	 */
	private UserVO 									user=null;
	/**
	 * Nested list codecs; each stays null until the wrapping constructor finds a non-null list or
	 * the matching create method runs, so the get...Codecs methods can return null.
	 */
	private AdminRoleNameListCodec 					adminRoleNameListCodec=null;
	private AdminGroupNameListCodec 				adminGroupNameListCodec=null;	
	private DomainNameListCodec						domainNameListCodec=null;
	
	/**
	 * Starts from an empty UserVO with no list codecs and no children, ready to be filled through
	 * the setters and create methods.
	 */
	public AdminUserVOCodec()
	{
		user=new UserVO();
	}

	/**
	 * Each of roles, groups and domains gets a codec and a child entry only when its list is
	 * non-null, so a user with null groups yields no groups child at all.
	 */
	public AdminUserVOCodec(UserVO user)
	{
		this.user=user;
		if(user.getRoles()!=null)
		{
			this.adminRoleNameListCodec=new AdminRoleNameListCodec(user.getRoles());
			children.add(adminRoleNameListCodec);
		}

		if(user.getGroups()!=null)
		{
			this.adminGroupNameListCodec=new AdminGroupNameListCodec(user.getGroups());
			children.add(adminGroupNameListCodec);	
		}

		if(user.getDomains()!=null)
		{
			this.domainNameListCodec=new DomainNameListCodec(user.getDomains());
			children.add(domainNameListCodec);
		}
	}
	
	public String getNameElement()
	{
		return user.getName();
	}

	public void setNameElement(String name)
	{
		user.setName(name);
	}
	
	public String getDescriptionElement()
	{
		return user.getDescription();
	}

	public void setDescriptionElement(String description)
	{
		user.setDescription(description);
	}

	public String getCreatedByElement()
	{
		return user.getCreatedBy();
	}
	
	public void setCreatedByElement(String createdBy)
	{
		user.setCreatedBy(createdBy);
	}

	/**
	 * Gives the creation time as milliseconds since the epoch in decimal, or null when unset; a
	 * Timestamp at 1500 ms gives "1500", and setCreatedOnElement(1500) restores it.
	 */
	public String getCreatedOnElement()
	{
		if(user.getCreatedOn()==null)
			return null;
		return String.valueOf(user.getCreatedOn().getTime());
	}
	
	public void setCreatedOnElement(long time)
	{
		user.setCreatedOn(new Timestamp(time));
	}
	
	public String getEmailElement()
	{
		return user.getEmail();
	}
	
	public void setEmailElement(String email)
	{
		user.setEmail(email);
	}
	
	public String getEnabledElement()
	{
		return String.valueOf(user.isEnabled());
	}
	
	public void setEnabledElement(boolean b)
	{
		user.setEnabled(b);
	}

	/**
	 * Same millisecond form as the creation time, and null when no last login date is set.
	 */
	public String getLastLoginDateElement()
	{
		if(user.getLastLoginDate()==null)
			return null;
		return String.valueOf(user.getLastLoginDate().getTime());
	}

	public void setLastLoginDateElement(long d)
	{
			user.setLastLoginDate(new Timestamp(d));
	}

	public int getLoginMethodElement()
	{
		return user.getLoginMethod();
	}
	
	public void setLoginMethodElement(int v)
	{
		user.setLoginMethod(v);
	}
	
	public String getLoginMethodNameElement()
	{
			return user.getLoginMethodName();
	}
	
	public void setLoginMethodNameElement(String v)
	{
		user.setLoginMethodName(v);
	}
	
	public String getModifiedByElement()
	{
		return user.getModifiedBy();
	}
	
	public void setModifiedByElement(String modifiedBy)
	{
			user.setModifiedBy(modifiedBy);
	}

	public String getModifiedOnElement()
	{
		if(user.getModifiedOn()==null)
			return null;
		return String.valueOf(user.getModifiedOn().getTime());
	}
	
	public void setModifiedOnElement(long d)
	{
		user.setModifiedOn(new Timestamp(d));
	}
	
	public String getPasswordElement()
	{
		return user.getPassword();
	}
	
	public void setPasswordElement(String p)
	{
		user.setPassword(p);
	}
	
	public String getHomeDirectoryElement()
	{
		return user.getHomeDirectory();
	}
	
	public void setHomeDirectoryElement(String dir)
	{
			user.setHomeDirectory(dir);
	}
	
	public String getRestrictToHomeDirectoryElement()
	{
			return Boolean.toString(user.isRestrictedToHomeDir());
	}
	
	/**
	 * Boolean.parseBoolean makes any text other than a case-insensitive "true", including null,
	 * clear the restriction.
	 */
	public void setRestrictToHomeDirectoryElement(String v)
	{
		user.setRestrictedToHomeDir(Boolean.parseBoolean(v));
	}
	
	public String getFilePermissionsElement()
	{
			return Integer.toString(user.getFilePermissions());
	}
	
	/**
	 * Integer.parseInt accepts only a decimal integer string; null or text such as "rw" throws
	 * NumberFormatException before the user is touched.
	 */
	public void setFilePermissionsElement(String permissionsCode)
	{
			user.setFilePermissions(Integer.parseInt(permissionsCode));
	}
	
	/**
	 * Replaces any current role codec with an empty one and hands its list to the user, so roles
	 * later added through the codec land in the user; unlike the wrapping constructor, it does not
	 * add the codec to children.
	 */
	public AdminRoleNameListCodec createRolesElement()
	{
		this.adminRoleNameListCodec=new AdminRoleNameListCodec();
		user.setRoles(adminRoleNameListCodec.getWrappedObject());
		return this.adminRoleNameListCodec;
	}
	
	public AdminRoleNameListCodec getRoleCodecs()
	{
		return adminRoleNameListCodec;
	}

	/**
	 * Only swaps the role codec field; the user's roles and the children list are untouched.
	 */
	public void setDomains(AdminRoleNameListCodec adminRoleNameListCodec)
	{
		this.adminRoleNameListCodec=adminRoleNameListCodec;
	}

	/**
	 * Same pattern as createRolesElement, for the group list.
	 */
	public AdminGroupNameListCodec createGroupsElement()
	{
		this.adminGroupNameListCodec=new AdminGroupNameListCodec();
		user.setGroups(adminGroupNameListCodec.getWrappedObject());
		return this.adminGroupNameListCodec;
	}
	
	public AdminGroupNameListCodec getAdminGroupCodecs()
	{
		return adminGroupNameListCodec;
	}

	/**
	 * Changes only the field, not the user's groups or the children.
	 */
	public void setGroups(AdminGroupNameListCodec adminGroupNameListCodec)
	{
		this.adminGroupNameListCodec=adminGroupNameListCodec;
	}

	/**
	 * Same pattern as createRolesElement, for the domain list.
	 */
	public DomainNameListCodec createDomainsElement()
	{
		this.domainNameListCodec=new DomainNameListCodec();
		user.setDomains(domainNameListCodec.getWrappedObject());
		return this.domainNameListCodec;
	}

	public DomainNameListCodec getDomainsCodecs()
	{
		return domainNameListCodec;
	}

	/**
	 * Like setGroups, changes only the field, not the user's domains or the children.
	 */
	public void setDomains(DomainNameListCodec domainNameListCodec)
	{
		this.domainNameListCodec=domainNameListCodec;
	}

	public UserVO getWrappedObject()
	{
		return user;
	}
	
	@Override
	public String getTagName()
	{
		return TAG_NAME;
	}

	public String getTwoFactorAuthTypeElement()
	{
		return user.getTwoFactorAuthType();
	}
	
	public void setTwoFactorAuthTypeElement(String t)
	{
		user.setTwoFactorAuthType(t);
	}

	/**
	 * A null hash algorithm is reported as the NOT_SPECIFIED code, so this element always carries
	 * a number; the setter maps a code back through PasswordHashAlgorithm.parse.
	 */
	public int getPasswordHashAlgorithmElement()
	{
		if(user.getPasswordHashAlgorithm()!=null)
			return user.getPasswordHashAlgorithm().getCode();
		return PasswordHashAlgorithm.NOT_SPECIFIED.getCode();
	}
	
	public void setPasswordHashAlgorithmElement(int code)
	{
		user.setPasswordHashAlgorithm(PasswordHashAlgorithm.parse(code));
	}

	public String getPasswordIsEncryptedElement()
	{
		return String.valueOf(user.isPasswordIsEncrypted());
	}
	
	public void setPasswordIsEncryptedElement(boolean b)
	{
		user.setPasswordIsEncrypted(b);
	}

	public String getPhoneElement()
	{
		return user.getPhone();
	}

	public void setPhoneElement(String s)
	{
		user.setPhone(s);
	}
	
	public String getSmsCountryNameElement()
	{
		return user.getSmsCountryName();
	}
	
	public void setSmsCountryNameElement(String s)
	{
		user.setSmsCountryName(s);
	}
	
	public String getMobilePhoneElement()
	{
		return user.getMobilePhone();
	}
	
	public void setMobilePhoneElement(String mobilePhone)
	{
		user.setMobilePhone(mobilePhone);
	}
	
	/**
	 * Expects the user's auth type to be set, since getCode is called on it without a null check;
	 * the setter converts the code through AdminUserAuthType.parse.
	 */
	public String getAuthenticationTypeElement()
	{
		return user.getAuthType().getCode();
	}
	
	public void setAuthenticationTypeElement(String code)
	{
		user.setAuthType(AdminUserAuthType.parse(code));
	}

	public String getFingerprintElement()
	{
		return user.getFingerprint();
	}
	
	public void setFingerprintElement(String fingerprint)
	{
		user.setFingerprint(fingerprint);
	}
	
	public String getAuthenticationAliasElement()
	{
		return user.getAuthenticationAlias();
	}
	
	public void setAuthenticationAliasElement(String authenticationAlias)
	{
		user.setAuthenticationAlias(authenticationAlias);;
	}
}
