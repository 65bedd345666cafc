/*
 * Stores and reads per-entity key/value attributes in dpa_web_user_ext, one row per attribute,
 * keyed by an entity id and entity type pair. Each method takes a caller-owned Connection,
 * prepares its own statements and closes them in finally, and leaves the connection open and its
 * commit handling to the caller. Values are written through toString and read back with getString,
 * so an Object-typed map that goes in comes back holding only String or null values.
 */
package com.evtenia.ga.data.db.extension;

import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebUserExtensionDAOImpl {

    static final Logger LOGGER = LoggerFactory.getLogger(WebUserExtensionDAOImpl.class);
    private static final String INSERT = "insert into dpa_web_user_ext  (entity_id, entity_type, attribute_key, attribute_value) values(?,?,?,?)";
    private static final String UPDATE = "update dpa_web_user_ext  set attribute_value=? where entity_id=? and entity_type=? and attribute_key=? ";
    private static final String SELECT = "select attribute_key, attribute_value from dpa_web_user_ext  where entity_id=? and entity_type=? order by attribute_key";
    private static final String DELETE = "delete from dpa_web_user_ext  where entity_id=? and entity_type=?";
    
    /**
     * Returns every attribute of one entity as a key to string value map. An entity with no rows
     * yields an empty map, and a null attribute_value becomes a null map value. If two rows share
     * a key, the row read later replaces the earlier one.
     */
    static public Map<String, Object> getDetails(Connection connection, int id, String type) throws DAOException {
    	PreparedStatement prepStmt = null;
        ResultSet rs;
        Map<String, Object> detailsList = new HashMap<String, Object>();
        try {
            prepStmt = connection.prepareStatement(SELECT);
            prepStmt.setInt(1, id);
            prepStmt.setString(2, type);
            rs = prepStmt.executeQuery();
            while (rs.next())
            {
                String key = rs.getString(1);
                String value = rs.getString(2);
                detailsList.put(key, value);
            }
        } catch (SQLException sqle) {
            // This check runs before the generic wrap so integrity violations keep their own type;
            // the DataIntegrityException thrown here is not caught by the sibling Throwable clause
            // below.
            if (RDBMSDataSource.isDataIntegrityException(sqle)) {
                throw new DataIntegrityException(sqle);
            }
            throw new DAOException(sqle);
        } catch (Throwable t) {
            // Any other failure, including runtime exceptions, is wrapped so callers see only
            // DAOException.
            throw new DAOException(t);
        } finally {
            RDBMSDataSource.closeStatement(prepStmt);
        }
        return detailsList;
        
    }
    
    /**
     * Inserts one row per map entry with a single reused prepared statement, executing each row
     * immediately rather than in a batch. Rows inserted before a failing entry are not removed by
     * this method.
     */
    static public void insert(Connection connection, int id, String type, Map<String, Object> vos) throws DAOException {
        PreparedStatement prepStmt = null;
        try {
            prepStmt = connection.prepareStatement(INSERT);
            for (Map.Entry<String, Object> entry : vos.entrySet())
            {
	            // Parameter positions restart at 1 for each entry, so the four setters always fill
	            // placeholders 1 to 4.
	            int seq = 0;
	            String key, value;
	            key = entry.getKey();
	            Object obj = entry.getValue();
	            // A null value is written as SQL NULL; anything else is stored as its toString,
	            // e.g. Integer 42 becomes "42".
	            value = (obj == null) ? null : obj.toString();
	            
	            prepStmt.setInt(++seq, id);
	            prepStmt.setString(++seq, type);
	            prepStmt.setString(++seq, key);
	            prepStmt.setString(++seq, value);
	            prepStmt.executeUpdate();
            }
        } catch (SQLException sqle) {
            if (RDBMSDataSource.isDataIntegrityException(sqle)) {
                throw new DataIntegrityException(sqle);
            }
            throw new DAOException(sqle);
        } catch (Throwable t) {
            throw new DAOException(t);
        } finally {
            RDBMSDataSource.closeStatement(prepStmt);
        }
    }
    
    /**
     * Upserts each entry: it tries the UPDATE first and runs the INSERT only when no row matched.
     * With a stored key "color" and a map {color, size}, "color" is updated (count 1) and "size"
     * is inserted (count 0). Stored keys absent from the map stay unchanged.
     */
    static public void update(Connection connection, int id, String type, Map<String, Object> vos) throws DAOException {
    	int count = -1;
        PreparedStatement upPStmt = null;
        PreparedStatement insPStmt = null;
        try {
            upPStmt = connection.prepareStatement(UPDATE);
            insPStmt = connection.prepareStatement(INSERT);
            for (Map.Entry<String, Object> entry : vos.entrySet())
            {
	            String key, value;
	            key = entry.getKey();
	            Object obj = entry.getValue();
	            value = (obj == null) ? null : obj.toString();

	            int u, i;
	            // These are separate counters because the two statements bind in different orders:
	            // UPDATE puts the value first and INSERT puts it last.
	            u = i = 0;

	            upPStmt.setString(++u, value);
                upPStmt.setInt(++u, id);
                upPStmt.setString(++u, type);
                upPStmt.setString(++u, key);
                count = upPStmt.executeUpdate();
                if (count < 1) {
	                insPStmt.setInt(++i, id);
    	            insPStmt.setString(++i, type);
    	            insPStmt.setString(++i, key);
    	            insPStmt.setString(++i, value);
    	            insPStmt.executeUpdate();
                }
            }
        } catch (SQLException sqle) {
            if (RDBMSDataSource.isDataIntegrityException(sqle)) {
                throw new DataIntegrityException(sqle);
            }
            throw new DAOException(sqle);
        } catch (Throwable t) {
            throw new DAOException(t);
        } finally {
            RDBMSDataSource.closeStatement(upPStmt);
            RDBMSDataSource.closeStatement(insPStmt);
        }
    }
    
    /**
     * Removes all attribute rows of one entity and returns how many were deleted, 0 when there
     * were none.
     */
    static public int delete(Connection connection, int id, String type) throws DAOException {
        PreparedStatement prepStmt = null;
        try {
            prepStmt = connection.prepareStatement(DELETE);
            prepStmt.setInt(1, id);
            prepStmt.setString(2, type);
            return prepStmt.executeUpdate();
        } catch (SQLException sqle) {
            if (RDBMSDataSource.isDataIntegrityException(sqle)) {
                throw new DataIntegrityException(sqle);
            }
            throw new DAOException(sqle);
        } catch (Throwable t) {
            throw new DAOException(t);
        } finally {
            RDBMSDataSource.closeStatement(prepStmt);
        }
    }
}
