/*
 * Wraps a TemplateVO and exposes its fields for XML reading and writing. These include name,
 * description, audit fields, login method, home directory settings, file permissions,
 * authentication types, and nested role, group and domain name lists. Building from an existing
 * template adds a sub-codec and a child for each non-null list, in the order roles, groups,
 * domains. The create...Element methods install a fresh list on the template and return its codec
 * for filling. Timestamps travel as epoch milliseconds. The login method travels both as a numeric
 * id and as a name resolved through LoginMethodAPI.
 */
package com.evtenia.dpa.commandcenter.codec;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.ga.core.auth.AdminUserAuthType;
import com.evtenia.ga.core.loginmethod.LoginMethodAPI;
import com.evtenia.ga.core.loginmethod.LoginSettings;
import com.evtenia.ga.data.db.user.template.TemplateVO;

import java.sql.Timestamp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdminTemplateVOCodec extends AbstractXMLBean 
{
	private static Logger LOGGER = LoggerFactory.getLogger(AdminTemplateVOCodec.class);
	private static final String TAG_NAME = "template";
	private TemplateVO template = null;
	
	private AdminRoleNameListCodec adminRoleNameListCodec = null;
	private AdminGroupNameListCodec adminGroupNameListCodec = null;
	private DomainNameListCodec domainNameListCodec = null;

	
	public AdminTemplateVOCodec() 
	{
		template = new TemplateVO();
	}
	
	public AdminTemplateVOCodec(TemplateVO template) 
	{
		this.template = template;
		
		// Null lists are skipped, so the matching getters below return null for them.
		if(template.getRoles() != null)
		{
			adminRoleNameListCodec = new AdminRoleNameListCodec(template.getRoles());
			children.add(adminRoleNameListCodec);
		}

		if(template.getGroups() != null)
		{
			adminGroupNameListCodec = new AdminGroupNameListCodec(template.getGroups());
			children.add(adminGroupNameListCodec);
		}
		
		if(template.getDomains() != null)
		{
			domainNameListCodec = new DomainNameListCodec(template.getDomains());
			children.add(domainNameListCodec);
		}
	}
	
	public String getNameElement() 
	{
		return template.getName();
	}
	
	public void setNameElement(String name) 
	{
		template.setName(name);
	}
	
	public String getDescriptionElement() 
	{
		return template.getDescription();
	}
	
	public void setDescriptionElement(String description) 
	{
		template.setDescription(description);
	}
	
	public String getCreatedByElement() 
	{
		return template.getCreatedBy();
	}
	
	public void setCreatedByElement(String createdBy) 
	{
		template.setCreatedBy(createdBy);
	}
	
	public String getCreatedOnElement() 
	{
		// A null timestamp gives null; otherwise it gives the millisecond count, e.g. "1000" for
		// one second after the epoch.
		if(template.getCreatedOn() == null)
			return null;

		return String.valueOf(template.getCreatedOn().getTime());
	}
	
	public void setCreatedOnElement(long createdOn) 
	{
		// Inverse of getCreatedOnElement: epoch milliseconds become a Timestamp.
		template.setCreatedOn(new Timestamp(createdOn));
	}
	
	/**
	 * Returns the raw numeric id. Zero is the value that getLoginMethodNameElement resolves
	 * through the default setting.
	 */
	public int getLoginMethodElement() 
	{
		return template.getLoginMethod();
	}
	
	public void setLoginMethodElement(int loginMethod) 
	{
		template.setLoginMethod(loginMethod);
	}
	
	public String getLoginMethodNameElement() 
	{
		// Starts as an empty string, so any lookup failure yields "" after logging, never null.
		String ret = "";
		
		try 
		{
			if(template.getLoginMethod() == 0)
			{//Default Login Method Id
				// Zero resolves through the web-user default id from LoginSettings before the name
				// lookup.
				ret = LoginMethodAPI.getDetails(LoginSettings.getInstance().getWebUserDefaultLoginMethodId()).getName();
			}
			else
			{
				ret = LoginMethodAPI.getDetails(template.getLoginMethod()).getName();
			}
		} 
		catch (Exception e) 
		{
			// Errors are logged and swallowed so that reading the template continues.
			LOGGER.error("Unable to retrieve login method :" + template.getLoginMethod(), e);
		}
		
		return ret;
	}
	
	public void setLoginMethodNameElement(String loginMethodName) 
	{
		try 
		{
			// If the lookup throws, the error is logged and the template keeps its previous login
			// method id.
			template.setLoginMethod(LoginMethodAPI.getLoginMethodId(loginMethodName));
		} 
		catch (Exception e) 
		{
			LOGGER.error("Unable to assign login method :" + loginMethodName, e);
		}
	}
	
	public String getModifiedByElement() 
	{
		return template.getModifiedBy();
	}
	
	public void setModifiedByElement(String modifiedBy) 
	{
		template.setModifiedBy(modifiedBy);
	}
	
	public String getModifiedOnElement() 
	{
		// Same null and millisecond rules as getCreatedOnElement.
		if(template.getModifiedOn() == null)
			return null;

		return String.valueOf(template.getModifiedOn().getTime());
	}
	
	public void setModifiedOnElement(long modifiedOn) 
	{
		template.setModifiedOn(new Timestamp(modifiedOn));
	}
	
	public String getHomeDirectoryElement() 
	{
		return template.getHomeDirectory();
	}
	
	public void setHomeDirectoryElement(String homeDirectory) 
	{
		template.setHomeDirectory(homeDirectory);
	}
	
	public String getRestrictToHomeDirectoryElement() 
	{
		// Always "true" or "false", and setRestrictToHomeDirectoryElement reads it back.
		return Boolean.toString(template.isRestrictedToHomeDir());
	}
	
	public void setRestrictToHomeDirectoryElement(String restrictToHomeDirectory) 
	{
		// Boolean.parseBoolean treats "TRUE" as true and treats anything else, null included, as
		// false.
		template.setRestrictedToHomeDir(Boolean.parseBoolean(restrictToHomeDirectory));
	}
	
	public String getFilePermissionsElement() 
	{
		// Decimal text of the stored int, e.g. 755 becomes "755".
		return Integer.toString(template.getFilePermissions());
	}
	
	public void setFilePermissionsElement(String filePermissions) 
	{
		// Parsed as decimal, so "755" stores 755. Null or non-numeric text such as "rw" throws
		// NumberFormatException.
		template.setFilePermissions(Integer.parseInt(filePermissions));
	}
	
	public AdminRoleNameListCodec createAdminRolesElement() 
	{
		adminRoleNameListCodec = new AdminRoleNameListCodec();
		// The template's roles become this codec's empty list. Roles added through it reach the
		// template, but they are not added to children.
		template.setRoles(adminRoleNameListCodec.getWrappedObject());
		return adminRoleNameListCodec;
	}
	
	public AdminRoleNameListCodec getRoleCodecs() 
	{
		return adminRoleNameListCodec;
	}
	
	/**
	 * This setDomains overload is chosen by its AdminRoleNameListCodec argument. It replaces only
	 * the role codec reference; the template's roles and children are untouched.
	 */
	public void setDomains(AdminRoleNameListCodec adminRoleNameListCodec) 
	{
		this.adminRoleNameListCodec = adminRoleNameListCodec;
	}
	
	public AdminGroupNameListCodec createAdminGroupsElement() 
	{
		adminGroupNameListCodec = new AdminGroupNameListCodec();
		// Same replace-and-share pattern as createAdminRolesElement, applied to groups.
		template.setGroups(adminGroupNameListCodec.getWrappedObject());
		return adminGroupNameListCodec;
	}
	
	public AdminGroupNameListCodec getAdminGroupCodecs() 
	{
		return adminGroupNameListCodec;
	}
	
	public void setGroups(AdminGroupNameListCodec adminGroupNameListCodec) 
	{
		// Swaps only the codec reference; the template's group list is not changed.
		this.adminGroupNameListCodec = adminGroupNameListCodec;
	}
	
	public DomainNameListCodec createDomainsElement() 
	{
		domainNameListCodec = new DomainNameListCodec();
		// Same pattern for domains, backed by the DomainNameListCodec list.
		template.setDomains(domainNameListCodec.getWrappedObject());
		return domainNameListCodec;
	}
	
	public DomainNameListCodec getDomainsCodecs() 
	{
		return domainNameListCodec;
	}
	
	public void setDomains(DomainNameListCodec domainNameListCodec) 
	{
		// Swaps only the domain codec reference; the template's domains are not changed.
		this.domainNameListCodec = domainNameListCodec;
	}
	
	public String getTwoFactorAuthTypeElement() 
	{
		return template.getTwoFactorAuthType();
	}
	
	public void setTwoFactorAuthTypeElement(String twoFactorAuthType) 
	{
		template.setTwoFactorAuthType(twoFactorAuthType);
	}
	
	public String getAuthenticationTypeElement() 
	{
		// Emits the auth type's code, which the setter maps back through AdminUserAuthType.parse.
		// A null auth type throws NullPointerException.
		return template.getAuthType().getCode();
	}
	
	public void setAuthenticationTypeElement(String authenticationType) 
	{
		template.setAuthType(AdminUserAuthType.parse(authenticationType));
	}
	
	public TemplateVO getWrappedObject() 
	{
		return template;
	}
	
	public String getTagName() 
	{
		return TAG_NAME;
	}
}
