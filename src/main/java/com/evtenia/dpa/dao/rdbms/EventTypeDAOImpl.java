package com.evtenia.dpa.dao.rdbms;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.EventTypeDAO;
import com.evtenia.dpa.dao.EventTypeVO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * EventTypeDAO on the dpa_event_type table.
 */
public class EventTypeDAOImpl implements EventTypeDAO
{
	/**
	 * The column order here fixes the indexes currentRowToVO reads.
	 */
	private static final String COLUMNS = "select event_type_id, event_type_name, event_type_desc, triggers_allowed from dpa_event_type";

	private static class EventTypeDAOImplHolder
	{
		public final static EventTypeDAOImpl INSTANCE = new EventTypeDAOImpl();
	}

	private EventTypeDAOImpl()
	{
	}

	public final static EventTypeDAOImpl getInstance()
	{
		return EventTypeDAOImplHolder.INSTANCE;
	}

	/**
	 * @param enabledOnly only the event types that triggers can be defined for
	 */
	@Override
	public List<EventTypeVO> getEventTypes(boolean enabledOnly) throws DAOException
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		try
		{
			conn = RDBMSDataSource.getConnection();
			String query = COLUMNS;
			// The filter and its parameter are added under the same condition, so parameter 1
			// exists only when enabledOnly is true.
			if (enabledOnly)
				query += " where triggers_allowed=?";
			query += " order by event_type_id";
			stmt = conn.prepareStatement(query);
			if (enabledOnly)
				stmt.setString(1, RDBMSUtilities.getBooleanAsString(true));
			ResultSet rs = stmt.executeQuery();
			List<EventTypeVO> list = new ArrayList<EventTypeVO>();
			while (rs.next())
				list.add(currentRowToVO(rs));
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

	@Override
	public EventTypeVO getEventType(int eventTypeId) throws DAOException
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		try
		{
			conn = RDBMSDataSource.getConnection();
			stmt = conn.prepareStatement(COLUMNS + " where event_type_id=?");
			stmt.setInt(1, eventTypeId);
			ResultSet rs = stmt.executeQuery();
			// No row raises NoDataFoundException instead of returning null.
			if (!rs.next())
				throw new NoDataFoundException("Event type not found: " + eventTypeId);
			return currentRowToVO(rs);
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

	/**
	 * Reads the row the cursor is on, in COLUMNS order; the caller must have called next.
	 */
	private EventTypeVO currentRowToVO(ResultSet rs) throws SQLException
	{
		int i = 0;
		EventTypeVO vo = new EventTypeVO();
		vo.setId(rs.getInt(++i));
		vo.setName(rs.getString(++i));
		vo.setDescription(rs.getString(++i));
		vo.setTriggersAllowed(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
		return vo;
	}
}
