/*
 * Static JDBC helpers that insert, update, delete and read rows of the dpa_comp_contact table on a
 * Connection the caller supplies. Each method binds parameters with a pre-incremented counter, so
 * the setter order must match the placeholder order of its SQL. Each also passes its statement to
 * RDBMSDataSource.closeStatement in a finally block, whether the call succeeds or fails. Boolean
 * and enum fields travel as string codes, and getContacts decodes them with the matching parse and
 * getStringAsBoolean calls.
 */
package com.evtenia.ga.data.db.contact;

import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.ga.core.contact.ContactType;
import com.evtenia.ga.data.db.adminlog.ComponentType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementation class for managing the Component Contact table
 *
 */
public class ComponentContactDAOImpl 
{
    /**
    * String with columns separated by comma to load all columns of dpa_comp_contact table
    */
    private static final String SELECT_COLUMNS =
        "contact_id, comp_id, comp_type, contact_name, contact_phone, contact_email, " +
        "primary_contact, contact_type";
    
    /**
    * Table name dpa_comp_contact
    */
    private static final String COMP_CONTACT_TABLE = "dpa_comp_contact";
       
    /**
     * Insert the contact
     * 
     * Insert a row of data into the dpa_comp_contact table
     * Return the value of the contact_id from the sequence table for the desired rowset
     * 
     * @param conn
     * @param vo
     * @return
     * @throws DAOException
     */
    protected static int insertContact(Connection conn, ComponentContactVO vo) throws DAOException
    {
        PreparedStatement ps = null;
        String ins = "insert into dpa_comp_contact (contact_id, comp_id, comp_type, " +
                     "contact_name, contact_phone, contact_email, " +
                     "primary_contact, contact_type) " +
                     "values(?,?,?,?,?,?,?,?)";
        // Returned only once executeUpdate has completed, since any SQLException leaves the method
        // by throwing.
        int contactId = 0;
        int i;
        try
        {
            ps = conn.prepareStatement(ins);
            i=0;
            // The key comes from the sequence named after the table, not from the insert itself,
            // so the caller learns the new contact_id without querying back.
            contactId = RDBMSDataSource.getNextIntForSequence(
                            COMP_CONTACT_TABLE);
            // i runs from 1 to 8 here, in the same order as the column list in ins.
            ps.setInt(++i, contactId);
            ps.setInt(++i, vo.getComponentId());
            // A null component type throws NullPointerException here, which is not an SQLException
            // and so leaves unwrapped.
            ps.setString(++i, vo.getComponentType().getCode());
            ps.setString(++i, vo.getName());
            ps.setString(++i, vo.getPhone());
            ps.setString(++i, vo.getEmail());
            // Stored as a string code; getContacts turns it back with getStringAsBoolean.
            ps.setString(++i, RDBMSUtilities.getBooleanAsString(vo.isPrimary()));
            ps.setString(++i, vo.getContactType().getCode());
            ps.executeUpdate();
        }
        catch(SQLException ex)
        {
            // Errors that RDBMSDataSource classifies as data integrity violations become
            // DataIntegrityException; all others become DAOException with the original message.
            if ( RDBMSDataSource.isDataIntegrityException(ex) )
                throw new DataIntegrityException(ex);
            else
                throw new DAOException(ex.getMessage(), ex);
        }
        finally
        {
            RDBMSDataSource.closeStatement(ps);
        }
        
        return contactId;
    }
    
