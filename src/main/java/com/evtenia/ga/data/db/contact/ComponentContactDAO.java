package com.evtenia.ga.data.db.contact;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.adminlog.ComponentType;

import java.sql.Connection;
import java.util.List;

/**
 * DAO class for managing the Component Contact table
 *
 */
public class ComponentContactDAO 
{
    /**
     *  
     * @param conn
     * @param vo
     * @return
     * @throws DAOException
     */
    public static int insertContact(Connection conn, ComponentContactVO vo) throws DAOException 
    {
        // Returns the contact_id assigned to the new row.
        return ComponentContactDAOImpl.insertContact(conn, vo);
    }
    
    /**
     * 
     * @param conn
     * @param vo
     * @throws DAOException
     */
    public static void updateContact(Connection conn, ComponentContactVO vo) throws DAOException 
    {
        // The row is matched by the VO's contact id.
        ComponentContactDAOImpl.updateContact(conn, vo);
    }
    
    /**
     * 
     * @param conn
     * @param componentId
     * @param compType
     * @throws DAOException
     */
    public static void deleteContacts(Connection conn, int componentId, ComponentType compType ) throws DAOException 
    {
        // Removes every contact of the given component, not a single one.
        ComponentContactDAOImpl.deleteContacts(conn, componentId, compType);
    }
    
    /**
     * 
     * @param conn
     * @param componentId
     * @param compType
     * @return
     * @throws DAOException
     */
    public static List<ComponentContactVO> getContacts(Connection conn, int componentId, ComponentType compType ) throws DAOException 
    {
        // Returns an empty list when the component has no contacts.
        return ComponentContactDAOImpl.getContacts(conn, componentId, compType);
    }
}
