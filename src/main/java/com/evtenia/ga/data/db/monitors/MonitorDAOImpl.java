package com.evtenia.ga.data.db.monitors;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.ga.core.monitors.ActionType;
import com.evtenia.ga.core.monitors.MonitorRunningStatus;
import com.evtenia.ga.core.monitors.MonitorType;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds no fields and only static methods. The methods share nothing but the connection each
 * caller passes in, and several of them depend on the exact column order of their own SQL text.
 */
public class MonitorDAOImpl
{
    /**
     * Get a list of monitors of a specific monitor type.
     *
     * @param conn SQL connection with which to perform query.
     * @param monitorType The monitor type to search for.
     * @param userDomains Domain resource constraints.
     * @return A list of all matching monitors.
     * @throws DAOException An error occurred.
     */
    protected static List<MonitorVO> getMonitorsByType( Connection conn,
                                                        MonitorType monitorType,
                                                        List<DomainVO> userDomains ) throws DAOException
    {
        PreparedStatement stmt = null;
        try
        {
            int ndx = 0;
            // Lists every monitor of one type whose agent and agent group ids are both 0, limited
            // by the domain clause built on alias m. The inner joins drop any monitor that lacks a
            // dpa_monitor_action or dpa_monitor_def row, so such a monitor never appears here even
            // though it exists in dpa_monitor.
            String sql = "select m.monitor_id, m.monitor_name, m.monitor_desc, " +
                                  "m.status, m.monitor_type, m.prev_fire_time, " +
                                  "m.next_fire_time, m.modified_on, m.domain_id, " +
                                  "a.last_run_time, d.monitor_def " +
                                  "from dpa_monitor m " +
                                  "join dpa_monitor_action a on m.monitor_id=a.monitor_id " +
                                  "join dpa_monitor_def d on m.monitor_id=d.monitor_id " +
                                  "where m.monitor_type=? and m.agent_id=0 and m.agent_group_id=0" +
                                  RDBMSUtilities.getDomainWhereClause( userDomains, true, true, "m" );
            stmt = conn.prepareStatement( sql );
            // The type code fills placeholder 1. The domain values follow in the order the domain
            // clause text was appended. The index addDomainParameters returns is ignored because
            // nothing is bound after the domain values.
            stmt.setInt( ++ndx, monitorType.getCode() );
            RDBMSUtilities.addDomainParameters( ndx, stmt, userDomains );

            // The same counter is reused for 1-based column positions. It is reset here and again
            // after each row, so every row is read from column 1.
            ndx = 0;
            ResultSet rs = stmt.executeQuery();
            List<MonitorVO> monitorVOs = new ArrayList<MonitorVO>();
            while ( rs.next() )
            {
                MonitorVO monitorVO = new MonitorVO();

                monitorVO.setId( rs.getInt( ++ndx ) );
                monitorVO.setName( rs.getString( ++ndx ) );
                monitorVO.setDescription( rs.getString( ++ndx ) );
                monitorVO.setStatus( rs.getString( ++ndx ) );
                monitorVO.setMonitorType( MonitorType.parse( rs.getInt( ++ndx ) ) );
                monitorVO.setPreviousFireTime( rs.getLong( ++ndx ) );
                monitorVO.setNextFireTime( rs.getLong( ++ndx ) );
                monitorVO.setModifiedOn( rs.getTimestamp( ++ndx ) );
                monitorVO.setDomainId( rs.getInt( ++ndx ) );
                monitorVO.setActionLastRunTime( rs.getLong( ++ndx ) );

                // Column 11, monitor_def, is read as raw bytes and decoded as UTF-8, the charset
                // that insertMonitorDefinition and updateMonitorDefinition use to encode it. A
                // null column leaves the VO's definition XML unset.
                byte[] monitorDefBytes = rs.getBytes( ++ndx );
                if ( monitorDefBytes != null )
                    monitorVO.setMonitorDefinitionXml( new String( monitorDefBytes, "UTF-8" ) );

                ndx = 0;
                monitorVOs.add( monitorVO );
            }

            return monitorVOs;
        }
        catch( Throwable t )
        {
            // Every failure, including SQL errors and an unsupported-encoding error from the
            // String constructor, is wrapped in a DAOException, so callers see one exception type.
            throw new DAOException( t );
        }
        finally
        {
            // Runs on success and failure alike, so the statement is always released. The
            // connection belongs to the caller and stays open.
            RDBMSDataSource.closeStatement( stmt );
        }
    }

    protected static List<MonitorVO> getMonitorsByUser( Connection connection, String runUser ) throws DAOException
    {
        PreparedStatement stmt = null;
        try
        {
            // Matches run_user without regard to case by lowering both the column and the
            // argument, so an argument of "Ops" matches a stored "OPS". The nine selected columns
            // must stay in the order currentRowToVO reads them. The rows come back sorted by
            // monitor_name.
            stmt = connection.prepareStatement( "select monitor_id, monitor_name, " +
                                                "monitor_desc, status, modified_on, " +
                                                "modified_by, domain_id, agent_id, agent_group_id " +
                                                "from dpa_monitor where lower(run_user)=? order by monitor_name" );
            int ndx = 0;
            // A null runUser fails on toLowerCase before the query runs, and the catch below
            // reports it as a DAOException.
            stmt.setString( ++ndx, runUser.toLowerCase() );

            ResultSet rs = stmt.executeQuery();
            List<MonitorVO> monitorVOs = new ArrayList<MonitorVO>();
            while ( rs.next() )
            {
                // currentRowToVO reads fixed positions 1 to 9, which line up with the select list
                // above.
                MonitorVO monitorVO = currentRowToVO( rs );
                monitorVOs.add( monitorVO );
            }

            return monitorVOs;
        }
        catch( Throwable t )
        {
            throw new DAOException( t );
        }
        finally
        {
            RDBMSDataSource.closeStatement( stmt );
        }
    }

    protected static List<MonitorVO> getMonitorsByProjectLocation( Connection connection, String projectPath, DomainVO userDomain ) throws DAOException
    {
        PreparedStatement stmt = null;
        try
        {
            // Project location is compared without regard to case, and only rows with agent and
            // agent group ids of 0 qualify. This variant passes a single DomainVO to
            // getDomainWhereClause and selects seven columns, so rows are mapped inline instead of
            // through currentRowToVO, which reads nine.
            stmt = connection.prepareStatement( "select monitor_id, monitor_name, " +
                                                "monitor_desc, status, modified_on, " +
                                                "modified_by, domain_id " +
                                                "from dpa_monitor where lower(proj_loc)=? " +
                                                "and agent_id=0 and agent_group_id=0" + 
                                                RDBMSUtilities.getDomainWhereClause( userDomain, true, false ) +
                                                "order by monitor_name" );
            int ndx = 0;
            // Only the project path is bound here. A null path fails on toLowerCase and is
            // reported as a DAOException.
            stmt.setString( ++ndx, projectPath.toLowerCase() );

            ndx = 0;
            ResultSet rs = stmt.executeQuery();
            List<MonitorVO> monitorVOs = new ArrayList<MonitorVO>();
            while ( rs.next() )
            {
                MonitorVO monitorVO = new MonitorVO();

                // Columns are read in select order: id, name, description, status, modified_on,
                // modified_by and domain_id. Agent ids are not selected, so their setters are not
                // called.
                monitorVO.setId( rs.getInt( ++ndx ) );
                monitorVO.setName( rs.getString( ++ndx ) );
                monitorVO.setDescription( rs.getString( ++ndx ) );
                monitorVO.setStatus( rs.getString( ++ndx ) );
                monitorVO.setModifiedOn( rs.getTimestamp( ++ndx ) );
                monitorVO.setModifiedBy( rs.getString( ++ndx ) );
                monitorVO.setDomainId( rs.getInt( ++ndx ) );

                ndx = 0;
                monitorVOs.add( monitorVO );
            }

            return monitorVOs;
        }
        catch( Throwable t )
        {
            throw new DAOException( t );
        }
        finally
        {
            RDBMSDataSource.closeStatement( stmt );
        }
    }

    protected static int updateUserPassword( Connection connection, String runUser, String password, String modifiedBy ) throws DAOException
    {
        PreparedStatement stmt = null;
        try
        {
            // Changes the stored password on every monitor whose run_user matches without regard
            // to case. It stamps modified_by in lowercase and takes modified_on from the database
            // clock. The result is the number of monitors changed, 0 when no monitor runs as that
            // user.
            String query = "update dpa_monitor set user_password=?, modified_by=lower(?), modified_on=current_timestamp where lower(run_user)=?";
            stmt = connection.prepareStatement( query );

            int idx = 0;
            // The password is bound as given, without the getEmptyStringAsSpace step that insert
            // and update apply to user_password.
            stmt.setString( ++idx, password );
            stmt.setString( ++idx, modifiedBy );
            stmt.setString( ++idx, runUser.toLowerCase() );

            return stmt.executeUpdate();
        }
        catch( Throwable t )
        {
            throw new DAOException( t );
        }
        finally
        {
            RDBMSDataSource.closeStatement( stmt );
        }
    }