    /**
     * Update the data for the contact
     * 
     * @param conn
     * @param vo
     * @throws DAOException
     */
    protected static void updateContact(Connection conn, ComponentContactVO vo) throws DAOException 
    {
        PreparedStatement ps = null;
        String ins = "update dpa_comp_contact set comp_id=?, comp_type=?, " +
                     "contact_name=?, contact_phone=?, contact_email=?, " +
                     "primary_contact=?, contact_type=? " +
                     "where contact_id=?";
        int i;
        try
        {
            ps = conn.prepareStatement(ins);
            i=0;
            ps.setInt(++i, vo.getComponentId());
            ps.setString(++i, vo.getComponentType().getCode());
            ps.setString(++i, vo.getName());
            ps.setString(++i, vo.getPhone());
            ps.setString(++i, vo.getEmail());
            ps.setString(++i, RDBMSUtilities.getBooleanAsString(vo.isPrimary()));
            ps.setString(++i, vo.getContactType().getCode());
            // contact_id is the eighth placeholder, matching the where clause; if no row has that
            // id nothing changes and no error is raised, since the update count is ignored.
            ps.setInt(++i, vo.getContactId());
            ps.executeUpdate();
        }
        catch(SQLException ex)
        {
            if ( RDBMSDataSource.isDataIntegrityException(ex) )
                throw new DataIntegrityException(ex);
            else
                throw new DAOException(ex.getMessage(), ex);
        }
        finally
        {
            RDBMSDataSource.closeStatement(ps);
        }
    }
    
    /**
     * Delete contact
     * 
     * @param conn
     * @param componentId
     * @param compType 
     * @throws DAOException
     */
    protected static void deleteContacts(Connection conn, int componentId, 
                                         ComponentType compType) throws DAOException 
    {
        // Removes every contact of the component in one statement; no matching rows is not an
        // error.
        PreparedStatement ps = null;
        String sql = "delete from dpa_comp_contact " +
        		     "where comp_id=? " +
        		     "and comp_type=?";
        int i;
        try
        {
        	ps = conn.prepareStatement(sql);
            i=0;
            ps.setInt(++i, componentId);
            ps.setString(++i, compType.getCode());
            ps.executeUpdate();
        }
        catch(SQLException ex)
        {
        	// Unlike insert and update, no data integrity distinction is made here.
        	throw new DAOException(ex);
        }
        finally
        {
            RDBMSDataSource.closeStatement(ps);
        }
    } 
    
    /**
     * Retrieve contacts depending on parent component id and component type
     * 
     * @param conn
     * @param componentId
     * @param compType
     * @return
     * @throws DAOException
     */
    protected static List<ComponentContactVO> getContacts(Connection conn, int componentId, 
                                                          ComponentType compType) throws DAOException 
    {
    	PreparedStatement ps = null;
    	// Filters by both comp_id and comp_type, so equal ids of different component types stay
    	// separate.
    	String sql = "select " + SELECT_COLUMNS + " from dpa_comp_contact " +
    			 	 "where comp_id=? " +
    			 	 "and comp_type=?";
    	try
        {
            ps = conn.prepareStatement(sql);
            int i = 0;
            ps.setInt(++i, componentId);
            ps.setString(++i, compType.getCode());
            ResultSet rs = ps.executeQuery();
            ComponentContactVO vo;
            List<ComponentContactVO> list = new ArrayList<ComponentContactVO>();
            
            while(rs.next())
            {
                // c restarts at 0 for each row, so columns are read in SELECT_COLUMNS order.
                int c= 0;
                vo = new ComponentContactVO();
                vo.setContactId(rs.getInt(++c));
                vo.setComponentId(rs.getInt( ++c));
                vo.setComponentType(ComponentType.parse(rs.getString(++c)));
                vo.setName(rs.getString(++c));
                vo.setPhone(rs.getString(++c));
                vo.setEmail(rs.getString(++c));
                // Reverses the getBooleanAsString encoding used on write.
                vo.setPrimary(RDBMSUtilities.getStringAsBoolean(rs.getString(++c)));
                vo.setContactType(ContactType.parse(rs.getString(++c)));
                list.add(vo);
            }
            
            // An empty list, never null, when the component has no contacts.
            return list;
        }
        catch(SQLException ex)
        {
        	throw new DAOException(ex);
        }
        finally
        {
            RDBMSDataSource.closeStatement(ps);
        }
    }
}
