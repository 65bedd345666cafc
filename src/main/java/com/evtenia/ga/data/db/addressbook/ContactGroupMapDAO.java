/*
 * Public entry points for maintaining the contact-group map; each passes its arguments unchanged
 * to the matching protected static method of ContactGroupMapDAOImpl, which runs the SQL on the
 * caller's connection.
 */
package com.evtenia.ga.data.db.addressbook;

import com.evtenia.dpa.dao.DAOException;

import java.sql.Connection;

public class ContactGroupMapDAO{

    public static void deleteContactMapForBook(Connection conn, int[] ids) throws DAOException{
        ContactGroupMapDAOImpl.deleteContactMapForBook(conn, ids);
    }

    public static void deleteContactMapForContact(Connection connection, int[] ids) throws DAOException{
        ContactGroupMapDAOImpl.deleteContactMapForContact(connection, ids);
    }

    public static void deleteContactGroupMap(Connection conn, int[] groupIds) throws DAOException{
        ContactGroupMapDAOImpl.deleteContactGroupMap(conn, groupIds);
    }

    /**
     * Replaces the group's whole membership rather than adding to it.
     */
    public static void updateContactGroupMap(Connection connection, AddressBookContactGroupVO group) 
        throws DAOException{
        ContactGroupMapDAOImpl.updateContactGroupMap(connection, group);
    }
}