    protected static List<MonitorVO> getMonitors( Connection connection, MonitorSearchRequest request ) throws DAOException
    {
        // The shared select for the paged search. The join condition means only monitors with a
        // dpa_monitor_action row appear. The column order here fixes the read order in the loop
        // further down, so the two must change together.
        final String SELECT_JOIN_SQL = "select m.monitor_id, m.monitor_name, m.monitor_desc, " +
                                             "m.status, m.monitor_type, m.trigger_def, " +
                                             "m.prev_fire_time, m.next_fire_time, m.running, " +
                                             "m.num_fires, m.num_misfires, " +
                                             "m.created_by, m.created_on, m.modified_by, " +
                                             "m.modified_on, m.domain_id, m.agent_id, m.agent_group_id, " +
                                             "a.action_type, a.last_run_time, a.run_count " +
                                             "from dpa_monitor m, dpa_monitor_action a " +
                                             "where m.monitor_id=a.monitor_id";
        PreparedStatement stmt = null;
        try
        {
            // The sort column and direction are placed in the SQL text, not bound as parameters.
            // For that reason they are checked by validateOrderBy against MonitorSortColumns
            // before any SQL is built from them.
            final String sortDirection = request.getSortOrder().getCode();
            final String sortColumn = request.getSortColumn();

            RDBMSUtilities.validateOrderBy( MonitorSortColumns.getInstance(), sortColumn, sortDirection );

            String sql;
            // Filter conditions come right after the join condition, then the domain clause on
            // alias m, then the agent tests. The parameters are bound later in that same order:
            // filters, domains, agent, agent group.
            sql = SELECT_JOIN_SQL + RDBMSUtilities.getFiltersClause( connection, true, request.getFilters() );

            sql += RDBMSUtilities.getDomainWhereClause( request.getDomains(), true, true, "m" );
            // Collects the agent and agent group values in the order their placeholders are
            // appended. Each value is boxed as an Integer, so the binding loop below takes its
            // setInt branch.
            List<Object> params = new ArrayList<Object>( 4 );

            // Agent and agent group are constrained only when they are zero or more, the same
            // tests the count query uses, so the two queries agree.
            if ( request.getAgentId() >= 0 )
            {
                sql += " and m.agent_id=?";
                params.add( request.getAgentId() );
            }

            if ( request.getAgentGroupId() >= 0 )
            {
                sql += " and m.agent_group_id=?";
                params.add( request.getAgentGroupId() );
            }
            
            sql += " order by ";

            // Sorting by next_fire_time first sorts by status in the opposite direction. For
            // sortColumn next_fire_time and direction asc, the tail becomes " order by m.status
            // desc,next_fire_time asc".
            if( sortColumn.equalsIgnoreCase( "next_fire_time" ) )
            {
                sql += "m.status ";
                sql += ("asc".equalsIgnoreCase( sortDirection ) ? "desc" : "asc");
                sql += ",";
            }

            // Sorting by name uses monitor_name_lc, the lowercased copy that insert and update
            // maintain, so name order ignores case. Any other validated column is used as given.
            sql += "monitor_name".equalsIgnoreCase( sortColumn ) ? "m.monitor_name_lc" : sortColumn;

            sql += " " + sortDirection;

            stmt = connection.prepareStatement( sql );
            // The fetch size hint equals the page size, which is the largest number of rows the
            // loop below keeps.
            stmt.setFetchSize( request.getItemsPerPage() );

            // setFilterParameters and addDomainParameters each return the last index they filled.
            // The agent values bound next therefore land on the following placeholders.
            int ndx = RDBMSUtilities.setFilterParameters( 0, stmt, request.getFilters() );
            ndx = RDBMSUtilities.addDomainParameters( ndx, stmt, request.getDomains() );

            if( !params.isEmpty() )
            {
                Iterator<Object> iter = params.iterator();
                while( iter.hasNext() )
                {
                    Object param = iter.next();
                    // Values are bound according to their runtime type. An unexpected type raises
                    // a DAOException, which the outer catch wraps in a second DAOException.
                    if( param instanceof String )
                        stmt.setString( ++ndx, (String)param );
                    else if( param instanceof Long )
                        stmt.setLong( ++ndx, ((Long)param).longValue() );
                    else if( param instanceof Integer )
                        stmt.setInt( ++ndx, ((Integer)param).intValue() );
                    else
                        throw new DAOException( "Unplanned for type in query." );
                }
            }

            ResultSet rs = stmt.executeQuery();
            List<MonitorVO> monitorVOs = new ArrayList<MonitorVO>( request.getItemsPerPage() );
            int addedCount =  0;
            int skipCount = 0;

            ndx = 0;
            while ( rs.next() )
            {
                // Paging happens in Java: the first offset rows are read and thrown away. With
                // offset 20 and 10 items per page, rows 1 to 20 are skipped and rows 21 to 30 are
                // returned.
                if ( skipCount++ < request.getOffset() )
                    continue;

                MonitorVO monitorVO = new MonitorVO();

                // Twenty-one columns are read in the order of SELECT_JOIN_SQL. A column added to
                // that select must be read here at the same position, or every later field shifts.
                monitorVO.setId( rs.getInt( ++ndx ) );
                monitorVO.setName( rs.getString( ++ndx ) );
                monitorVO.setDescription( rs.getString( ++ndx ) );
                monitorVO.setStatus( rs.getString( ++ndx ) );
                monitorVO.setMonitorType( MonitorType.parse( rs.getInt( ++ndx ) ) );
                monitorVO.setTriggerDefinition( rs.getString( ++ndx ) );
                monitorVO.setPreviousFireTime( rs.getLong( ++ndx ) );
                monitorVO.setNextFireTime( rs.getLong( ++ndx ) );
                monitorVO.setRunningStatus( MonitorRunningStatus.parse( rs.getString( ++ndx ) ) );
                monitorVO.setNumFires( rs.getInt( ++ndx ) );
                monitorVO.setNumMisfires( rs.getInt( ++ndx ) );
                monitorVO.setCreatedBy( rs.getString( ++ndx ) );
                monitorVO.setCreatedOn( rs.getTimestamp( ++ndx ) );
                monitorVO.setModifiedBy( rs.getString( ++ndx ) );
                monitorVO.setModifiedOn( rs.getTimestamp( ++ndx ) );
                monitorVO.setDomainId( rs.getInt( ++ndx ) );
                monitorVO.setAgentId( rs.getInt( ++ndx ) );
                monitorVO.setAgentGroupId( rs.getInt( ++ndx ) );
                // action_type is read as a short here, while getDetails and find read the same
                // column as an int before ActionType.parse.
                monitorVO.setActionType( ActionType.parse( rs.getShort( ++ndx ) ) );
                monitorVO.setActionLastRunTime(rs.getLong( ++ndx ) );
                monitorVO.setActionRunCount(rs.getLong( ++ndx ) );

                ndx = 0;
                monitorVOs.add( monitorVO );

                // The loop stops once a full page is held. With an items-per-page value of 0, the
                // first kept row is still added before this check ends the loop.
                if ( ++addedCount >= request.getItemsPerPage() )
                    break;
            }

            return monitorVOs;
        }
        catch( Throwable t )
        {
            throw new DAOException( t );
        }
        finally
        {
            RDBMSDataSource.closeStatement( stmt );
        }
    }

    /**
     * Get a list of monitors of an individual domain affiliation.
     * @param conn SQL connection with which to perform query.
     * @param userDomains List of accessible user domain resources.
     * @throws DAOException An error occurred.
     */
    protected static List<MonitorVO> getMonitors( Connection conn, List<DomainVO> userDomains ) throws DAOException
    {
        PreparedStatement stmt = null;
        try
        {
            // Lists the monitors in the user's domains for every agent and agent group, sorted by
            // name. It selects the nine columns currentRowToVO expects.
            String sql = "select monitor_id, monitor_name, monitor_desc, " +
                                  "status, modified_on, modified_by, domain_id, agent_id, agent_group_id " +
                                  "from dpa_monitor ";
            sql += RDBMSUtilities.getDomainWhereClause( userDomains, false, true );
            sql += "order by monitor_name";
            stmt = conn.prepareStatement( sql );

            // Domain parameters start after index 0 because the domain clause holds the only
            // placeholders in this statement.
            RDBMSUtilities.addDomainParameters( 0, stmt, userDomains );

            ResultSet rs = stmt.executeQuery();
            List<MonitorVO> monitorVOs = new ArrayList<MonitorVO>();
            while ( rs.next() )
            {
                MonitorVO monitorVO = currentRowToVO( rs );
                monitorVOs.add( monitorVO );
            }

            return monitorVOs;
        }
        catch( Throwable t )
        {
            throw new DAOException( t );
        }
        finally
        {
            RDBMSDataSource.closeStatement( stmt );
        }
    }

    /**
     * Maps the current row, which the caller must already have advanced to. It reads fixed
     * positions 1 to 9: id, name, description, status, modified_on, modified_by, domain_id,
     * agent_id, agent_group_id. It neither advances nor closes the result set, and an SQLException
     * reaches the caller unwrapped.
     */
    protected static MonitorVO currentRowToVO( ResultSet rs ) throws SQLException
    {
        MonitorVO monitorVO = new MonitorVO();

        int ndx = 0;
        monitorVO.setId( rs.getInt( ++ndx ) );
        monitorVO.setName( rs.getString( ++ndx ) );
        monitorVO.setDescription( rs.getString( ++ndx ) );
        monitorVO.setStatus( rs.getString( ++ndx ) );
        monitorVO.setModifiedOn( rs.getTimestamp( ++ndx ) );
        monitorVO.setModifiedBy( rs.getString( ++ndx ) );
        monitorVO.setDomainId( rs.getInt( ++ndx ) );
        monitorVO.setAgentId( rs.getInt( ++ndx ) );
        monitorVO.setAgentGroupId( rs.getInt( ++ndx ) );

        return monitorVO;
    }

    protected static int getMonitorCount( Connection connection, MonitorSearchRequest request ) throws DAOException
    {
        PreparedStatement stmt = null;

        try
        {
            String sql;
            // Counts the rows getMonitors pages through. It uses the same join, filters, domain
            // clause and agent tests, so a total and its pages agree. Sort order and offset play
            // no part in the count.
            String SELECT_JOIN_SQL = "select count(*) from dpa_monitor m, dpa_monitor_action a where m.monitor_id=a.monitor_id";

            sql = SELECT_JOIN_SQL + RDBMSUtilities.getFiltersClause( connection, true, request.getFilters() );

            sql += RDBMSUtilities.getDomainWhereClause( request.getDomains(), true, true, "m" );
            if ( request.getAgentId() >= 0 )
                sql += " and m.agent_id=?";
            if ( request.getAgentGroupId() >= 0 )
                sql += " and m.agent_group_id=?";

            stmt = connection.prepareStatement( sql );

            int ndx = RDBMSUtilities.setFilterParameters( 0, stmt, request.getFilters() );
            ndx = RDBMSUtilities.addDomainParameters( ndx, stmt, request.getDomains() );
            // Values are bound in clause order. These agent tests repeat the ones above, so a
            // value is bound only when its placeholder was appended.
            if ( request.getAgentId() >= 0 )
                stmt.setInt( ++ndx, request.getAgentId() );
            if ( request.getAgentGroupId() >= 0 )
                stmt.setInt( ++ndx, request.getAgentGroupId() );

            ResultSet rs = stmt.executeQuery();
            // count(*) without grouping yields one row, so the NoDataFoundException branch runs
            // only if the driver returns none. That exception is then wrapped as a DAOException by
            // the catch below.
            if ( rs.next() )
                return rs.getInt( 1 );
            else
                throw new NoDataFoundException( "Nothing to count." );
        }
        catch( Throwable t )
        {
            throw new DAOException( t );
        }
        finally
        {
            RDBMSDataSource.closeStatement( stmt );
        }
    }

