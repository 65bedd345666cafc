/*
 * Turns a list of selected license-status filter options into an SQL condition on one column,
 * where a non-null value means active and a null value means inactive. The condition carries no
 * placeholders, so setParameters binds nothing.
 */
package com.evtenia.ga.ui.admin.webusers;

import com.evtenia.commons.filters.CustomFilterQuery;
import com.evtenia.commons.filters.FilterOption;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

public class LicenseStatusQuery extends CustomFilterQuery{

	private String licenseStatusColumn = null;
	/**
	 * Create a LicenseStatusQuery for the given column.
	 *
	 * @param licenseStatusColumn the name of the status column
	 */
	public LicenseStatusQuery(String licenseStatusColumn){
		this.licenseStatusColumn = licenseStatusColumn;
		overrideParameters = true;
	}

	public String getQuery(Connection connection, Object value){
		StringBuffer buffer = new StringBuffer("(");
		List<FilterOption> statusList = (List<FilterOption>)value;
		boolean drawn = false;
		LicenseStatus licenseStatus = null;
		// both statuses selected means no filtering
		if (statusList.size() == 2) {
			// A list of exactly two options returns an empty string, so no condition is added at
			// all.
			return "";
		}else {
			for(int i = 0; i < statusList.size(); i++){
				licenseStatus = LicenseStatus.parse((String) statusList.get(i).getValue());

				// Each ACTIVE or INACTIVE option adds a term joined by " or ", while ANY matches
				// no case and adds nothing. For example, a single INACTIVE option on column c
				// yields "((c is null))".
				switch(licenseStatus){
					case ACTIVE:
						if(drawn){
							buffer.append(" or ");
						}
						buffer.append("(" + licenseStatusColumn + " is not null)");
						drawn = true;
						break;
					case INACTIVE:
						if(drawn){
							buffer.append(" or ");
						}
						buffer.append("(" + licenseStatusColumn + " is null)");
						drawn = true;;
						break;
				}
			}
		}
		buffer.append(")");
		return buffer.toString();
	}

	@Override
	public int setParameters(int index, PreparedStatement statement, Object value) throws SQLException{
		// No values were bound, so the index is returned unchanged for the next filter.
		return index;
	}
}
