/*
 * Builds a map from country code to the list of states or provinces linked to that country, using
 * one join of the mapping table and the state table. Rows arrive sorted, and the loop groups
 * consecutive rows with the same country into one list. An empty result gives an empty map, never
 * null.
 */
package com.evtenia.ga.data.db.location;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StateProvinceDAOImpl {

	private final static String STATE_PROVINCE_TABLE = "dpa_state_province";
	private final static String STATE_COUNTRY_MAP_TABLE = "dpa_state_country_map";
			

	protected static Map<Integer,List<StateProvinceVO>> getStateCountryMapping(Connection con) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet resultSet;
		String sql;
		// oldCountryCode starts at 0, which the loop treats as no country seen yet.
		int ind,countryCode,oldCountryCode=0;
		List<StateProvinceVO> list;
		Map<Integer,List<StateProvinceVO>> map = new HashMap<Integer,List<StateProvinceVO>>();
		StateProvinceVO stateProvinceVO=null;
		try {
			// Sorting by country code keeps each country's rows together, which the grouping loop
			// needs; sorting by name sets the order inside each list.
			sql="select a.country_code, a.state_province_code, b.state_province_name" + 
					" from "+STATE_COUNTRY_MAP_TABLE+" a inner join "+STATE_PROVINCE_TABLE+" b on a.state_province_code = b.state_province_code" + 
					" order by a.country_code, b.state_province_name";
			
			stmt = con.prepareStatement(sql);
			resultSet = stmt.executeQuery();
			
			list = new ArrayList<StateProvinceVO>();
			
			while (resultSet.next()) {
				ind=0;
				countryCode = resultSet.getInt(++ind);
				// When the country changes, the finished list is stored under the previous code
				// and a new list starts. For rows (1,A), (1,B), (2,C): at the third row, 1 maps to
				// [A,B], then C starts a new list.
				if (oldCountryCode!=0 && oldCountryCode!=countryCode) {
					map.put(oldCountryCode,list);
					list=new ArrayList<StateProvinceVO>();
				}
				
				stateProvinceVO = new StateProvinceVO();
				stateProvinceVO.setStateProvinceCode(resultSet.getInt(++ind));
				stateProvinceVO.setStateProvinceName(resultSet.getString(++ind));
				list.add(stateProvinceVO);
				oldCountryCode=countryCode;
			}
			
			// The loop only stores a list when the next country begins, so the last group is added
			// here; continuing the example, 2 maps to [C].
			if (list.size()>0) {
				map.put(oldCountryCode,list);
			}
			
		} catch(SQLException e) {
			throw new DAOException(e.getMessage(),e);
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
		
		return map;
	}
}
