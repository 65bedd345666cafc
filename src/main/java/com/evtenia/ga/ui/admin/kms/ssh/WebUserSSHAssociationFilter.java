/*
 * Limits SSH keys to those linked to one web user. getQuery looks up the selected user's key ids
 * and emits an OR of column-equals placeholders, one per id, and setParameters binds the same ids
 * in the same order. getQuery must run before setParameters, since setParameters reads the id list
 * that getQuery stores in a field.
 */
package com.evtenia.ga.ui.admin.kms.ssh;

import com.evtenia.commons.filters.FilterForm;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.filters.TextFilter;
import com.evtenia.ga.core.webusers.WebUserProfile;
import com.evtenia.ga.core.webusers.WebUserProfileCache;
import com.evtenia.ga.data.db.kms.ssh.SSHKeyDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebUserSSHAssociationFilter extends TextFilter
{
	private static final Logger LOGGER = LoggerFactory.getLogger(WebUserSSHAssociationFilter.class);

	private List<String> sshKeyIds = null;

	public WebUserSSHAssociationFilter(String name,String displayName,String defaultValue)
	{
		super(name,displayName,defaultValue);
	}
	
	@Override
	public String getQuery(Connection connection)
	{
		// The selected value is used as the web user's identifier for the profile cache lookup.
		String webUserId = getSelectedValue().toString();
		WebUserProfile profile = WebUserProfileCache.getInstance().getProfile(webUserId);
		
		try
		{
			sshKeyIds = SSHKeyDAO.getSSHKeyIds(connection,profile.getId());
		}
		catch(DAOException e)
		{
			LOGGER.error("Error retrieving ssh keys for web user",e);
		}

		StringBuffer whereClause = new StringBuffer("(");

		// Two ids give "(col= ? or col= ?)"; with no ids a single placeholder keeps the clause
		// valid.
		if (sshKeyIds != null && sshKeyIds.size() > 0)
		{
			for(int i=0;i<sshKeyIds.size();i++)
			{
				if (i != 0)
					whereClause.append(" or ");

				whereClause.append(columnName +"= ?");
			}
		}
		else
			whereClause.append(columnName +"= ?");

		whereClause.append(")");

		return whereClause.toString();
	}
	
	@Override
	public int setParameters(int index,PreparedStatement statement) throws SQLException
	{
		// Without any key ids the query holds a single placeholder that must match nothing
		if (sshKeyIds != null && sshKeyIds.size() >= 1)
		{
			for (String sshKeyId : sshKeyIds) 
			{
				// index is the last position already used, so ids bind from index+1; starting at 3
				// with two ids binds positions 4 and 5 and returns 5.
				statement.setString(++index, sshKeyId);
			}
		}
		else
			statement.setString(++index,"X");
		
		return index;
	}
	
	public static TextFilter create(FilterForm form,String name,String displayName,boolean isDefaultFilter,String defaultValue)
	{
		// Factory that also registers the new filter on the form and marks whether it is a default
		// filter.
		TextFilter newFilter = new WebUserSSHAssociationFilter(name,displayName,defaultValue);
		newFilter.setDefaultFilter(isDefaultFilter);
		form.addFilter(newFilter);
		return newFilter;
	}
}