    protected static int getMonitorStatisticCount( Connection conn ) throws DAOException
    {
        PreparedStatement stmt = null;
        try
        {
            // Counts every monitor row with no domain, agent or status limit. The result is 0 if
            // no row comes back.
            stmt = conn.prepareStatement( "select count(*) from dpa_monitor" );

            int numRows = 0;
            ResultSet rs = stmt.executeQuery();

            if ( rs.next() )
                numRows = rs.getInt( 1 );

            return numRows;
        }
        catch( Throwable t )
        {
            throw new DAOException( t );
        }
        finally
        {
            RDBMSDataSource.closeStatement( stmt );
        }
    }

    /**
     * Get details of the monitor.
     * @param conn SQL connection with which to perform query.
     * @param monitorVO The monitor whose details to retrieve.
     */
    protected static MonitorVO getDetails( Connection conn, MonitorVO monitorVO ) throws DAOException
    {
        PreparedStatement stmt = null;
        try
        {
            // Joins the monitor with its action and definition rows by id, so a monitor missing
            // either row is reported as not found. The 26 columns are read below in exactly this
            // order.
            stmt = conn.prepareStatement( "select dpa_monitor.monitor_id, monitor_name, monitor_desc, status, monitor_type, " +
                                          "trigger_def, prev_fire_time, next_fire_time, running, num_fires, num_misfires, " +
                                          "action_type, action_def, " +
                                          "monitor_def, created_by, created_on, modified_by, modified_on, " +
                                          "domain_id, proj_loc, run_user, user_password, last_run_time, run_count, " +
                                          "agent_id, agent_group_id " +
                                          "from dpa_monitor, dpa_monitor_action, dpa_monitor_def " +
                                          "where dpa_monitor.monitor_id=? " +
                                          "and dpa_monitor.monitor_id=dpa_monitor_action.monitor_id " +
                                          "and dpa_monitor.monitor_id=dpa_monitor_def.monitor_id" );

            // Only the id of the passed VO is used. The result is a new VO, and the argument is
            // left unchanged.
            stmt.setInt( 1, monitorVO.getId() );
            ResultSet rs = stmt.executeQuery();

            if ( rs.next() )
            {
                MonitorVO returnVO = new MonitorVO();

                int ndx = 0;
                returnVO.setId( rs.getInt( ++ndx ) );
                returnVO.setName( rs.getString( ++ndx ) );
                returnVO.setDescription( rs.getString( ++ndx ) );
                returnVO.setStatus( rs.getString( ++ndx ) );
                returnVO.setMonitorType( MonitorType.parse( rs.getInt( ++ndx ) ) );
                returnVO.setTriggerDefinition( rs.getString( ++ndx ) );
                returnVO.setPreviousFireTime( rs.getLong( ++ndx ) );
                returnVO.setNextFireTime( rs.getLong( ++ndx ) );
                returnVO.setRunningStatus( MonitorRunningStatus.parse( rs.getString( ++ndx ) ) );
                returnVO.setNumFires( rs.getInt( ++ndx ) );
                returnVO.setNumMisfires( rs.getInt( ++ndx ) );

                // action_def and monitor_def are stored as bytes and decoded as UTF-8. A null
                // column leaves the matching XML field unset.
                returnVO.setActionType( ActionType.parse( rs.getInt( ++ndx ) ) );
                byte[] actionXmlBytes = rs.getBytes( ++ndx );
                if( actionXmlBytes != null )
                    returnVO.setActionXml( new String( actionXmlBytes, "UTF-8" ) );

                byte[] monitorDefBytes = rs.getBytes( ++ndx );
                if ( monitorDefBytes != null )
                    returnVO.setMonitorDefinitionXml( new String( monitorDefBytes, "UTF-8" ) );

                returnVO.setCreatedBy( rs.getString( ++ndx ) );
                returnVO.setCreatedOn( rs.getTimestamp( ++ndx ) );
                returnVO.setModifiedBy( rs.getString( ++ndx ) );
                returnVO.setModifiedOn( rs.getTimestamp( ++ndx ) );
                returnVO.setDomainId( rs.getInt( ++ndx ) );
                // Project and run user are read through getEmptyStringAsSpace and the password
                // through getSpaceAsEmptyString. insert and update write all three through
                // getEmptyStringAsSpace.
                returnVO.setProject( RDBMSUtilities.getEmptyStringAsSpace( rs.getString( ++ndx ) ) );
                returnVO.setRunUser( RDBMSUtilities.getEmptyStringAsSpace( rs.getString( ++ndx ) ) );
                returnVO.setPassword( RDBMSUtilities.getSpaceAsEmptyString( rs.getString( ++ndx ) ) );
                returnVO.setActionLastRunTime( rs.getLong( ++ndx ) );
                returnVO.setActionRunCount( rs.getLong( ++ndx ) );
                returnVO.setAgentId( rs.getInt( ++ndx ) );
                returnVO.setAgentGroupId( rs.getInt( ++ndx ) );

                return returnVO;
            }
            else
            {
                throw new NoDataFoundException( "No data found: " + monitorVO.getId() );
            }
        }
        catch ( NoDataFoundException nde )
        {
            // NoDataFoundException is caught ahead of the Throwable handler, so it reaches the
            // caller as itself rather than wrapped in a DAOException.
            throw nde;
        }
        catch( Throwable t )
        {
            throw new DAOException( t );
        }
        finally
        {
            RDBMSDataSource.closeStatement( stmt );
        }
    }

    protected static List<MonitorVO> getMonitorsForAgent( Connection conn, int agentId ) throws DAOException
    {
        PreparedStatement stmt = null;
        try
        {
            // Returns every monitor assigned to one agent id, whatever its domain or agent group,
            // in no set order, with its action and definition XML. Fire times, counts and audit
            // columns are not selected.
            stmt = conn.prepareStatement( "select dpa_monitor.monitor_id, monitor_name, monitor_desc, status, monitor_type, " +
                                          "trigger_def, action_type, action_def, " +
                                          "monitor_def, domain_id, proj_loc, run_user, " +
                                          "user_password, agent_id, agent_group_id " +
                                          "from dpa_monitor, dpa_monitor_action, dpa_monitor_def " +
                                          "where dpa_monitor.agent_id=? " +
                                          "and dpa_monitor.monitor_id=dpa_monitor_action.monitor_id " +
                                          "and dpa_monitor.monitor_id=dpa_monitor_def.monitor_id" );

            int ndx = 0;
            stmt.setInt( ++ndx, agentId );
            ResultSet rs = stmt.executeQuery();

            List<MonitorVO> returnList = new ArrayList();
            while ( rs.next() )
            {
                MonitorVO returnVO = new MonitorVO();

                // The counter is reset at the top of each row because it was last used for the
                // single bind parameter and would otherwise start at column 2.
                ndx = 0;
                returnVO.setId( rs.getInt( ++ndx ) );
                returnVO.setName( rs.getString( ++ndx ) );
                returnVO.setDescription( rs.getString( ++ndx ) );
                returnVO.setStatus( rs.getString( ++ndx ) );
                returnVO.setMonitorType( MonitorType.parse( rs.getInt( ++ndx ) ) );
                returnVO.setTriggerDefinition( rs.getString( ++ndx ) );
                // action_type is the seventh column here, ahead of action_def and monitor_def, so
                // positions differ from getDetails even where the names match.
                returnVO.setActionType( ActionType.parse( rs.getInt( ++ndx ) ) );
                
                byte[] actionXmlBytes = rs.getBytes( ++ndx );
                if( actionXmlBytes != null )
                    returnVO.setActionXml( new String( actionXmlBytes, "UTF-8" ) );

                byte[] monitorDefBytes = rs.getBytes( ++ndx );
                if ( monitorDefBytes != null )
                    returnVO.setMonitorDefinitionXml( new String( monitorDefBytes, "UTF-8" ) );

                returnVO.setDomainId( rs.getInt( ++ndx ) );
                returnVO.setProject( RDBMSUtilities.getEmptyStringAsSpace( rs.getString( ++ndx ) ) );
                returnVO.setRunUser( RDBMSUtilities.getEmptyStringAsSpace( rs.getString( ++ndx ) ) );
                returnVO.setPassword( RDBMSUtilities.getSpaceAsEmptyString( rs.getString( ++ndx ) ) );
                returnVO.setAgentId( rs.getInt( ++ndx ) );
                returnVO.setAgentGroupId( rs.getInt( ++ndx ) );
                returnList.add( returnVO );
            }

            return returnList;
        }
        catch( Throwable t )
        {
            throw new DAOException( t );
        }
        finally
        {
            RDBMSDataSource.closeStatement( stmt );
        }
    }

    protected static List<MonitorVO> getMonitorsForAgentGroup( Connection conn, int agentGroupId ) throws DAOException
    {
        PreparedStatement stmt = null;
        try
        {
            // Uses the same columns and mapping as getMonitorsForAgent, but selects by
            // agent_group_id alone, so monitors with any agent id in that group are returned.
            stmt = conn.prepareStatement( "select dpa_monitor.monitor_id, monitor_name, monitor_desc, status, monitor_type, " +
                                          "trigger_def, action_type, action_def, " +
                                          "monitor_def, domain_id, proj_loc, run_user, " +
                                          "user_password, agent_id, agent_group_id " +
                                          "from dpa_monitor, dpa_monitor_action, dpa_monitor_def " +
                                          "where dpa_monitor.agent_group_id=? " +
                                          "and dpa_monitor.monitor_id=dpa_monitor_action.monitor_id " +
                                          "and dpa_monitor.monitor_id=dpa_monitor_def.monitor_id" );

            int ndx = 0;
            stmt.setInt( ++ndx, agentGroupId );
            ResultSet rs = stmt.executeQuery();

            List<MonitorVO> returnList = new ArrayList();
            while ( rs.next() )
            {
                MonitorVO returnVO = new MonitorVO();

                // Reset for the same reason as in getMonitorsForAgent: the bind parameter left the
                // counter at 1.
                ndx = 0;
                returnVO.setId( rs.getInt( ++ndx ) );
                returnVO.setName( rs.getString( ++ndx ) );
                returnVO.setDescription( rs.getString( ++ndx ) );
                returnVO.setStatus( rs.getString( ++ndx ) );
                returnVO.setMonitorType( MonitorType.parse( rs.getInt( ++ndx ) ) );
                returnVO.setTriggerDefinition( rs.getString( ++ndx ) );
                returnVO.setActionType( ActionType.parse( rs.getInt( ++ndx ) ) );

                byte[] actionXmlBytes = rs.getBytes( ++ndx );
                if( actionXmlBytes != null )
                    returnVO.setActionXml( new String( actionXmlBytes, "UTF-8" ) );

                byte[] monitorDefBytes = rs.getBytes( ++ndx );
                if ( monitorDefBytes != null )
                    returnVO.setMonitorDefinitionXml( new String( monitorDefBytes, "UTF-8" ) );

                returnVO.setDomainId( rs.getInt( ++ndx ) );
                returnVO.setProject( RDBMSUtilities.getEmptyStringAsSpace( rs.getString( ++ndx ) ) );
                returnVO.setRunUser( RDBMSUtilities.getEmptyStringAsSpace( rs.getString( ++ndx ) ) );
                returnVO.setPassword( RDBMSUtilities.getSpaceAsEmptyString( rs.getString( ++ndx ) ) );
                returnVO.setAgentId( rs.getInt( ++ndx ) );
                returnVO.setAgentGroupId( rs.getInt( ++ndx ) );
                returnList.add( returnVO );
            }

            return returnList;
        }
        catch( Throwable t )
        {
            throw new DAOException( t );
        }
        finally
        {
            RDBMSDataSource.closeStatement( stmt );
        }
    }

