/*
 * Reads and writes device rows in the dpa_gd_device table through a caller-supplied JDBC
 * Connection, and maps each row to a GoDriveDeviceVO. Every method is static: it joins the
 * constant SQL fragments around the table name, binds parameters by position, and closes its
 * statement in a finally block while leaving the connection open. Row queries share SELECT_CLAUSE
 * and mapDevice, so the order of the select list is the order mapDevice reads. Searches go through
 * generateWhereClause and setStatmentValues, which must add clauses and bind values in the same
 * sequence. SQLExceptions are wrapped in DAOException, and most methods raise
 * DataIntegrityException when RDBMSDataSource classifies the error as an integrity violation.
 */
package com.evtenia.ga.data.db.godrive.device;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.core.godrive.device.DeviceClientStatus;
import com.evtenia.ga.core.godrive.device.DeviceClientType;
import com.evtenia.ga.core.godrive.device.DeviceDeactivationSource;
import com.evtenia.ga.core.godrive.device.DevicePinEmailStatus;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stateless holder of protected static data-access methods; every call gets its connection as an
 * argument, and the class keeps no shared mutable state.
 */
public class GoDriveDeviceDAOImpl
{
	/**
	 * Statement prefixes, each followed by a space and TABLE_NAME when the SQL is assembled.
	 */
	private static final String UPDATE_PREFIX = "update";
	private static final String INSERT_PREFIX = "insert into";
	private static final String DELETE_PREFIX = "delete from";

	private static final String TABLE_NAME = "dpa_gd_device";
	/**
	 * Appended directly after the table name, since it opens with "(". It has 19 placeholders, 18
	 * before the timestamps and the domain id last, while the database fills modified_on,
	 * created_on and last_connected_on with current_timestamp.
	 */
	private static final String INSERT_CLAUSE = "(device_id,user_id,user_name,os_name,client_type,status,client_system_name,folder,deactivated_from,deactivated_on,activated_on,verification_pin,pin_emailed,approved_on,approved_by,lost_stolen,"
			+ "lost_stolen_on,locale_lang_cde,modified_on,created_on,last_connected_on, domain_id) "
			+ "values (?,?,?,?,?,?,?,?,"
			+ "?,?,?,?,?,?,?,?,"
			+ "?,?,current_timestamp,current_timestamp,current_timestamp,?)";

	/**
	 * Holds 18 placeholders, and the appended WHERE_CLAUSE_BY_ID adds the 19th. It leaves
	 * device_id, created_on, domain_id and dek untouched, and stamps modified_on from the database
	 * clock.
	 */
	private static final String UPDATE_CLAUSE = "set user_id = ?,user_name = ?,os_name = ?,client_type = ?,status = ?, client_system_name = ?, folder = ?, deactivated_from = ?,deactivated_on = ?,activated_on = ?,verification_pin = ?,pin_emailed = ?,approved_on = ?,approved_by = ?,lost_stolen = ?,"
			+ "lost_stolen_on = ?,locale_lang_cde = ?,modified_on = current_timestamp,last_connected_on = ?";
	/**
	 * Takes no value from the caller; the timestamp comes from the database clock.
	 */
	private static final String UPDATE_LAST_CONNECTED = "set last_connected_on = current_timestamp";
	private static final String UPDATE_DEVICE_ENCRYPTION_KEY = "set dek = ?";
	/**
	 * Moves one device to another user and domain and refreshes modified_on; switchUserDomains
	 * changes only the domain, for all of a user's devices.
	 */
	private static final String UPDATE_USER = "set user_id = ?,user_name = ?, domain_id = ?, modified_on = current_timestamp";
	/**
	 * Lists 22 columns in exactly the order mapDevice reads them, and ends with "from" so the
	 * table name can follow. getSortColumn also parses this string, so any column added here
	 * becomes sortable and needs a matching read in mapDevice. The dek column is absent and is
	 * read only through SELECT_DEK_CLAUSE.
	 */
	private static final String SELECT_CLAUSE = "Select device_id,user_id,user_name,os_name,client_type,status,client_system_name,folder,deactivated_from,deactivated_on,activated_on,verification_pin,pin_emailed,approved_on,approved_by,lost_stolen,"
			+ "lost_stolen_on,locale_lang_cde,modified_on,created_on,last_connected_on, domain_id from";
	private static final String SELECT_DEK_CLAUSE = "Select dek from";
	private static final String SELECT_COUNT = "Select count(*) from";
	/**
	 * The WHERE fragments have no leading space, so each caller appends " " before them.
	 */
	private static final String WHERE_CLAUSE_BY_ID = "where device_id = ?";
	private static final String WHERE_CLAUSE_BY_USER_ID = "where user_id = ?";
	private static final String WHERE_CLAUSE_BY_ID_AND_USER_ID = "where device_id = ? and user_id = ?";
	private static final String WHERE_CLAUSE_BY_STATUS = "where status = ?";

