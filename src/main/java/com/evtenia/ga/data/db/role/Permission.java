package com.evtenia.ga.data.db.role;

import com.evtenia.ga.data.db.user.GroupVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.ui.core.comparator.StringValueComparable;

import java.util.List;

/**
 * The permissions a user or a group has on one object; the id and name are those of the user or
 * group.
 */
public abstract class Permission implements StringValueComparable {

	private int id = 0;
	private String name = null;

	public Permission() {
	}

	/**
	 * Copies the id and name once, so later changes to the user are not seen. A null user throws
	 * NullPointerException.
	 */
	public Permission(UserVO user) {
		this.id = user.getId();
		this.name = user.getName();
	}

	public Permission(GroupVO group) {
		this.id = group.getId();
		this.name = group.getName();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Sorting goes by the user's or group's name.
	 */
	@Override
	public String getComparableStringValue() {
		// Null for a permission made with the no-argument constructor that was never named.
		return name;
	}

	/**
	 * Returns the names of the IAM actions that the permission grants.
	 */
	public abstract List<String> getActionList();
}
