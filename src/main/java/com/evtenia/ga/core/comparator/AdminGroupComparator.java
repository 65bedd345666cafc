/*
 * Compares a new and an old administrator group for the audit log. Name and description are
 * compared directly. Roles, users and domains are each reduced to a CSV of their names, so a
 * change in membership shows up as one field for each kind. The three blocks follow one pattern
 * and reuse two local lists by reassigning them. Differences collect in the inherited
 * compareResults list, and labels come from this class's bundle in the system log locale.
 */
package com.evtenia.ga.core.comparator;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.user.GroupVO;
import com.evtenia.ga.data.db.user.RoleVO;
import com.evtenia.ga.data.db.user.UserVO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

public class AdminGroupComparator extends GenericComparator
{
	private GroupVO theOldGroup = null;
	private GroupVO theNewGroup = null;

	/**
	 * Leaves both groups null; compare dereferences them, so an instance built this way is only
	 * usable for members that don't touch them, such as getBundleString.
	 */
	public AdminGroupComparator()
	{
		super();
	}

	/**
	 * The arguments are new first, then old; swapping them reverses old and new in every reported
	 * difference.
	 */
	public AdminGroupComparator(GroupVO newgroup, GroupVO oldgroup)
	{
		this.theNewGroup = newgroup;
		this.theOldGroup = oldgroup;
	}

	@Override
	public List<DifferenceResult> compare() throws DAOException, EncodingException
	{
		checkField("label.name", this.theNewGroup.getName(), this.theOldGroup.getName());
		checkField("label.description", this.theNewGroup.getDescription(), this.theOldGroup.getDescription());

		// A null role list gives an empty list, the same as an empty one, so null and empty
		// compare as equal. Names are added in the order the roles collection iterates.
		List<String> newList = new ArrayList<String>(this.theNewGroup.getRoles() != null ? this.theNewGroup.getRoles().size() : 1);
		List<String> oldList = new ArrayList<String>(this.theOldGroup.getRoles() != null ? this.theOldGroup.getRoles().size() : 1);
		if (this.theNewGroup.getRoles() != null)
		{
			RoleVO role = null;
			for (Iterator<RoleVO> i = this.theNewGroup.getRoles().iterator(); i.hasNext();)
			{
				role = i.next();
				newList.add(role.getName());
			}
		}
		if (this.theOldGroup.getRoles() != null)
		{
			RoleVO role = null;
			for (Iterator<RoleVO> i = this.theOldGroup.getRoles().iterator(); i.hasNext();)
			{
				role = i.next();
				oldList.add(role.getName());
			}
		}
		// Roles are identified by name alone, so replacing a role with another of the same name
		// shows no difference.
		checkField("label.roles", CollectionsUtilities.listToCSV(newList,true), CollectionsUtilities.listToCSV(oldList,true));
		
		// The lists are replaced for users; the role CSVs were already built and passed to
		// checkField.
		newList = new ArrayList<String>(this.theNewGroup.getUsers() != null ? this.theNewGroup.getUsers().size() : 1);
		oldList = new ArrayList<String>(this.theOldGroup.getUsers() != null ? this.theOldGroup.getUsers().size() : 1);
		if (this.theNewGroup.getUsers() != null)
		{
			UserVO user = null;
			for (Iterator<UserVO> i = this.theNewGroup.getUsers().iterator(); i.hasNext();)
			{
				user = i.next();
				newList.add(user.getName());
			}
		}

		if (this.theOldGroup.getUsers() != null)
		{
			UserVO user = null;
			for (Iterator<UserVO> i = this.theOldGroup.getUsers().iterator(); i.hasNext();)
			{
				user = i.next();
				oldList.add(user.getName());
			}
		}
		checkField("label.users", CollectionsUtilities.listToCSV(newList,true), CollectionsUtilities.listToCSV(oldList,true));
		
		// The same pattern applies to domains: null becomes empty and each domain adds its name.
		newList = new ArrayList<String>(this.theNewGroup.getDomains() != null ? this.theNewGroup.getDomains().size() : 1);
		oldList = new ArrayList<String>(this.theOldGroup.getDomains() != null ? this.theOldGroup.getDomains().size() : 1);
		if (this.theNewGroup.getDomains() != null)
		{
			DomainVO domain = null;
			for (Iterator<DomainVO> i = this.theNewGroup.getDomains().iterator(); i.hasNext();)
			{
				domain = i.next();
				newList.add(domain.getName());
			}
		}
		if (this.theOldGroup.getDomains() != null)
		{
			DomainVO domain = null;
			for (Iterator<DomainVO> i = this.theOldGroup.getDomains().iterator(); i.hasNext();)
			{
				domain = i.next();
				oldList.add(domain.getName());
			}
		}
		
		// Domains are checked last, after the name, description, roles and users checks.
		checkField("label.domains", CollectionsUtilities.listToCSV(newList,true), CollectionsUtilities.listToCSV(oldList,true));
		// Returns the inherited list that the checkField calls above filled during this
		// comparison.
		return this.compareResults;
	}

	@Override
	public String getBundleString(String key)
	{
		// The bundle is looked up on each call; a missing key raises MissingResourceException from
		// ResourceBundle.getString.
		ResourceBundle rb = ResourceBundle.getBundle("com.evtenia.ga.core.comparator.AdminGroupComparator", DPASettings.getCurrentSettings().getSystemLogLocale());

		return rb.getString(key);

	}
}
