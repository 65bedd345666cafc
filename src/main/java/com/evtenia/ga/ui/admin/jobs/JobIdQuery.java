/*
 * Custom filter that matches the job_id column against one bound value parsed from the filter's
 * text.
 */
package com.evtenia.ga.ui.admin.jobs;

import com.evtenia.commons.filters.CustomFilterQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class JobIdQuery extends CustomFilterQuery {

	public JobIdQuery() {
		this.overrideParameters = true;
	}
	
	public String getQuery( Connection con, Object filterValue ) {
		return "job_id = ?";
	}

	@Override
	public int setParameters(int index, PreparedStatement ps, Object filterValue) throws SQLException {
		Long jobId = null;
		
		try {
			jobId = Long.parseLong( (String) filterValue );
		}
		catch( NumberFormatException nfe ) {
		}
		
		if( jobId != null ) {
			index++;
			ps.setLong( index, jobId );
		}
		else {
			index++;
			ps.setLong( index, -1 );
		}
		
		return index;
	}

}