	/**
	 * Binds user id, user name, domain id and then the device id for the where clause; a device id
	 * that matches no row updates nothing and raises no error.
	 */
	protected static void updateUser(Connection connection, String deviceId, int user_id, String user_name, int domain_id) throws DAOException
	{
		PreparedStatement statement = null;
		try
		{
			StringBuffer buffer = new StringBuffer();
			String updateClause = UPDATE_USER;

			buffer.append(UPDATE_PREFIX);
			buffer.append(" ");
			buffer.append(TABLE_NAME);
			buffer.append(" ");
			buffer.append(updateClause);
			buffer.append(" ");
			buffer.append(WHERE_CLAUSE_BY_ID);

			statement = connection.prepareStatement(buffer.toString());

			int index = 0;

			statement.setInt(++index, user_id);
			statement.setString(++index, user_name);
			statement.setInt(++index, domain_id);
			statement.setString(++index, deviceId);

			statement.executeUpdate();
		}
		catch (SQLException e)
		{
			throw new DAOException(e);

		}
		finally
		{
			RDBMSDataSource.closeStatement(statement);
		}
	}

	/**
	 * Returns every device whose status column equals the status code, possibly an empty list. It
	 * has no integrity-error branch, so any SQLException becomes a DAOException that carries its
	 * message.
	 */
	protected static List<GoDriveDeviceVO> getDevicesByStatus(Connection connection, DeviceClientStatus status) throws DAOException
	{
		PreparedStatement statement = null;
		try
		{
			StringBuffer buffer = new StringBuffer();

			buffer.append(SELECT_CLAUSE);
			buffer.append(" ");
			buffer.append(TABLE_NAME);
			buffer.append(" ");
			buffer.append(WHERE_CLAUSE_BY_STATUS);

			statement = connection.prepareStatement(buffer.toString());

			statement.setString(1, status.getCode());
			ResultSet rs = statement.executeQuery();

			List<GoDriveDeviceVO> list = new ArrayList<>();

			while (rs.next())
			{
				list.add(mapDevice(rs));
			}
			return list;
		}
		catch (SQLException e)
		{
			throw new DAOException(e.getMessage(), e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(statement);
		}
	}

	/**
	 * Looks up one device by primary key, and raises NoDataFoundException when no row matches
	 * rather than returning null.
	 */
	protected static GoDriveDeviceVO getDevice(Connection connection, String device_id) throws DAOException, NoDataFoundException
	{
		PreparedStatement statement = null;
		GoDriveDeviceVO vo = null;

		try
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append(SELECT_CLAUSE);
			buffer.append(" ");
			buffer.append(TABLE_NAME);
			buffer.append(" ");
			buffer.append(WHERE_CLAUSE_BY_ID);

			statement = connection.prepareStatement(buffer.toString());

			int index = 0;

			statement.setString(++index, device_id);

			ResultSet rs = statement.executeQuery();

			if (rs.next())
			{
				vo = mapDevice(rs);
			}
			else
			{
				throw new NoDataFoundException("No device found for device ID: " + device_id);
			}

			return vo;
		}
		catch (SQLException e)
		{
			if (RDBMSDataSource.isDataIntegrityException(e))
			{
				throw new DataIntegrityException(e);
			}
			else
			{
				throw new DAOException(e);
			}
		}
		finally
		{
			RDBMSDataSource.closeStatement(statement);
		}
	}