    /**
     * Finds the details of the specified monitor.
     *
     * @param conn SQL connection with which to perform query.
     * @param monitorName The monitor to find.
     * @param monitorType The monitor type to find.
     * @param userDomains Domain resource constraints.
     * @param agentId The agent ID.
     * @param agentGroupId The agent group ID.
     * @return Details of the monitor.
     * @throws DAOException An error occurred.
     */
    public static MonitorVO find( Connection conn,
                                  String monitorName,
                                  MonitorType monitorType,
                                  List<DomainVO> userDomains,
                                  int agentId,
                                  int agentGroupId ) throws DAOException
    {
        PreparedStatement stmt = null;
        try
        {
            // Looks up a monitor by lowercased name and type. monitor_name_lc holds lower(name) as
            // written by insert and update, so the match ignores case: "Disk Check" and "disk
            // check" find the same row.
            String sql = "select dpa_monitor.monitor_id, monitor_name, monitor_desc, status, " +
                                 "monitor_type, trigger_def, prev_fire_time, next_fire_time, running, " +
                                 "num_fires, num_misfires, action_type, action_def, monitor_def, " +
                                 "created_by, created_on, " +
                                 "modified_by, modified_on, domain_id, proj_loc, " +
                                 "run_user, user_password, last_run_time, run_count, " +
                                 "agent_id, agent_group_id " +
                                 "from dpa_monitor, dpa_monitor_action, dpa_monitor_def " +
                                 "where dpa_monitor.monitor_name_lc=? " +
                                 "and dpa_monitor.monitor_type=? " +
                                 "and dpa_monitor.monitor_id=dpa_monitor_action.monitor_id " +
                                 "and dpa_monitor.monitor_id=dpa_monitor_def.monitor_id" +
                                 RDBMSUtilities.getDomainWhereClause( userDomains, true, true );

            // Agent and agent group are matched exactly, so 0 and 0 select only rows stored with
            // both ids 0. These placeholders come after the domain ones in the text and are bound
            // last.
            stmt = conn.prepareStatement( sql + " and dpa_monitor.agent_id=? "
                                              + "and dpa_monitor.agent_group_id=?" );
            
            int ndx = 0;
            stmt.setString( ++ndx, monitorName.toLowerCase() );
            stmt.setInt( ++ndx, monitorType.getCode() );
            // Binding follows the text: name, type, domain values, then agent and agent group.
            ndx = RDBMSUtilities.addDomainParameters( ndx, stmt, userDomains );
            stmt.setInt(++ndx, agentId);
            stmt.setInt(++ndx, agentGroupId);

            ResultSet rs = stmt.executeQuery();

            // Only the first matching row is mapped. Any further rows are ignored.
            if ( rs.next() )
            {
                MonitorVO returnVO = new MonitorVO();

                ndx = 0;
                returnVO.setId( rs.getInt( ++ndx ) );
                returnVO.setName( rs.getString( ++ndx ) );
                returnVO.setDescription( rs.getString( ++ndx ) );
                returnVO.setStatus( rs.getString( ++ndx ) );
                returnVO.setMonitorType( MonitorType.parse( rs.getInt( ++ndx ) ) );
                returnVO.setTriggerDefinition( rs.getString( ++ndx ) );
                returnVO.setPreviousFireTime( rs.getLong( ++ndx ) );
                returnVO.setNextFireTime( rs.getLong( ++ndx ) );
                returnVO.setRunningStatus( MonitorRunningStatus.parse( rs.getString( ++ndx ) ) );
                returnVO.setNumFires( rs.getInt( ++ndx ) );
                returnVO.setNumMisfires( rs.getInt( ++ndx ) );
                returnVO.setActionType( ActionType.parse( rs.getInt( ++ndx ) ) );
                byte[] actionXmlBytes = rs.getBytes( ++ndx );
                if( actionXmlBytes != null )
                    returnVO.setActionXml( new String( actionXmlBytes, "UTF-8" ) );

                byte[] monitorDefBytes = rs.getBytes( ++ndx );
                if ( monitorDefBytes != null )
                    returnVO.setMonitorDefinitionXml( new String( monitorDefBytes, "UTF-8" ) );

                returnVO.setCreatedBy( rs.getString( ++ndx ) );
                returnVO.setCreatedOn( rs.getTimestamp( ++ndx ) );
                returnVO.setModifiedBy( rs.getString( ++ndx ) );
                returnVO.setModifiedOn( rs.getTimestamp( ++ndx ) );
                returnVO.setDomainId( rs.getInt( ++ndx ) );
                returnVO.setProject( RDBMSUtilities.getEmptyStringAsSpace( rs.getString( ++ndx ) ) );
                returnVO.setRunUser( RDBMSUtilities.getEmptyStringAsSpace( rs.getString( ++ndx ) ) );
                returnVO.setPassword( RDBMSUtilities.getSpaceAsEmptyString( rs.getString( ++ndx ) ) );
                returnVO.setActionLastRunTime( rs.getLong( ++ndx ) );
                returnVO.setActionRunCount( rs.getLong( ++ndx ) );
                returnVO.setAgentId( rs.getInt( ++ndx ) );
                returnVO.setAgentGroupId( rs.getInt( ++ndx ) );

                return returnVO;
            }
            else
            {
                // A null monitorName fails earlier on toLowerCase and surfaces as a DAOException,
                // not as this NoDataFoundException.
                throw new NoDataFoundException( "No data found: " + monitorName );
            }
        }
        catch ( NoDataFoundException nde )
        {
            throw nde;
        }
        catch( Throwable t )
        {
            throw new DAOException( t );
        }
        finally
        {
            RDBMSDataSource.closeStatement( stmt );
        }
    }

    /**
     * Get details of the monitor action.
     * @param conn SQL connection with which to perform query.
     */
    protected static MonitorVO getAction( Connection conn, MonitorVO monitorVO ) throws DAOException
    {
        PreparedStatement stmt = null;
        try
        {
            // Reads only the action row for one monitor. The returned VO is new and holds only the
            // id, action type, action XML, last run time and run count.
            stmt = conn.prepareStatement( "select monitor_id, action_type, action_def, " +
                                          "last_run_time, run_count " +
                                          "from dpa_monitor_action where monitor_id=?" );

            stmt.setInt( 1, monitorVO.getId() );
            ResultSet rs = stmt.executeQuery();

            if ( rs.next() )
            {
                MonitorVO returnVO = new MonitorVO();
                int ndx = 0;
                returnVO.setId( rs.getInt( ++ndx ) );
                returnVO.setActionType( ActionType.parse( rs.getShort( ++ndx ) ) );
                byte[] actionXmlBytes = rs.getBytes( ++ndx );
                if( actionXmlBytes != null )
                    returnVO.setActionXml( new String( actionXmlBytes, "UTF-8" ) );
                returnVO.setActionLastRunTime( rs.getLong( ++ndx ) );
                returnVO.setActionRunCount( rs.getLong( ++ndx ) );

                return returnVO;
            }
            else
            {
                // This method has no separate catch for NoDataFoundException, so a missing action
                // row reaches the caller wrapped in a DAOException by the handler below.
                throw new NoDataFoundException( "No data found: " + monitorVO.getId() );
            }
        }
        catch( Throwable t )
        {
            throw new DAOException( t );
        }
        finally
        {
            RDBMSDataSource.closeStatement( stmt );
        }
    }

    protected static int getNextMonitorId() throws DAOException
    {
        // The id for a new monitor comes from the sequence named dpa_monitor. insert then writes
        // the id and copies it onto the VO.
        return RDBMSDataSource.getNextIntForSequence( "dpa_monitor" );
    }

    /**
     * Inserts the details of the monitor.
     *
     * @param conn SQL connection with which to perform query.
     * @param monitorId The monitor identifier.
     * @param vo The monitor details to insert.
     * @throws DAOException An error occurred.
     */
    protected static void insert( Connection conn, int monitorId, MonitorVO vo ) throws DAOException
    {
        PreparedStatement stmt = null;
        try
        {
            // Writes 19 columns through 17 placeholders. Both timestamps come from the database
            // clock. created_by and modified_by both receive the lowercased creator.
            stmt = conn.prepareStatement( "insert into dpa_monitor(monitor_id, " +
                                          "monitor_name, monitor_name_lc, monitor_desc, " +
                                          "status, monitor_type, trigger_def, prev_fire_time, " +
                                          "next_fire_time, created_by, created_on, " +
                                          "modified_by, modified_on, domain_id, proj_loc, " +
                                          "run_user, user_password, agent_id, agent_group_id) " +
                                          "values(?, ?, lower(?), ?, ?, ?, ?, ?, ?, lower(?), " +
                                          "current_timestamp, lower(?), current_timestamp, ?, ?, ?, ?, ?, ?)" );

            int ndx = 0;
            stmt.setInt( ++ndx, monitorId );
            stmt.setString( ++ndx, vo.getName() );
            // The name is bound twice: once as entered into monitor_name, and once through lower()
            // into monitor_name_lc, which name sorting and the find and getMonitorId lookups
            // compare against.
            stmt.setString( ++ndx, vo.getName() );
            stmt.setString( ++ndx, vo.getDescription() );
            stmt.setString( ++ndx, vo.getStatus() );
            stmt.setInt( ++ndx, vo.getMonitorType().getCode() );
            stmt.setString( ++ndx, vo.getTriggerDefinition() );
            stmt.setLong( ++ndx, vo.getPreviousFireTime() );
            stmt.setLong( ++ndx, vo.getNextFireTime() );
            stmt.setString( ++ndx, vo.getCreatedBy() );
            // getCreatedBy also fills modified_by, so a new monitor starts as last modified by its
            // creator.
            stmt.setString( ++ndx, vo.getCreatedBy() );
            // domain_id is read from the VO's DomainVO through getDomain().getId(). The domainId
            // setter used by the read methods plays no part here.
            stmt.setInt( ++ndx, vo.getDomain().getId() );
            // Project, run user and password are all written through getEmptyStringAsSpace. The
            // read methods use getSpaceAsEmptyString for the password only.
            stmt.setString( ++ndx, RDBMSUtilities.getEmptyStringAsSpace( vo.getProject() ) );
            stmt.setString( ++ndx, RDBMSUtilities.getEmptyStringAsSpace( vo.getRunUser() ) );
            stmt.setString( ++ndx, RDBMSUtilities.getEmptyStringAsSpace( vo.getPassword() ) );
            stmt.setInt( ++ndx, vo.getAgentId() );
            stmt.setInt( ++ndx, vo.getAgentGroupId() );
            stmt.executeUpdate();

            // The id is set on the VO only after the row is written. insertAction and
            // insertMonitorDefinition bind vo.getId(), so they must run after this.
            vo.setId( monitorId );
        }
        catch( SQLException sqle )
        {
            // Integrity violations, as RDBMSDataSource classifies them, become
            // DataIntegrityException. An exception thrown from this catch is not caught by the
            // sibling Throwable handler, so it is not wrapped again.
            if( RDBMSDataSource.isDataIntegrityException( sqle ) )
                throw new DataIntegrityException( sqle );
            else
                throw new DAOException( sqle );
        }
        catch( Throwable t )
        {
            throw new DAOException( t );
        }
        finally
        {
            RDBMSDataSource.closeStatement( stmt );
        }
    }

