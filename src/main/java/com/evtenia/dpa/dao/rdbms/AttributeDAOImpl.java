package com.evtenia.dpa.dao.rdbms;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.AttributeDAO;
import com.evtenia.dpa.dao.AttributeVO;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.DataType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * AttributeDAO on the dpa_attribute table; dpa_att_evt_map says which event types have which
 * attributes, and dpa_type_exp_map which data types have expressions.
 */
public class AttributeDAOImpl implements AttributeDAO
{
	/**
	 * The column order fixes the indexes getList reads. The join queries append to this text, so
	 * the alias a must stay.
	 */
	private static final String COLUMNS = "select a.att_id, a.att_name, a.data_type, a.att_desc from dpa_attribute a";

	private static class AttributeDAOImplHolder
	{
		public final static AttributeDAOImpl INSTANCE = new AttributeDAOImpl();
	}

	private AttributeDAOImpl()
	{
	}

	public final static AttributeDAOImpl getInstance()
	{
		return AttributeDAOImplHolder.INSTANCE;
	}

	@Override
	public List<AttributeVO> getAttributes(int eventTypeId) throws DAOException
	{
		return getList(COLUMNS + " inner join dpa_att_evt_map m on a.att_id=m.att_id"
				+ " where m.event_type_id=? order by a.sort_order, a.att_name", eventTypeId);
	}

	@Override
	public List<AttributeVO> getAttributesForConditions(int eventTypeId) throws DAOException
	{
		// Only attributes whose data type has at least one row in dpa_type_exp_map.
		return getList(COLUMNS + " inner join dpa_att_evt_map m on a.att_id=m.att_id"
				+ " where m.event_type_id=? and exists (select 1 from dpa_type_exp_map t where t.type_name=a.data_type)"
				+ " order by a.sort_order, a.att_name", eventTypeId);
	}

	@Override
	public AttributeVO getAttribute(int attributeId) throws DAOException
	{
		// No matching row raises NoDataFoundException instead of returning null.
		List<AttributeVO> list = getList(COLUMNS + " where a.att_id=?", attributeId);
		if (list.isEmpty())
			throw new NoDataFoundException("Attribute not found: " + attributeId);
		return list.get(0);
	}

	/**
	 * Every query passed must start with COLUMNS and have exactly one int parameter.
	 */
	private List<AttributeVO> getList(String query, int id) throws DAOException
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		try
		{
			conn = RDBMSDataSource.getConnection();
			stmt = conn.prepareStatement(query);
			stmt.setInt(1, id);
			ResultSet rs = stmt.executeQuery();
			List<AttributeVO> list = new ArrayList<AttributeVO>();
			while (rs.next())
			{
				int i = 0;
				AttributeVO vo = new AttributeVO();
				vo.setId(rs.getInt(++i));
				vo.setName(rs.getString(++i));
				vo.setDataType(DataType.parse(rs.getString(++i)));
				vo.setDescription(rs.getString(++i));
				list.add(vo);
			}
			return list;
		}
		catch (SQLException e)
		{
			throw new DAOException(e.getMessage(), e);
		}
		finally
		{
			RDBMSDataSource.close(conn, stmt);
		}
	}
}
