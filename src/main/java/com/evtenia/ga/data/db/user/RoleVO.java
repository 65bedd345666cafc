package com.evtenia.ga.data.db.user;

import com.evtenia.ga.data.db.role.AdminRoleType;

import java.io.Serializable;
import java.util.List;

/**
 * An admin role: a row of the dpa_role table with its IAM policy (JSON) and the users and groups
 * that have it. Object roles (project, resource, agent...) name the object they are for.
 */
public class RoleVO implements Serializable, Comparable<RoleVO> {

	private static final long serialVersionUID = 360697881583764104L;

	private int id = 0;
	private String name = null;
	private String description = null;
	/**
	 * Kept as JSON text and not parsed here, so a malformed policy only shows up where it is read.
	 */
	private String policy = null;
	private AdminRoleType roleType = null;
	/**
	 * Nothing here checks this against roleType; it only has a meaning for object roles.
	 */
	private int objectId = 0;
	/**
	 * The users and groups lists are null until set, not empty.
	 */
	private List<UserVO> users = null;
	private List<GroupVO> groups = null;
	private String createdBy = null;
	private String modifiedBy = null;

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

	public String getPolicy() {
		return this.policy;
	}

	public void setPolicy(String policy) {
		this.policy = policy;
	}

	public AdminRoleType getRoleType() {
		return this.roleType;
	}

	public void setRoleType(AdminRoleType roleType) {
		this.roleType = roleType;
	}

	public int getObjectId() {
		return this.objectId;
	}

	public void setObjectId(int objectId) {
		this.objectId = objectId;
	}

	public List<UserVO> getUsers() {
		return this.users;
	}

	public void setUsers(List<UserVO> users) {
		this.users = users;
	}

	public List<GroupVO> getGroups() {
		return this.groups;
	}

	public void setGroups(List<GroupVO> groups) {
		this.groups = groups;
	}

	public String getCreatedBy() {
		return this.createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public String getModifiedBy() {
		return this.modifiedBy;
	}

	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}

	/**
	 * Roles sort by name, ignoring case.
	 */
	@Override
	public int compareTo(RoleVO other) {
		// String.valueOf turns a null name into "null". Names that differ only in case compare as
		// 0, so a sorted set keeps one of "Admin" and "admin".
		return String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(name), String.valueOf(other.name));
	}
}
