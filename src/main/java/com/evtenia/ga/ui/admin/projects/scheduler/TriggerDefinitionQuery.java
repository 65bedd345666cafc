/*
 * Builds the SQL condition and binds the parameters for a filter on s.trigger_def, matching any
 * selected option by prefix. getQuery writes one "like ?" clause per option, joined by "or", and
 * setParameters must receive the same list so it binds each option's value with "%" appended, in
 * the same order.
 */
package com.evtenia.ga.ui.admin.projects.scheduler;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.filters.CustomFilterQuery;
import com.evtenia.commons.filters.FilterOption;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

public class TriggerDefinitionQuery extends CustomFilterQuery {
	
	public TriggerDefinitionQuery (){
		super.overrideParameters = true;
	}

	public String getQuery(Connection conn, Object value) {
		
		StringBuffer query = new StringBuffer();
		
		if(value == null) {
			return query.toString();
		}
		
		List <FilterOption> options = (List <FilterOption>)value;
		
		if(CollectionsUtilities.isNotEmpty(options)){
			if(options.size() > 1){
				query.append("(");
			}
			// Two options give "(s.trigger_def like ? or s.trigger_def like ?)"; one option has no
			// parentheses, and a null or empty list gives an empty string.
			for(int i=0; i<options.size(); i++) {
				if(i>0){
					query.append(" or ");
				}
				query.append("s.trigger_def like ?");
			}
			if(options.size() > 1){
				query.append(")");
			}
		}
		
		return query.toString();
	}

	public int setParameters(int index, PreparedStatement ps, Object value) throws SQLException {
		
		if(value == null) 
			return index;
		
		List <FilterOption> options = (List <FilterOption>)value;
		
		if(CollectionsUtilities.isNotEmpty(options)){
			for(int i=0; i<options.size(); i++){
				FilterOption option = options.get(i);
				
				// The index is incremented before binding, so a caller passing 3 with two options
				// binds 4 and 5 and gets 5 back.
				index++;
				ps.setString(index, (String)option.getValue()+ "%");
			}
		}
		
		return index;
	}

}