    /**
     * Updates the details of the specified monitor.
     *
     * @param conn SQL connection with which to perform query.
     * @param vo The updated monitor details.
     * @throws DAOException An error occurred
     */
    protected static void update( Connection conn, MonitorVO vo ) throws DAOException
    {
        PreparedStatement stmt = null;
        try
        {
            // Rewrites the editable columns of one monitor by id. trigger_def, fire times, counts,
            // running state and the created fields are left alone. modified_on comes from the
            // database clock.
            String sql = "update dpa_monitor set " +
                         "monitor_name=?, " +
                         "monitor_name_lc=lower(?), " +
                         "monitor_desc=?, " +
                         "status=?, " +
                         "monitor_type=?, " +
                         "modified_by=lower(?), " +
                         "modified_on=current_timestamp, " +
                         "domain_id=?, " +
                         "proj_loc=?, " +
                         "run_user=?, " +
                         "user_password=?, " +
                         "agent_id=?, " +
                         "agent_group_id=? " +
                         "where monitor_id=?";

            stmt = conn.prepareStatement( sql );

            int ndx= 0;
            stmt.setString( ++ndx, vo.getName() );
            // The name is bound twice again, so monitor_name_lc stays the lowercase copy of
            // monitor_name.
            stmt.setString( ++ndx, vo.getName() );
            stmt.setString( ++ndx, vo.getDescription() );
            stmt.setString( ++ndx, vo.getStatus() );
            stmt.setInt( ++ndx, vo.getMonitorType().getCode() );
            stmt.setString( ++ndx, vo.getModifiedBy() );
            stmt.setInt( ++ndx, vo.getDomain().getId() );
            stmt.setString( ++ndx, RDBMSUtilities.getEmptyStringAsSpace( vo.getProject() ) );
            stmt.setString( ++ndx, RDBMSUtilities.getEmptyStringAsSpace( vo.getRunUser() ) );
            stmt.setString( ++ndx, RDBMSUtilities.getEmptyStringAsSpace( vo.getPassword() ) );
            stmt.setInt( ++ndx, vo.getAgentId() );
            stmt.setInt( ++ndx, vo.getAgentGroupId() );
            // The id is bound last because the where clause ends the statement. An id that matches
            // no row updates nothing and raises no error.
            stmt.setInt( ++ndx, vo.getId() );
            stmt.executeUpdate();
        }
        catch( SQLException sqle )
        {
            // Same mapping as in insert: classified integrity violations become
            // DataIntegrityException, and other SQL errors become DAOException.
            if( RDBMSDataSource.isDataIntegrityException( sqle ) )
                throw new DataIntegrityException( sqle );
            else
                throw new DAOException( sqle );
        }
        catch( Throwable t )
        {
            throw new DAOException( t );
        }
        finally
        {
            RDBMSDataSource.closeStatement( stmt );
        }
    }

    /**
     * Deletes the given monitor.
     *
     * @param conn SQL connection with which to perform query.
     * @param monitorId The monitor ID to delete.
     * @return The number of records deleted (0 or 1).
     * @throws DAOException An error occurred.
     */
    protected static int delete( Connection conn, int monitorId ) throws DAOException
    {
        // Wraps the single id in a one-element array, so both overloads run the same statement.
        // The count returned is the one from the array overload.
        return delete( conn, new int[]{monitorId} );
    }

    /**
     * Deletes the given monitors.
     *
     * @param conn SQL connection with which to perform query.
     * @param monitorId The monitor IDs to delete.
     * @return The number of records deleted.
     * @throws DAOException An error occurred.
     */
    protected static int delete( Connection conn, int[] monitorId ) throws DAOException
    {
        PreparedStatement stmt = null;
        try
        {
            // The statement is prepared once and executed once per id. This SQL removes rows from
            // dpa_monitor only.
            stmt = conn.prepareStatement( "delete from dpa_monitor where monitor_id=?" );
            int count = 0;
            for ( int ndx = 0; ndx < monitorId.length; ndx++ )
            {
                stmt.setInt( 1, monitorId[ndx] );
                // Counts are summed, so ids that match nothing add 0, and an empty array returns 0
                // without executing. If one execution fails, deletes already run are not undone
                // here; the outcome rests on the caller's transaction.
                count += stmt.executeUpdate();
            }
            return count;
        }
        catch( Throwable t )
        {
            throw new DAOException( t );
        }
        finally
        {
            RDBMSDataSource.closeStatement( stmt );
        }
    }

    /**
     * Deletes the monitors of the given agent and agent group.
     *
     * @param conn SQL connection with which to perform query.
     * @param agentId The agent ID.
     * @param agentGroupId The agent group ID.
     * @throws DAOException An error occurred.
     */
    public static void delete( Connection conn, int agentId, int agentGroupId ) throws DAOException
    {
        PreparedStatement stmt = null;
        try
        {
            // Removes every monitor bound to this exact agent and agent group pair. The number of
            // rows removed is discarded.
            stmt = conn.prepareStatement( "delete from dpa_monitor where agent_id=? and agent_group_id=?" );

            int ndx = 0;
            stmt.setInt( ++ndx, agentId );
            stmt.setInt( ++ndx, agentGroupId );
            stmt.executeUpdate();
        }
        catch( Throwable t )
        {
            throw new DAOException( t );
        }
        finally
        {
            RDBMSDataSource.closeStatement( stmt );
        }
    }

    /**
     * Inserts the details of the monitor action.
     *
     * @param conn SQL connection with which to perform query.
     * @param vo The monitor details to insert.
     * @throws DAOException An error occurred.
     */
    protected static void insertAction( Connection conn, MonitorVO vo ) throws DAOException
    {
        PreparedStatement stmt = null;
        try
        {
            // Creates the action row for a monitor whose id insert has already set on the VO.
            // run_count is not in the column list.
            stmt = conn.prepareStatement( "insert into dpa_monitor_action(monitor_id, action_type, action_def, last_run_time) " +
                                          "values(?, ?, ?, ?)" );

            int ndx = 0;
            stmt.setInt( ++ndx, vo.getId() );
            stmt.setInt( ++ndx, vo.getActionType().getCode() );
            
            String actionXml = vo.getActionXml();
            // Action XML is stored as UTF-8 bytes. A null XML is bound with setObject(null), so
            // the column is written as SQL NULL instead of failing on getBytes.
            if( actionXml != null )
            {
                byte[] actionXmlBytes = actionXml.getBytes( "UTF-8" );
                stmt.setBytes( ++ndx, actionXmlBytes );
            }
            else
            {
                stmt.setObject( ++ndx, null);
            }
    
            // last_run_time is written as -1 for a new action. updateActionFired overwrites it
            // when the action runs.
            stmt.setLong( ++ndx, -1 );
            stmt.executeUpdate();
        }
        catch( Throwable t )
        {
            throw new DAOException( t );
        }
        finally
        {
            RDBMSDataSource.closeStatement( stmt );
        }
    }

    /**
     * Update details of the monitor action.
     *
     * @param conn SQL connection with which to perform query.
     * @param vo The monitor action details to update.
     * @throws DAOException An error occurred.
     */
    protected static void updateAction( Connection conn, MonitorVO vo ) throws DAOException
    {
        PreparedStatement stmt = null;
        try
        {
            // Changes the action type and XML for one monitor and leaves last_run_time and
            // run_count as they are.
            stmt = conn.prepareStatement( "update dpa_monitor_action set action_type=?, action_def=? where monitor_id=?" );

            int ndx = 0;
            stmt.setInt( ++ndx, vo.getActionType().getCode() );
            
            String actionXml = vo.getActionXml();
            if( actionXml != null )
            {
                byte[] actionXmlBytes = actionXml.getBytes( "UTF-8" );
                stmt.setBytes( ++ndx, actionXmlBytes );
            }
            else
            {
                stmt.setObject( ++ndx, null);
            }

            stmt.setInt( ++ndx, vo.getId() );

            stmt.executeUpdate();
        }
        catch( Throwable t )
        {
            throw new DAOException( t );
        }
        finally
        {
            RDBMSDataSource.closeStatement( stmt );
        }
    }

    /**
     * Updates the details of the specified monitor action.
     *
     * @param conn SQL connection with which to perform query.
     * @param vo The monitor action details to update.
     * @throws DAOException An error occurred.
     */
    protected static void updateActionFired( Connection conn, MonitorVO vo, long lastRunTime ) throws DAOException
    {
        PreparedStatement stmt = null;
        try
        {
            // Records a run. The new count is the VO's count plus one, computed in Java, so the VO
            // must hold the current stored count: with getActionRunCount of 4, the row is set to
            // 5.
            stmt = conn.prepareStatement( "update dpa_monitor_action set last_run_time=?, run_count=? where monitor_id=?" );

            int ndx = 0;
            // lastRunTime is stored exactly as passed. The time base is whatever the caller uses.
            stmt.setLong( ++ndx, lastRunTime );
            stmt.setLong( ++ndx, vo.getActionRunCount() + 1 );
            stmt.setInt( ++ndx, vo.getId() );

            stmt.executeUpdate();
        }
        catch( Throwable t )
        {
            throw new DAOException( t );
        }
        finally
        {
            RDBMSDataSource.closeStatement( stmt );
        }
    }

