/*
 * Reads resource types from the dpa_res_type table over a connection the caller supplies and keeps
 * open. getResourceTypes returns every row, or only agent rows, ordered by display_order and then
 * type_name, and getDetails loads one row by its type code. Both map the seven selected columns by
 * position into a ResourceTypeVO, wrap SQLException in DAOException and close their statement in
 * finally.
 */
package com.evtenia.ga.data.db.resource;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementierung des {@link ResourceTypeDAO}
 *
 */
public class ResourceTypeDAOImpl {

	/**
	 * Synchronized on the class object, so concurrent calls of this method run one at a time;
	 * getDetails is not synchronized.
	 */
	protected static synchronized List<ResourceTypeVO> getResourceTypes(Connection con, boolean agentOnly)
			throws DAOException {
		PreparedStatement stmt = null;
		try {
			String sql = "select type_code, type_name, type_desc, bean_class, small_icon, large_icon, agent_type from dpa_res_type ";
			if (agentOnly)
				sql += "where agent_type=? ";

			stmt = con.prepareStatement(sql + "order by display_order, type_name");
			if (agentOnly)
				stmt.setString(1, "1");
			ResultSet rs = stmt.executeQuery();
			List<ResourceTypeVO> list = new ArrayList<>(10);
			while (rs.next()) {
				// The counter is incremented before each read, so indexes 1 to 7 follow the select
				// list order; a new column must be added in the same position in both.
				int i = 0;
				ResourceTypeVO vo = new ResourceTypeVO();
				vo.setCode(rs.getString(++i));
				vo.setName(rs.getString(++i));
				vo.setDescription(rs.getString(++i));
				vo.setBeanClass(rs.getString(++i));
				vo.setSmallIcon(rs.getString(++i));
				vo.setLargeIcon(rs.getString(++i));
				// agent_type is stored as a string and converted to a boolean here.
				vo.setAgentType(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
				list.add(vo);
			}
			return list;
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	protected static ResourceTypeVO getDetails(Connection con, ResourceTypeVO type) throws DAOException {
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement(
					"select type_code, type_name, type_desc, bean_class, small_icon, large_icon, agent_type from dpa_res_type where type_code=?");
			stmt.setString(1, type.getCode());
			ResultSet rs = stmt.executeQuery();
			// An unknown code raises NoDataFoundException instead of returning null or an empty
			// object.
			if (!rs.next())
				throw new NoDataFoundException("Resource type not found: " + type.getCode());
			int i = 0;
			ResourceTypeVO vo = new ResourceTypeVO();
			vo.setCode(rs.getString(++i));
			vo.setName(rs.getString(++i));
			vo.setDescription(rs.getString(++i));
			vo.setBeanClass(rs.getString(++i));
			vo.setSmallIcon(rs.getString(++i));
			vo.setLargeIcon(rs.getString(++i));
			vo.setAgentType(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			return vo;
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}
}
