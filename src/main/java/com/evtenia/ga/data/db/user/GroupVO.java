package com.evtenia.ga.data.db.user;

import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.core.comparator.StringValueComparable;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

/**
 * An admin group: its users, roles and domains, and the LDAP group it is mapped from.
 */
public class GroupVO implements Serializable, StringValueComparable {

	private static final long serialVersionUID = 732119661235234536L;

	private int id = 0;
	private String name = null;
	private String description = null;
	private boolean systemGroup = false;
	private String ldapGroupDN = null;
	private int loginMethodID = 0;
	/**
	 * The user, role and domain lists are null until set, so callers must tell a missing list from
	 * an empty one.
	 */
	private List<UserVO> users = null;
	/**
	 * RoleVO holds a list of GroupVO in turn, so a group and a role can refer to each other; code
	 * that walks both lists has to stop at that cycle.
	 */
	private List<RoleVO> roles = null;
	private List<DomainVO> domains = null;
	private String createdBy = null;
	private Timestamp createdOn = null;
	private String modifiedBy = null;
	private Timestamp modifiedOn = null;

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isSystemGroup() {
		return this.systemGroup;
	}

	public void setSystemGroup(boolean systemGroup) {
		this.systemGroup = systemGroup;
	}

	public String getLdapGroupDN() {
		return this.ldapGroupDN;
	}

	public void setLdapGroupDN(String ldapGroupDN) {
		this.ldapGroupDN = ldapGroupDN;
	}

	public int getLoginMethodID() {
		return this.loginMethodID;
	}

	public void setLoginMethodID(int loginMethodID) {
		this.loginMethodID = loginMethodID;
	}

	public List<UserVO> getUsers() {
		return this.users;
	}

	public void setUsers(List<UserVO> users) {
		this.users = users;
	}

	public List<RoleVO> getRoles() {
		return this.roles;
	}

	public void setRoles(List<RoleVO> roles) {
		this.roles = roles;
	}

	public List<DomainVO> getDomains() {
		return this.domains;
	}

	public void setDomains(List<DomainVO> domains) {
		this.domains = domains;
	}

	public String getCreatedBy() {
		return this.createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public Timestamp getCreatedOn() {
		return this.createdOn;
	}

	public void setCreatedOn(Timestamp createdOn) {
		this.createdOn = createdOn;
	}

	public String getModifiedBy() {
		return this.modifiedBy;
	}

	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}

	public Timestamp getModifiedOn() {
		return this.modifiedOn;
	}

	public void setModifiedOn(Timestamp modifiedOn) {
		this.modifiedOn = modifiedOn;
	}

	@Override
	public String getComparableStringValue() {
		// Returns the name unchanged, so groups compare by name under whatever comparator uses
		// this value, and a group without a name gives null.
		return name;
	}
}