    /**
     * Insert the details of the specified monitor definition.
     */
    protected static void insertMonitorDefinition( Connection conn, MonitorVO vo ) throws DAOException
    {
        PreparedStatement stmt = null;
        try
        {
            // Creates the definition row keyed by the VO's id, which insert must already have set.
            // Null XML is written as SQL NULL, and other text as UTF-8 bytes, the charset the read
            // methods decode with.
            String insertMonitorSql = "insert into dpa_monitor_def(monitor_id, monitor_def) values(?, ?)";

            stmt = conn.prepareStatement( insertMonitorSql );

            int   ndx = 0;
            stmt.setInt( ++ndx, vo.getId() );

            String monitorDefXml = vo.getMonitorDefinitionXml();
            if( monitorDefXml != null )
            {
                byte[] monitorDefXmlBytes = monitorDefXml.getBytes( "UTF-8" );
                stmt.setBytes( ++ndx, monitorDefXmlBytes );
            }
            else
            {
                stmt.setObject( ++ndx, null);
            }

            stmt.executeUpdate();
        }
        catch( Throwable t )
        {
            throw new DAOException( t );
        }
        finally
        {
            RDBMSDataSource.closeStatement( stmt );
        }
    }

    /**
     * Updates the details of the specified monitor definition.
     * @param conn SQL connection with which to perform query.
     * @param vo The monitor details to update.
     * @throws DAOException An error occurred.
     */
    protected static void updateMonitorDefinition( Connection conn, MonitorVO vo ) throws DAOException
    {
        PreparedStatement stmt = null;
        try
        {
            // The XML placeholder comes first and the id second, matching the set and where order
            // of the SQL.
            stmt = conn.prepareStatement( "update dpa_monitor_def set monitor_def=? where monitor_id=?" );

            int ndx = 0;

            String monitorDefXml = vo.getMonitorDefinitionXml();
            if( monitorDefXml != null )
            {
                byte[] monitorDefXmlBytes = monitorDefXml.getBytes( "UTF-8" );
                stmt.setBytes( ++ndx, monitorDefXmlBytes );
            }
            else
            {
                stmt.setObject( ++ndx, null);
            }

            stmt.setInt( ++ndx, vo.getId() );
            stmt.executeUpdate();
        }
        catch( Throwable t )
        {
            throw new DAOException( t );
        }
        finally
        {
            RDBMSDataSource.closeStatement( stmt );
        }
    }

    /**
     * Updates the trigger definition.
     * @param conn SQL connection with which to perform query.
     * @param vo The monitor identifier and new trigger information.
     * @throws DAOException An error occurred.
     */
    protected static void updateTriggerDefinition( Connection conn, MonitorVO vo ) throws DAOException 
    {
        PreparedStatement stmt = null;
        try
        {
            // Stores a new trigger definition together with the VO's next fire time.
            // prev_fire_time, counts and status are left alone.
            stmt = conn.prepareStatement( "update dpa_monitor set trigger_def=?, next_fire_time=? where monitor_id=?" );
            int ndx = 0;
            stmt.setString( ++ndx, vo.getTriggerDefinition() );
            stmt.setLong( ++ndx, vo.getNextFireTime() );
            stmt.setInt( ++ndx, vo.getId() );
            stmt.executeUpdate();
        }
        catch( Throwable t )
        {
            throw new DAOException( t );
        }
        finally
        {
            RDBMSDataSource.closeStatement( stmt );
        }
    }

    /**
     * Gets monitors that are active and ready to be scheduled.
     * @param conn SQL connection with which to perform query.
     * @return List of monitors that are ready to be scheduled.
     * @throws DAOException An error occurred.
     */
    protected static List<MonitorVO> getMonitorsDue( Connection conn ) throws DAOException
    {
        PreparedStatement stmt = null;
        try
        {
            // Finds monitors ready to fire: status "A", a next_fire_time that is not -1 and not
            // later than now, running "0", and agent and agent group ids both 0. No domain filter
            // applies.
            stmt = conn.prepareStatement( "select monitor_id, monitor_name, monitor_desc, " +
                                          "status, monitor_type, trigger_def, prev_fire_time, " +
                                          "next_fire_time, running, num_fires, num_misfires, " +
                                          "domain_id, proj_loc, run_user, user_password, " +
                                          "agent_id, agent_group_id " +
                                          "from dpa_monitor where status=? and " +
                                          "next_fire_time <> -1 and next_fire_time <= ? and running=?" +
                                          " and dpa_monitor.agent_id=0 and dpa_monitor.agent_group_id=0" );

            int ndx = 0;
            stmt.setString( ++ndx, "A" );
            // Now is System.currentTimeMillis, so next_fire_time is compared as epoch
            // milliseconds. A monitor stored with 1000 is picked up by any call made at or after
            // millisecond 1000.
            stmt.setLong( ++ndx, System.currentTimeMillis() );
            stmt.setString( ++ndx, "0" );
            ResultSet rs = stmt.executeQuery();

            List<MonitorVO> monitorVOs = new ArrayList<MonitorVO>( 20 );
            while ( rs.next() )
            {
                MonitorVO monitorVO = new MonitorVO();

                ndx = 0;
                monitorVO.setId( rs.getInt( ++ndx ) );
                monitorVO.setName( rs.getString( ++ndx ) );
                monitorVO.setDescription( rs.getString( ++ndx ) );
                monitorVO.setStatus( rs.getString( ++ndx ) );
                // monitor_type is read as a short here and as an int in most other readers before
                // MonitorType.parse.
                monitorVO.setMonitorType( MonitorType.parse( rs.getShort( ++ndx ) ) );
                monitorVO.setTriggerDefinition( rs.getString( ++ndx ) );
                monitorVO.setPreviousFireTime( rs.getLong( ++ndx ) );
                monitorVO.setNextFireTime( rs.getLong( ++ndx ) );
                monitorVO.setRunningStatus( MonitorRunningStatus.parse( rs.getString( ++ndx ) ) );
                monitorVO.setNumFires( rs.getInt( ++ndx ) );
                monitorVO.setNumMisfires( rs.getInt( ++ndx ) );
                monitorVO.setDomainId( rs.getInt( ++ndx ) );
                monitorVO.setProject( RDBMSUtilities.getEmptyStringAsSpace( rs.getString( ++ndx ) ) );
                monitorVO.setRunUser( RDBMSUtilities.getEmptyStringAsSpace( rs.getString( ++ndx ) ) );
                monitorVO.setPassword( RDBMSUtilities.getSpaceAsEmptyString( rs.getString( ++ndx ) ) );
                monitorVO.setAgentId( rs.getInt( ++ndx ) );
                monitorVO.setAgentGroupId( rs.getInt( ++ndx ) );
                monitorVOs.add( monitorVO );

                // Reset after each row, so the next row is read from column 1 again.
                ndx = 0;
            }

            return monitorVOs;
        }
        catch( Throwable t )
        {
            throw new DAOException( t );
        }
        finally
        {
            RDBMSDataSource.closeStatement( stmt );
        }
    }

    /**
     * Gets the definition of the monitor.
     * @param conn The SQL connection with which to perform query.
     * @param monitorVO The monitor whose definition to retrieve.
     * @return The details of the monitor definition.
     * @throws DAOException If an error occurred.
     */
    protected static MonitorVO getMonitorDefinition( Connection conn, MonitorVO monitorVO ) throws DAOException
    {
        PreparedStatement stmt = null;
        try
        {
            // Reads only the definition XML for one monitor.
            stmt = conn.prepareStatement( "select monitor_def from dpa_monitor_def where monitor_id=?" );

            int ndx = 0;
            stmt.setInt( ++ndx, monitorVO.getId() );
            ResultSet rs = stmt.executeQuery();

            if ( rs.next() )
            {
                // The passed VO itself is filled and returned, so the caller's object changes.
                // When no row matches, null is returned instead of an exception.
                MonitorVO returnVO = monitorVO;

                ndx = 0;
                byte[] monitorDefBytes = rs.getBytes( ++ndx );
                // A null column leaves any XML already on the VO in place rather than clearing it.
                if( monitorDefBytes != null )
                    returnVO.setMonitorDefinitionXml( new String( monitorDefBytes, "UTF-8" ) );

                return returnVO;
            }
            else
            {
                return null;
            }
        }
        catch( Throwable t )
        {
            throw new DAOException( t );
        }
        finally
        {
            RDBMSDataSource.closeStatement( stmt );
        }
    }

    /**
     * Is the monitor still active OR queued?
     * @param conn Connection
     * @param monitorId Monitor ID
     * @return True if active, false otherwise.
     * @throws DAOException If an error occurs.
     */
    protected static boolean isMonitorActiveOrQueued( Connection conn, int monitorId ) throws DAOException
    {
        PreparedStatement stmt = null;
        try
        {
            // Selects a constant, so only whether a row exists matters. Running "1" and "2" are
            // the running and queued codes named in the comments of getActiveMonitors.
            stmt = conn.prepareStatement( "select '1' from dpa_monitor where monitor_id=? and (running=? or running=?)" );

            int ndx = 0;
            stmt.setInt( ++ndx, monitorId );
            stmt.setString( ++ndx, "1" );
            stmt.setString( ++ndx, "2" );
            ResultSet rs = stmt.executeQuery();

            // An unknown id and a monitor in any other running state both give false.
            if ( rs.next() )
                return true;
            else
                return false;
        }
        catch( Throwable t )
        {
            throw new DAOException( t );
        }
        finally
        {
            RDBMSDataSource.closeStatement( stmt );
        }
    }