	/**
	 * Also requires user_id to match, so a device owned by another user fails with
	 * NoDataFoundException just like a missing one.
	 */
	protected static GoDriveDeviceVO getDevice(Connection connection, String device_id, int user_id) throws DAOException, NoDataFoundException
	{
		PreparedStatement statement = null;
		GoDriveDeviceVO vo = null;

		try
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append(SELECT_CLAUSE);
			buffer.append(" ");
			buffer.append(TABLE_NAME);
			buffer.append(" ");
			buffer.append(WHERE_CLAUSE_BY_ID_AND_USER_ID);

			statement = connection.prepareStatement(buffer.toString());

			int index = 0;

			statement.setString(++index, device_id);
			statement.setInt(++index, user_id);
			ResultSet rs = statement.executeQuery();

			if (rs.next())
			{
				vo = mapDevice(rs);
			}
			else
			{
				throw new NoDataFoundException("No device found for device ID: " + device_id + " and user ID: " + user_id);
			}

			return vo;
		}
		catch (SQLException e)
		{
			if (RDBMSDataSource.isDataIntegrityException(e))
			{
				throw new DataIntegrityException(e);
			}
			else
			{
				throw new DAOException(e);
			}
		}
		finally
		{
			RDBMSDataSource.closeStatement(statement);
		}
	}

	/**
	 * Runs the search with ordering and pages the result in Java by walking the whole ResultSet
	 * from the start, rather than with a database limit.
	 */
	protected static List<GoDriveDeviceVO> findDevices(Connection connection, DeviceSearchRequest request) throws DAOException
	{
		PreparedStatement statement = null;
		List<GoDriveDeviceVO> devices = new ArrayList(5);
		StringBuffer buf =  new StringBuffer(SELECT_CLAUSE);

		buf.append(" ");
		buf.append(TABLE_NAME);

		try
		{
			// The generated clause begins with " where " or " order by " when not empty, so no
			// separator is needed after the table name.
			buf.append(generateWhereClause(request, true));
			statement = connection.prepareStatement(buf.toString());
			// Must run on the statement prepared from this same request, because the placeholder
			// count depends on which filters are set.
			setStatmentValues(statement, request);

			ResultSet rs = statement.executeQuery();

			// With offset 20 and 10 items per page, the first 20 rows only raise offset to 20,
			// rows 21 to 30 are mapped, and the loop stops once counter reaches 10. When the
			// request is not paginated, every row is returned.
			int counter = 0;
			int offset = 0;
			while (rs.next())
			{
				// skip rows before the requested page
				if (request.isPaginated() && offset < request.getOffset())
				{
					offset++;
					continue;
				}

				devices.add(mapDevice(rs));
				counter++;

				if (request.isPaginated() && counter >= request.getItemsPerPage())
				{
					break;
				}
			}

			return devices;
		}
		catch (SQLException e)
		{
			if (RDBMSDataSource.isDataIntegrityException(e))
			{
				throw new DataIntegrityException(e);
			}
			else
			{
				throw new DAOException(e);
			}
		}
		finally
		{
			RDBMSDataSource.closeStatement(statement);
		}
	}

	/**
	 * Counts every row in the table, unfiltered, and returns 0 if the query yields no row.
	 */
	protected static int getGoDriveDeviceCount(Connection connection) throws DAOException
	{
		PreparedStatement statement = null;

		try
		{
			StringBuilder buf = new StringBuilder(SELECT_COUNT);
			buf.append(" ");
			buf.append(TABLE_NAME);
			statement = connection.prepareStatement(buf.toString());
			int count = 0;
			ResultSet rs = statement.executeQuery();

			if (rs.next())
			{
				count = rs.getInt(1);
			}

			return count;
		}
		catch (SQLException e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(statement);
		}
	}

	/**
	 * Counts the rows the same filters would match, so a caller can pair it with findDevices to
	 * compute page totals.
	 */
	protected static int findDevicesCount(Connection connection, DeviceSearchRequest request) throws DAOException
	{
		PreparedStatement statement = null;

		int count = 0;
		StringBuffer buf =  new StringBuffer(SELECT_COUNT);

		buf.append(" ");
		buf.append(TABLE_NAME);

		try
		{
			// Passes orderBy false because an order by clause does not change a count.
			buf.append(generateWhereClause(request, false));
			statement = connection.prepareStatement(buf.toString());
			setStatmentValues(statement, request);

			ResultSet rs = statement.executeQuery();

			// A count(*) with no grouping returns exactly one row, so the result of next() is not
			// checked.
			rs.next();
			count = rs.getInt(1);

			return count;
		}
		catch (SQLException e)
		{
			if (RDBMSDataSource.isDataIntegrityException(e))
			{
				throw new DataIntegrityException(e);
			}
			else
			{
				throw new DAOException(e);
			}
		}
		finally
		{
			RDBMSDataSource.closeStatement(statement);
		}
	}

	/**
	 * Creates the device id itself with a random UUID and returns it; any id already on the VO is
	 * ignored.
	 */
	protected static String insert(Connection connection, GoDriveDeviceVO device) throws DAOException
	{
		PreparedStatement statement = null;

		try
		{
			StringBuffer buffer = new StringBuffer();

			buffer.append(INSERT_PREFIX);
			buffer.append(" ");
			buffer.append(TABLE_NAME);
			buffer.append(INSERT_CLAUSE);

			statement = connection.prepareStatement(buffer.toString());

			String deviceId = UUID.randomUUID().toString();

			int index = 0;

			statement.setString(++index, deviceId);
			statement.setInt(++index, device.getUserId());
			statement.setString(++index, device.getUsername());
			// Operating system, client system name and folder pass through the shorten helpers, so
			// long values are limited before they reach the database.
			statement.setString(++index, shortenOperatingSystem(device.getOperatingSystem()));
			// Client type and status are dereferenced without a null check, so both must be set on
			// the VO.
			statement.setString(++index, device.getClientType().getCode());
			statement.setString(++index, device.getStatus().getCode());
			statement.setString(++index, shortenClientSystemName(device.getClientSystemName()));
			statement.setString(++index, shortenFolder(device.getFolder()));

			// Optional enums are stored as their code, or as SQL NULL when absent; mapDevice
			// reverses this by leaving them unset when the column is empty.
			if (device.getDeactivationSource() != null)
			{
				statement.setString(++index, device.getDeactivationSource().getCode());
			}
			else
			{
				statement.setString(++index, null);
			}

			statement.setTimestamp(++index, device.getDeactivatedOn());
			statement.setTimestamp(++index, device.getActivatedOn());
			statement.setString(++index, device.getVerificationPin());
			if (device.getPinEmailStatus() != null)
			{
				statement.setString(++index, device.getPinEmailStatus().getCode());
			}
			else
			{
				statement.setString(++index, null);
			}

			statement.setTimestamp(++index, device.getApprovedOn());
			statement.setString(++index, device.getApprovedBy());
			statement.setString(++index, RDBMSUtilities.getBooleanAsString(device.isLostStolen()));
			statement.setTimestamp(++index, device.getLostStolenOn());
			statement.setString(++index, device.getLocaleLangCode());

			// A VO without a domain stores SQL NULL in domain_id.
			if (device.getDomain() == null)
			{
				statement.setNull(++index, Types.INTEGER);
			}
			else
			{
				statement.setInt(++index, device.getDomain().getId());
			}

			//For the last connected on field, we don't have the date yet because the device was just created. So we default it to the created on date
			statement.executeUpdate();

			return deviceId;
		}
		catch (SQLException e)
		{
			if (RDBMSDataSource.isDataIntegrityException(e))
			{
				throw new DataIntegrityException(e);
			}
			else
			{
				throw new DAOException(e);
			}
		}
		finally
		{
			RDBMSDataSource.closeStatement(statement);
		}
	}

	/**
	 * Rewrites every mutable column of the row with the VO's id, including last_connected_on from
	 * the VO, so a VO loaded earlier can overwrite a newer timestamp written by updateLastConnect.
	 */
	protected static void update(Connection connection, GoDriveDeviceVO device) throws DAOException
	{
		PreparedStatement statement = null;

		try
		{
			StringBuffer buffer = new StringBuffer();
			String updateClause = UPDATE_CLAUSE;

			buffer.append(UPDATE_PREFIX);
			buffer.append(" ");
			buffer.append(TABLE_NAME);
			buffer.append(" ");
			buffer.append(updateClause);
			buffer.append(" ");
			buffer.append(WHERE_CLAUSE_BY_ID);

			statement = connection.prepareStatement(buffer.toString());

			int index = 0;

			// Binding order must follow UPDATE_CLAUSE exactly; the device id is bound last because
			// it belongs to the where clause.
			statement.setInt(++index, device.getUserId());
			statement.setString(++index, device.getUsername());
			statement.setString(++index, shortenOperatingSystem(device.getOperatingSystem()));
			statement.setString(++index, device.getClientType().getCode());
			statement.setString(++index, device.getStatus().getCode());
			statement.setString(++index, shortenClientSystemName(device.getClientSystemName()));
			statement.setString(++index, shortenFolder(device.getFolder()));

			if (device.getDeactivationSource() != null)
			{
				statement.setString(++index, device.getDeactivationSource().getCode());
			}
			else
			{
				statement.setString(++index, null);
			}

			statement.setTimestamp(++index, device.getDeactivatedOn());
			statement.setTimestamp(++index, device.getActivatedOn());
			statement.setString(++index, device.getVerificationPin());

			if (device.getPinEmailStatus() != null)
			{
				statement.setString(++index, device.getPinEmailStatus().getCode());
			}
			else
			{
				statement.setString(++index, null);
			}

			statement.setTimestamp(++index, device.getApprovedOn());
			statement.setString(++index, device.getApprovedBy());
			statement.setString(++index, RDBMSUtilities.getBooleanAsString(device.isLostStolen()));
			statement.setTimestamp(++index, device.getLostStolenOn());
			statement.setString(++index, device.getLocaleLangCode());
			statement.setTimestamp(++index, device.getLastConnectedOn());

			statement.setString(++index, device.getId());

			statement.executeUpdate();
		}
		catch (SQLException e)
		{
			if (RDBMSDataSource.isDataIntegrityException(e))
			{
				throw new DataIntegrityException(e);
			}
			else
			{
				throw new DAOException(e);
			}
		}
		finally
		{
			RDBMSDataSource.closeStatement(statement);
		}
	}

	/**
	 * Sets last_connected_on to the database's current time for one device and changes no other
	 * column.
	 */
	protected static void updateLastConnect(Connection connection, String device_id) throws DAOException
	{
		PreparedStatement statement = null;
		try
		{
			StringBuffer buffer = new StringBuffer();
			String updateClause = UPDATE_LAST_CONNECTED;

			buffer.append(UPDATE_PREFIX);
			buffer.append(" ");
			buffer.append(TABLE_NAME);
			buffer.append(" ");
			buffer.append(updateClause);
			buffer.append(" ");
			buffer.append(WHERE_CLAUSE_BY_ID);

			statement = connection.prepareStatement(buffer.toString());

			int index = 0;

			statement.setString(++index, device_id);

			statement.executeUpdate();
		}
		catch (SQLException e)
		{
			if (RDBMSDataSource.isDataIntegrityException(e))
			{
				throw new DataIntegrityException(e);
			}
			else
			{
				throw new DAOException(e);
			}
		}
		finally
		{
			RDBMSDataSource.closeStatement(statement);
		}
	}

	/**
	 * Writes only the dek column; the GoDriveEnabled search filter tests this column for null.
	 */
	protected static void addDeviceEncryptionKey(Connection connection, String device_id, String deviceEncryptionKey) throws DAOException
	{
		PreparedStatement statement = null;
		try
		{
			StringBuffer buffer = new StringBuffer();
			String updateClause = UPDATE_DEVICE_ENCRYPTION_KEY;

			buffer.append(UPDATE_PREFIX);
			buffer.append(" ");
			buffer.append(TABLE_NAME);
			buffer.append(" ");
			buffer.append(updateClause);
			buffer.append(" ");
			buffer.append(WHERE_CLAUSE_BY_ID);

			statement = connection.prepareStatement(buffer.toString());

			int index = 0;

			statement.setString(++index, deviceEncryptionKey);
			statement.setString(++index, device_id);

			statement.executeUpdate();
		}
		catch (SQLException e)
		{
			if (RDBMSDataSource.isDataIntegrityException(e))
			{
				throw new DataIntegrityException(e);
			}
			else
			{
				throw new DAOException(e);
			}
		}
		finally
		{
			RDBMSDataSource.closeStatement(statement);
		}
	}

	/**
	 * Reads only the dek column, which may come back null when none was stored; a missing device
	 * raises NoDataFoundException rather than returning a value.
	 */
	protected static String getDeviceEncryptionKey(Connection connection, String device_id) throws DAOException
	{
		String deviceEncyrptionKey = "";
		PreparedStatement statement = null;
		try
		{
			StringBuffer buffer = new StringBuffer();
			String selectClause = SELECT_DEK_CLAUSE;

			buffer.append(selectClause);
			buffer.append(" ");
			buffer.append(TABLE_NAME);
			buffer.append(" ");
			buffer.append(WHERE_CLAUSE_BY_ID);

			statement = connection.prepareStatement(buffer.toString());

			int index = 0;

			statement.setString(++index, device_id);

			ResultSet rs = statement.executeQuery();

			if (rs.next())
			{
				deviceEncyrptionKey = rs.getString(1);
			}
			else
			{
				throw new NoDataFoundException("No device found for device ID: " + device_id);
			}

			return deviceEncyrptionKey;
		}
		catch (SQLException e)
		{
			if (RDBMSDataSource.isDataIntegrityException(e))
			{
				throw new DataIntegrityException(e);
			}
			else
			{
				throw new DAOException(e);
			}
		}
		finally
		{
			RDBMSDataSource.closeStatement(statement);
		}
	}

	/**
	 * Returns the number of rows deleted, so 0 means the id matched nothing. Every Throwable, not
	 * only SQLException, is wrapped in DAOException.
	 */
	protected static int delete(Connection connection, String id) throws DAOException
	{
		int result = -1;

		PreparedStatement statement = null;

		try
		{
			StringBuilder buf = new StringBuilder(DELETE_PREFIX);

			buf.append(" ");
			buf.append(TABLE_NAME);
			buf.append(" ");
			buf.append(WHERE_CLAUSE_BY_ID);

			statement = connection.prepareStatement(buf.toString());
			statement.setString(1, id);
			return statement.executeUpdate();
		}
		catch (Throwable t)
		{
			throw new DAOException(t.getMessage(), t);
		}
		finally
		{
			RDBMSDataSource.closeStatement(statement);
		}
	}

	/**
	 * Deletes all devices of one user and returns how many rows were removed.
	 */
	protected static int deleteDevices(Connection connection, int userId) throws DAOException
	{
		int result = -1;

		PreparedStatement statement = null;

		try
		{
			StringBuilder buf = new StringBuilder(DELETE_PREFIX);

			buf.append(" ");
			buf.append(TABLE_NAME);
			buf.append(" ");
			buf.append(WHERE_CLAUSE_BY_USER_ID);

			statement = connection.prepareStatement(buf.toString());
			statement.setInt(1, userId);
			return statement.executeUpdate();
		}
		catch (Throwable t)
		{
			throw new DAOException(t.getMessage(), t);
		}
		finally
		{
			RDBMSDataSource.closeStatement(statement);
		}
	}

	/**
	 * Each active filter adds " where " the first time and " and " after that. For example, two
	 * statuses plus a username give " where status in ( ?,?) and lower(user_name) = ? ". With no
	 * filters and no sorting it returns an empty string.
	 */
	private static String generateWhereClause(DeviceSearchRequest request, boolean orderBy)
	{
		StringBuffer buf = new StringBuffer();
		boolean firstClause = true;

		// This is the first possible filter, so firstClause is always true here and no " and "
		// branch is needed.
		if ((request.getStatuses() != null) && (request.getStatuses().size() > 0))
		{
			if (firstClause)
			{
				buf.append(" where ");
				firstClause = false;
			}

			buf.append("status in ( ");

			boolean firstOne = true;

			// Writes one "?" per status, separated by commas, and setStatmentValues binds one code
			// per status in list order.
			for (int i = 0; i < request.getStatuses().size(); i++)
			{
				if (!firstOne)
				{
					buf.append(",");
				}
				else
				{
					firstOne = false;
				}

				buf.append("?");
			}

			buf.append(")");
		}

		// A tri-state Boolean where null means no filter; the clause tests dek for null and has no
		// placeholder, so setStatmentValues binds nothing for it.
		if (request.getGoDriveEnabled() != null)
		{
			if (firstClause)
			{
				buf.append(" where ");
				firstClause = false;
			}
			else
			{
				buf.append(" and ");
			}

			if (request.getGoDriveEnabled())
			{
				buf.append("dek is not NULL ");
			}
			else
			{
				buf.append("dek is NULL ");
			}
		}

		// Only a true flag filters; false adds no condition, so it never restricts the search to
		// devices not marked lost or stolen.
		if (request.isLostStolen())
		{
			if (firstClause)
			{
				buf.append(" where ");
				firstClause = false;
			}
			else
			{
				buf.append(" and ");
			}

			buf.append("lost_stolen = ? ");
		}

		if (!StringUtilities.isEmpty(request.getClientSystemName()))
		{
			if (firstClause)
			{
				buf.append(" where ");
				firstClause = false;
			}
			else
			{
				buf.append(" and ");
			}

			// The column is lowercased in SQL and the bound value in setStatmentValues, which
			// makes the match case-insensitive; the same holds for os_name and user_name.
			buf.append("lower(client_system_name) = ? ");
		}

		if (!StringUtilities.isEmpty(request.getOperatingSystem()))
		{
			if (firstClause)
			{
				buf.append(" where ");
				firstClause = false;
			}
			else
			{
				buf.append(" and ");
			}

			buf.append("lower(os_name) = ? ");
		}

		if (!StringUtilities.isEmpty(request.getUsername()))
		{
			if (firstClause)
			{
				buf.append(" where ");
				firstClause = false;
			}
			else
			{
				buf.append(" and ");
			}

			buf.append("lower(user_name) = ? ");
		}

		if (request.getClientType() != null)
		{
			if (firstClause)
			{
				buf.append(" where ");
				firstClause = false;
			}
			else
			{
				buf.append(" and ");
			}

			buf.append("client_type = ? ");
		}

		if (request.getActivatedOnStart() != null)
		{
			if (firstClause)
			{
				buf.append(" where ");
				firstClause = false;
			}
			else
			{
				buf.append(" and ");
			}

			buf.append("activated_on >= ? ");
		}

		if (request.getActivatedOnEnd() != null)
		{
			if (firstClause)
			{
				buf.append(" where ");
				firstClause = false;
			}
			else
			{
				buf.append(" and ");
			}

			buf.append("activated_on <= ? ");
		}

		if (request.getUserIds() != null && request.getUserIds().size() > 0)
		{
			if (firstClause)
			{
				buf.append(" where ");
				firstClause = false;
			}
			else
			{
				buf.append(" and ");
			}

			boolean first = true;

			buf.append("user_id in (");

			for (int i = 0; i < request.getUserIds().size(); i++)
			{
				if (first)
				{
					first = false;
				}
				else
				{
					buf.append(",");
				}

				buf.append("?");
			}

			buf.append(")");
		}

		if (!CollectionsUtilities.isEmpty(request.getDomains()))
		{
			// Domain filtering is delegated to RDBMSUtilities, which gets !firstClause, true when
			// an earlier filter has already opened the where clause.
			buf.append(RDBMSUtilities.getDomainWhereClause(request.getDomains(), !firstClause,true));
			firstClause = false;
		}

		// A sort column not found in the select list is dropped silently and leaves the result
		// unordered, so only names taken from SELECT_CLAUSE reach the order by text.
		if (orderBy)
		{
			if (!StringUtilities.isEmpty(request.getSortColumn()))
			{
				String sortColumn = getSortColumn(request.getSortColumn());
				if (sortColumn != null)
				{
					buf.append(" order by " + sortColumn);
					buf.append(" " + request.getSortOrder().getCode());
				}
			}
		}
		return buf.toString();
	}

	// returns the matching column name from the select clause, or null if the column is not selected
	private static String getSortColumn(String column)
	{
		// Extracts the text between "Select" and the last "from", so the "from" inside
		// deactivated_from does not cut it short. For example "LAST_CONNECTED_ON " returns
		// "last_connected_on", while "dek" returns null because it is not selected.
		String columns = SELECT_CLAUSE.substring("Select".length(), SELECT_CLAUSE.lastIndexOf("from"));
		for (String name : columns.split(","))
		{
			if (name.trim().equalsIgnoreCase(column.trim()))
			{
				return name.trim();
			}
		}
		return null;
	}

	// parameters must be bound in the same order as the clauses built in generateWhereClause
	private static void setStatmentValues(PreparedStatement statement, DeviceSearchRequest request) throws SQLException
	{
		// The index rises before each bind, so the first placeholder is 1; a filter added to
		// generateWhereClause needs a bind in the same position here.
		int statementIndex = 0;

		if ((request.getStatuses() != null) && (request.getStatuses().size() > 0))
		{
			for (DeviceClientStatus status : request.getStatuses())
			{
				statementIndex++;
				statement.setString(statementIndex, status.getCode());
			}
		}

		if (request.isLostStolen())
		{
			statementIndex++;
			// The lost_stolen clause only ever compares against the stored form of true.
			statement.setString(statementIndex, RDBMSUtilities.getBooleanAsString(true));
		}

		if (!StringUtilities.isEmpty(request.getClientSystemName()))
		{
			statementIndex++;
			statement.setString(statementIndex, request.getClientSystemName().toLowerCase());
		}

		if (!StringUtilities.isEmpty(request.getOperatingSystem()))
		{
			statementIndex++;
			statement.setString(statementIndex, request.getOperatingSystem().toLowerCase());
		}

		if (!StringUtilities.isEmpty(request.getUsername()))
		{
			statementIndex++;
			statement.setString(statementIndex, request.getUsername().toLowerCase());
		}

		if (request.getClientType() != null)
		{
			statementIndex++;
			statement.setString(statementIndex, request.getClientType().getCode());
		}

		if (request.getActivatedOnStart() != null)
		{
			statementIndex++;
			// The request's date becomes a Timestamp through its millisecond value, so both bounds
			// of the activated_on range keep their time of day.
			statement.setTimestamp(statementIndex, new Timestamp(request.getActivatedOnStart().getTime()));
		}

		if (request.getActivatedOnEnd() != null)
		{
			statementIndex++;
			statement.setTimestamp(statementIndex, new Timestamp(request.getActivatedOnEnd().getTime()));
		}

		if (request.getUserIds() != null && request.getUserIds().size() > 0)
		{
			for (Integer userId : request.getUserIds())
			{
				statementIndex++;
				statement.setInt(statementIndex, userId);
			}
		}

		if (!CollectionsUtilities.isEmpty(request.getDomains()))
		{
			// Domain values start after the statementIndex placeholders already bound, which is
			// why this branch must stay last.
			RDBMSUtilities.addDomainParameters(statementIndex, statement, request.getDomains());
		}
	}

	/**
	 * Reads columns by position, from 1 to 22, so it works only on a ResultSet whose columns
	 * follow SELECT_CLAUSE.
	 */
	private static GoDriveDeviceVO mapDevice(ResultSet rs) throws SQLException
	{
		GoDriveDeviceVO vo = new GoDriveDeviceVO();

		int index = 0;

		vo.setId(rs.getString(++index));
		vo.setUserId(rs.getInt(++index));
		vo.setUsername(rs.getString(++index));
		vo.setOperatingSystem(rs.getString(++index));
		vo.setClientType(DeviceClientType.parse(rs.getString(++index)));
		vo.setStatus(DeviceClientStatus.parse(rs.getString(++index)));
		vo.setClientSystemName(rs.getString(++index));
		vo.setFolder(rs.getString(++index));

		// An empty or null source leaves the VO field unset instead of calling parse.
		String deactivationSource = rs.getString(++index);
		if (!StringUtilities.isEmpty(deactivationSource))
		{
			vo.setDeactivationSource(DeviceDeactivationSource.parse(deactivationSource));
		}

		vo.setDeactivatedOn(rs.getTimestamp(++index));
		vo.setActivatedOn(rs.getTimestamp(++index));
		vo.setVerificationPin(rs.getString(++index));

		String strPinEmailStatus = rs.getString(++index);

		if (!StringUtilities.isEmpty(strPinEmailStatus))
		{
			vo.setPinEmailStatus(DevicePinEmailStatus.parse(strPinEmailStatus));
		}

		vo.setApprovedOn(rs.getTimestamp(++index));
		vo.setApprovedBy(rs.getString(++index));
		vo.setLostStolen(RDBMSUtilities.getStringAsBoolean(rs.getString(++index)));
		vo.setLostStolenOn(rs.getTimestamp(++index));
		vo.setLocaleLangCode(rs.getString(++index));
		vo.setModifiedOn(rs.getTimestamp(++index));
		vo.setCreatedOn(rs.getTimestamp(++index));
		vo.setLastConnectedOn(rs.getTimestamp(++index));
		// getInt returns 0 for a SQL NULL domain_id, so rows stored without a domain pass 0 to
		// DomainWorker.getDomain.
		vo.setDomain(DomainWorker.getDomain(rs.getInt(++index)));

		return vo;
	}

	private static String shortenOperatingSystem(String name)
	{
		// A limit of 100 is used for the operating system and the client system name, and 256 for
		// the folder.
		int maxLength = 100;
		return StringUtilities.shorten(name, maxLength);
	}

	private static String shortenClientSystemName(String name)
	{
		int maxLength = 100;
		return StringUtilities.shorten(name, maxLength);
	}

	private static String shortenFolder(String folder)
	{
		int maxLength = 256;
		return StringUtilities.shorten(folder, maxLength);
	}

	/**
	 * Changes domain_id on every device of the user in a single statement and leaves user_name and
	 * modified_on as they are.
	 */
	protected static void switchUserDomains(Connection connection, int userId, int newDomainId) throws DAOException
	{
		PreparedStatement statement = null;
		try
		{
			StringBuilder buf = new StringBuilder(UPDATE_PREFIX);

			buf.append(" ");
			buf.append(TABLE_NAME);
			buf.append(" set domain_id=? where user_id=?");

			statement = connection.prepareStatement(buf.toString());

			int index = 0;
			statement.setInt(++index, newDomainId);
			statement.setInt(++index, userId);
			statement.executeUpdate();
		}
		catch (SQLException e)
		{
			throw new DAOException(e.getMessage(), e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(statement);
		}
	}
}