    /**
     * Get a list of all active monitors.
     * @param conn The SQL connection with which to perform query.
     * @param includeRunning Set to include running monitors.
     * @param includeQueued Set to include queued monitors.
     * @param systemName (Optional) If not empty, then only monitors for this runner.
     * @param limit Number of records to retrieve. O means all.
     * @param offset Number of records to skip.
     * @return The list of active monitors obtained from the monitor table.
     * @throws DAOException An error occurred.
     */
    protected static List<MonitorVO> getActiveMonitors( Connection conn,
                                                        boolean includeRunning,
                                                        boolean includeQueued,
                                                        String systemName,
                                                        long limit,
                                                        long offset, 
                                                        List<DomainVO> userDomains,
                                                        int agentId,
                                                        int agentGroupId ) throws DAOException
    {
        PreparedStatement stmt = null;
        try
        {
            // The running test is built from the flags: both set gives "(running=? or running=?)",
            // and one set gives "(running=?)".
            String sql = "select monitor_id, monitor_name, running, system_name "
                       + "from dpa_monitor "
                       + "where (";

            // Running status "1" (running) and/or "2" (queued)
            if( includeRunning )
            {
                sql += "running=?";
            }
            if( includeQueued )
            {
                if( includeRunning )
                    sql += " or ";
                sql += "running=?";
            }
            sql += ")";

            // system_name is compared only when StringUtilities.isNotEmpty accepts the name. A
            // null or empty name lists monitors of every runner.
            if( StringUtilities.isNotEmpty( systemName ) )
                sql += " and system_name=?";

            // A null domain list drops the domain clause and its values together. The null tests
            // here and at the binding must stay paired, or the placeholders would shift.
            if( userDomains != null )
                sql += RDBMSUtilities.getDomainWhereClause( userDomains, true, true );

            // Agent and agent group are always matched exactly, so rows with any other agent ids
            // are never returned.
            stmt = conn.prepareStatement( sql + " and agent_id=? "
                    + "and agent_group_id=?" );

            // Values are set in the same order their placeholders were appended: running, queued,
            // system name, domains, agent, agent group.
            int ndx = 0;
            if( includeRunning )
            {
                ndx++;
                stmt.setString( ndx, "1" );
            }
            if( includeQueued )
            {
                ndx++;
                stmt.setString( ndx, "2" );
            }
            if( StringUtilities.isNotEmpty( systemName ) )
            {
                ndx++;
                stmt.setString( ndx, systemName );
            }
            if( userDomains != null )
                ndx = RDBMSUtilities.addDomainParameters( ndx, stmt, userDomains );

            stmt.setInt( ++ndx, agentId );
            stmt.setInt( ++ndx, agentGroupId );
            ResultSet rs = stmt.executeQuery();

            List<MonitorVO> monitorVOs = new ArrayList<MonitorVO>( 20 );
            long addedCount = 0;
            long skipCount = 0;
            while ( rs.next() )
            {
                // Paging is done in Java with long counters. With offset 5 and limit 3, rows 1 to
                // 5 are skipped and rows 6 to 8 are returned.
                if ( skipCount++ < offset )
                    continue;

                MonitorVO monitorVO = new MonitorVO();

                ndx = 0;
                monitorVO.setId( rs.getInt( ++ndx ) );
                monitorVO.setName( rs.getString( ++ndx ) );
                monitorVO.setRunningStatus( MonitorRunningStatus.parse( rs.getString( ++ndx ) ) );
                monitorVO.setSystemName( rs.getString( ++ndx ) );

                ndx = 0;
                monitorVOs.add( monitorVO );

                // The increment runs before the limit test, and the test also requires limit > 0.
                // A limit of 0 or below therefore never stops the loop, and every remaining row is
                // returned.
                if ( ++addedCount >= limit && limit > 0 )
                    break;
            }

            return monitorVOs;
        }
        catch( Throwable t )
        {
            throw new DAOException( t );
        }
        finally
        {
            RDBMSDataSource.closeStatement( stmt );
        }
    }

    /**
     * Get a count of all active monitors.
     * @param conn The SQL connection with which to perform query.
     * @param includeRunning Set to include running monitors.
     * @param includeQueued Set to include queued monitors.
     * @param systemName (Optional) If not empty, then only monitors for this runner.
     * @return The count of active monitors obtained from the monitor table.
     * @throws DAOException An error occurred.
     */
    protected static int getActiveMonitorsCount( Connection conn,
                                                 boolean includeRunning,
                                                 boolean includeQueued,
                                                 String systemName,
                                                 List<DomainVO> userDomains,
                                                 int agentId,
                                                 int agentGroupId ) throws DAOException
    {
        PreparedStatement stmt = null;
        try
        {
            // Built with the same flag, system name, domain and agent rules as getActiveMonitors,
            // so the count matches the full list that method pages through.
            String sql = "select count(*) "
                       + "from dpa_monitor "
                       + "where (";

            // Running status "1" (running) and/or "2" (queued)
            if( includeRunning )
            {
                sql += "running=?";
            }
            if( includeQueued )
            {
                if( includeRunning )
                    sql += " or ";
                sql += "running=?";
            }
            sql += ")";

            if( StringUtilities.isNotEmpty( systemName ) )
                sql += " and system_name=?";

            if( userDomains != null )            
                sql += RDBMSUtilities.getDomainWhereClause( userDomains, true, true );

            stmt = conn.prepareStatement( sql + " and agent_id=? "
                    + "and agent_group_id=?" );

            int idx = 0;
            if( includeRunning )
            {
                idx++;
                stmt.setString( idx, "1" );
            }
            if( includeQueued )
            {
                idx++;
                stmt.setString( idx, "2" );
            }
            if( StringUtilities.isNotEmpty( systemName ) )
            {
                idx++;
                stmt.setString( idx, systemName );
            }
            
            // The null test matches the one that appended the domain clause above, so the domain
            // values are bound only when their placeholders exist.
            if( userDomains != null )
                idx = RDBMSUtilities.addDomainParameters( idx, stmt, userDomains );

            idx++;
            stmt.setInt( idx, agentId );
            idx++;
            stmt.setInt( idx, agentGroupId );
            
            ResultSet rs = stmt.executeQuery();
            // count(*) yields one row. 0 is returned only if none comes back.
            if ( rs.next() )
                return rs.getInt( 1 );
            else
                return 0;
        }
        catch( Throwable t )
        {
            throw new DAOException( t );
        }
        finally
        {
            RDBMSDataSource.closeStatement( stmt );
        }
    }

    /**
     * Updates the monitor details stored in the active monitor data store.
     * @param conn SQL connection with which to perform query.
     * @param monitorVOs The list of active monitors.
     * @throws DAOException If an error occurred.
     */
    protected static void updateActiveMonitors( Connection conn, List<MonitorVO> monitorVOs ) throws DAOException
    {
        PreparedStatement stmt = null;
        try
        {
            // Writes each VO's running status code and system name back by id, one execution per
            // VO. An empty list runs nothing. A VO with no running status fails on getCode and
            // stops the loop, and rows already updated stay changed on this connection.
            stmt = conn.prepareStatement( "update dpa_monitor set running=?, system_name=? where monitor_id=?" );
            for( MonitorVO vo : monitorVOs )
            {
                int ndx = 0;
                stmt.setString( ++ndx, vo.getRunningStatus().getCode() );
                stmt.setString( ++ndx, vo.getSystemName() );
                stmt.setInt( ++ndx, vo.getId() );
                stmt.executeUpdate();
            }
        }
        catch( Throwable t )
        {
            throw new DAOException( t );
        }
        finally
        {
            RDBMSDataSource.closeStatement( stmt );
        }
    }

    /**
     * Marks the given monitors as queued in the data store.
     * @param conn SQL connection with which to perform query.
     * @param monitorVOs The list of monitors to add to the queue.
     * @throws DAOException If an error occurred.
     */
    protected static void addMonitorsToQueue( Connection conn, List<MonitorVO> monitorVOs ) throws DAOException
    {
        PreparedStatement stmt = null;
        try
        {
            stmt = conn.prepareStatement( "update dpa_monitor set running=?, system_name=? where monitor_id=?" );
            // The queued code "2" is bound once at index 1. JDBC keeps a set parameter for later
            // executions, so only the system name and id change for each VO.
            int idx = 0;
            stmt.setString( ++idx, "2" );
            for( MonitorVO vo : monitorVOs )
            {
                // idx stays 1 inside the loop, so idx + 1 and idx + 2 are placeholders 2 and 3.
                stmt.setString( idx + 1, vo.getSystemName() );
                stmt.setInt( idx + 2, vo.getId() );
                stmt.executeUpdate();

                // Reflect the queued status on the value object as well
                vo.setRunningStatus( MonitorRunningStatus.IN_QUEUE );
            }
        }
        catch( Throwable t )
        {
            throw new DAOException( t );
        }
        finally
        {
            RDBMSDataSource.closeStatement( stmt );
        }
    }

    protected static List<MonitorVO> getMisfiredMonitors( Connection conn, long misfireTime ) throws DAOException 
    {
        PreparedStatement stmt = null;
        try
        {
            // Uses the same status, fire-time and agent conditions as getMonitorsDue, but the
            // cutoff comes from the caller and running is not tested, so running and queued
            // monitors are included. Domain, project and user columns are not read.
            stmt = conn.prepareStatement( "select monitor_id, monitor_name, monitor_desc, " +
                                          "status, monitor_type, trigger_def, prev_fire_time, " +
                                          "next_fire_time, "
                                          + "running, num_fires, num_misfires "
                                          + "from dpa_monitor where status=? and "
                                          + "next_fire_time <> -1 and next_fire_time <= ? and agent_id=0 and agent_group_id=0" );

            int ndx = 0;
            stmt.setString( ++ndx, "A" );
            // A monitor qualifies when its next_fire_time is not -1 and is at or before
            // misfireTime.
            stmt.setLong( ++ndx, misfireTime );
            ResultSet rs = stmt.executeQuery();

            List<MonitorVO> monitorVOs = new ArrayList<MonitorVO>( 20 );
            while ( rs.next() )
            {
                MonitorVO monitorVO = new MonitorVO();

                ndx = 0;
                monitorVO.setId( rs.getInt( ++ndx ) );
                monitorVO.setName( rs.getString( ++ndx ) );
                monitorVO.setDescription( rs.getString( ++ndx ) );
                monitorVO.setStatus( rs.getString( ++ndx ) );
                monitorVO.setMonitorType( MonitorType.parse( rs.getShort( ++ndx ) ) );
                monitorVO.setTriggerDefinition( rs.getString( ++ndx ) );
                monitorVO.setPreviousFireTime( rs.getLong( ++ndx ) );
                monitorVO.setNextFireTime( rs.getLong( ++ndx ) );
                monitorVO.setRunningStatus( MonitorRunningStatus.parse( rs.getString( ++ndx ) ) );
                monitorVO.setNumFires( rs.getInt( ++ndx ) );
                monitorVO.setNumMisfires( rs.getInt( ++ndx ) );

                monitorVOs.add( monitorVO );
                ndx = 0;
            }

            return monitorVOs;
        }
        catch( Throwable t )
        {
            throw new DAOException( t );
        }
        finally
        {
            RDBMSDataSource.closeStatement( stmt );
        }
    }

    /**
     * Update monitor information on a misfire.
     */
    protected static void updateMisfiredMonitors( Connection conn, List<MonitorVO> monitorVOs ) throws DAOException
    {
        PreparedStatement stmt = null;
        try
        {
            // Stores the next fire time and misfire count each VO already holds. The new values
            // are computed by the caller, not here.
            stmt = conn.prepareStatement( "update dpa_monitor set next_fire_time=?, num_misfires=? where monitor_id=?" );
            for( MonitorVO monitorVO : monitorVOs )
            {
                int ndx = 0;
                stmt.setLong( ++ndx, monitorVO.getNextFireTime() );
                stmt.setInt( ++ndx, monitorVO.getNumMisfires() );
                stmt.setInt( ++ndx, monitorVO.getId() );
                stmt.executeUpdate();
            }
        }
        catch( Throwable t )
        {
            throw new DAOException( t );
        }
        finally
        {
            RDBMSDataSource.closeStatement( stmt );
        }
    }

    /**
     * Update the running status of the monitor information in the data store.
     * @param conn The SQL connection with which to perform query.
     * @param vo The monitor information for which to update the running status.
     * @throws DAOException If an error occurred.
     */
    protected static void updateRunningStatus( Connection conn, MonitorVO vo ) throws DAOException
    {
        PreparedStatement stmt = null;
        try
        {
            // Changes only the running column. A VO with no running status fails on getCode and
            // surfaces as a DAOException.
            stmt = conn.prepareStatement( "update dpa_monitor set running=? where monitor_id=?" );

            int ndx = 0;
            stmt.setString( ++ndx, vo.getRunningStatus().getCode() );
            stmt.setInt( ++ndx, vo.getId() );
            stmt.executeUpdate();
        }
        catch( SQLException sqle )
        {
            if( RDBMSDataSource.isDataIntegrityException( sqle ) )
                throw new DataIntegrityException( sqle );
            else
                throw new DAOException( sqle );
        }
        catch( Throwable t )
        {
            throw new DAOException( t );
        }
        finally
        {
            RDBMSDataSource.closeStatement( stmt );
        }
    }

    /**
     * Updates the monitors information stored in the data source.
     *
     * @param conn SQL connection with which to perform query.
     * @param monitorVO The updated monitor details.
     * @throws DAOException An error occurred
     */
    protected static void updateFired( Connection conn, MonitorVO monitorVO ) throws DAOException
    {
        PreparedStatement stmt = null;
        try
        {
            // Records a firing using the fire times and fire count taken from the VO. Unlike
            // updateActionFired, nothing is incremented here, so the VO must already carry the new
            // count.
            stmt = conn.prepareStatement( "update dpa_monitor set prev_fire_time=?, next_fire_time=?, num_fires=? where monitor_id=?" );

            int ndx = 0;
            stmt.setLong( ++ndx, monitorVO.getPreviousFireTime() );
            stmt.setLong( ++ndx, monitorVO.getNextFireTime() );
            stmt.setLong( ++ndx, monitorVO.getNumFires() );
            stmt.setInt( ++ndx,  monitorVO.getId() );
            stmt.executeUpdate();
        }
        catch( SQLException sqle )
        {
            if( RDBMSDataSource.isDataIntegrityException( sqle ) )
                throw new DataIntegrityException( sqle );
            else
                throw new DAOException( sqle );
        }
        catch( Throwable t )
        {
            throw new DAOException( t );
        }
        finally
        {
            RDBMSDataSource.closeStatement( stmt );
        }
    }

    /**
     * Set the status for one or more monitors.
     * @param conn SQL connection with which to perform query.
     * @param monitorVOs List of monitors.
     * @return The number of records updated.
     * @throws DAOException An error occurred.
     */
    protected static int setStatus( Connection conn, List<MonitorVO> monitorVOs ) throws DAOException
    {
        PreparedStatement stmt = null;
        try
        {
            // For each VO, sets status, next_fire_time and modified_by for its id, with
            // modified_on from the database clock. The sum of affected rows is returned, so ids
            // with no row add 0.
            stmt = conn.prepareStatement( "update dpa_monitor set status=?, next_fire_time=?, "
                                        + "modified_by=lower(?), modified_on=current_timestamp "
                                        + "where monitor_id=?" );
            int count = 0;
            for( MonitorVO vo : monitorVOs )
            {
                int ndx = 0;
                stmt.setString( ++ndx, vo.getStatus() );
                stmt.setLong( ++ndx, vo.getNextFireTime() );
                stmt.setString( ++ndx, vo.getModifiedBy() );
                stmt.setInt( ++ndx, vo.getId() );
                count += stmt.executeUpdate();
            }

            return count;
        }
        catch( Throwable t )
        {
            throw new DAOException( t );
        }
        finally
        {
            RDBMSDataSource.closeStatement( stmt );
        }
    }

    protected static void resetMisfires( Connection conn, MonitorVO vo ) throws DAOException
    {
        PreparedStatement stmt = null;
        try
        {
            // Sets num_misfires to 0 and stamps the modifier. The 0 is bound as a parameter rather
            // than written into the SQL.
            stmt = conn.prepareStatement( "update dpa_monitor "
                                        + "set num_misfires=?, modified_by=lower(?), modified_on=current_timestamp "
                                        + "where monitor_id=?" );
            int ndx = 0;
            stmt.setInt( ++ndx, 0 );
            stmt.setString( ++ndx, vo.getModifiedBy() );
            stmt.setInt( ++ndx, vo.getId() );
            stmt.executeUpdate();
        }
        catch( Throwable t )
        {
            // Here the DAOException carries the cause's message as well as the cause.
            throw new DAOException( t.getMessage(), t );
        }
        finally
        {
            RDBMSDataSource.closeStatement( stmt );
        }
    }

    protected static int getMonitorId( Connection conn, MonitorVO vo ) throws DAOException
    {
        PreparedStatement stmt = null;
        try
        {
            // Finds the id from lowercased name, type, agent id and agent group id. Lowering
            // happens in SQL, so a null name binds NULL and matches no row.
            stmt = conn.prepareStatement( "select monitor_id from dpa_monitor "
                                        + "where monitor_name_lc = lower(?) and monitor_type = ? and agent_id=? and agent_group_id=?" );

            int ndx = 0;
            stmt.setString( ++ndx, vo.getName() );
            stmt.setInt( ++ndx, vo.getMonitorType().getCode() );
            stmt.setInt( ++ndx, vo.getAgentId() );
            stmt.setInt( ++ndx, vo.getAgentGroupId() );
            ResultSet rs = stmt.executeQuery();
            // Only the first match is returned. No match throws NoDataFoundException, which the
            // next catch passes through unwrapped.
            if ( rs.next() )
                return rs.getInt( 1 );
            else
                throw new NoDataFoundException();
        }
        catch( NoDataFoundException nde )
        {
            throw nde;
        }
        catch( Throwable t )
        {
            throw new DAOException( t.getMessage(), t );
        }
        finally
        {
            RDBMSDataSource.closeStatement( stmt );
        }
    }

    /**
     * @param conn The SQL connection to use.
     * @param domainId The monitor's domain ID.
     * @param uri If the monitor's action type is ActionType.CALL_PROJECT, then the URI is
     * the project.
     * @param agentId The agent ID. If it and the agent group ID are both 0, agent filters are not applied.
     * @param agentGroupId The agent group identifier.
     * @return The number of monitors with the same URI, same action type.
     * @throws DAOException If an error occurred.
     */
    protected static int getCountByProjectLocation( Connection conn,
                                                    int domainId,
                                                    String uri,
                                                    int agentId,
                                                    int agentGroupId ) throws DAOException
    {
        int count = 0;
        PreparedStatement stmt = null;
        try
        {
            // Counts monitors in one domain whose project location equals uri exactly, case
            // included, and whose action has the expected type.
            StringBuffer query = new StringBuffer();
            query.append( "select count(*) from dpa_monitor a " );
            query.append( " join dpa_monitor_action b " );
            query.append( " on a.monitor_id = b.monitor_id " );
            query.append( " where a.domain_id = ? " );
            query.append( " and a.proj_loc = ? " );
            query.append( " and b.action_type = ? " );
            // With agent and agent group both 0, no agent test is added and the type is
            // CALL_PROJECT. Otherwise both ids are matched and the type is CALL_AGENT_PROJECT, so
            // agentId 0 with agentGroupId 7 takes the agent branch. This test and the one at the
            // binding are exact complements, which keeps placeholders and values in step.
            if( agentId != 0 || agentGroupId != 0 )
                query.append( " and a.agent_id = ? and a.agent_group_id = ? " );

            stmt = conn.prepareStatement( query.toString() );

            int ndx = 0;
            stmt.setInt( ++ndx, domainId );
            stmt.setString( ++ndx, uri );

            if( agentId == 0 && agentGroupId == 0 )
            {
                stmt.setInt( ++ndx, ActionType.CALL_PROJECT.getCode() );
            }
            else
            {
                stmt.setInt( ++ndx, ActionType.CALL_AGENT_PROJECT.getCode() );
                stmt.setInt( ++ndx, agentId );
                stmt.setInt( ++ndx, agentGroupId );
            }

            ResultSet rs = stmt.executeQuery();
            if( rs.next() )
            {
                count = rs.getInt( 1 );
            }
        }
        catch( Exception t )
        {
            // Only Exception is caught here, so Errors pass through unwrapped. count stays 0 when
            // no row comes back.
            throw new DAOException( t.getMessage(), t );
        }
        finally
        {
            RDBMSDataSource.closeStatement( stmt );
        }

        return count;
    }

    protected static void switchDomain( Connection conn, int agentId, int agentGroupId, int domainId ) throws DAOException
    {
        PreparedStatement stmt = null;
        try 
        {
            // Moves every monitor of this exact agent and agent group pair into the given domain.
            stmt = conn.prepareStatement( "update dpa_monitor set domain_id=? where agent_id=? and agent_group_id=?" );
            int ndx = 0;
            stmt.setInt( ++ndx, domainId );
            stmt.setInt( ++ndx, agentId );
            stmt.setInt( ++ndx, agentGroupId );
            stmt.executeUpdate();
        }
        catch( SQLException sqle ) 
        {
            // Only SQLException is wrapped. Runtime exceptions propagate as they are.
            throw new DAOException( sqle );
        }
        finally 
        {
            RDBMSDataSource.closeStatement( stmt );
        }
    }
}
