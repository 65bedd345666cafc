/*
 * Maintains the rows of dpa_addr_book_con_group_map, each linking a contact group to one contact.
 * It deletes them per book, per contact or per group, and it rewrites a group's membership. Each
 * method runs one prepared statement repeatedly over its ids on the caller's connection and closes
 * the statement in finally. Membership is updated by deleting all rows and then inserting again,
 * so whether a failure midway leaves the group empty depends on the caller's transaction.
 */
package com.evtenia.ga.data.db.addressbook;

import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

public class ContactGroupMapDAOImpl {
    public static final String TABLE_NAME = "dpa_addr_book_con_group_map";

    /**
     * Removes every map row whose contact or group belongs to each book id, binding the id to both
     * placeholders. The subqueries find the book's contacts and groups by book_id, so this must
     * run while those contact and group rows still exist, or their map rows are not found.
     */
    protected static void deleteContactMapForBook(Connection conn, int[] bookIds) throws DAOException{
        PreparedStatement sql = null;
        try {
            sql = conn.prepareStatement("delete from dpa_addr_book_con_group_map "
                + "where contact_id in ( select contact_id from dpa_addr_book_contact where book_id=?) "
                + "  or  group_id in ( select group_id from dpa_addr_book_con_group where book_id=?)");
            for (int i = 0; i < bookIds.length; i++) {
                sql.setInt(1, bookIds[i]);
                sql.setInt(2, bookIds[i]);
                sql.executeUpdate();
            }
        } catch (SQLException sqlException) {
            if(RDBMSDataSource.isDataIntegrityException(sqlException)){
                throw new DataIntegrityException(sqlException);
            } else {
                throw new DAOException(sqlException.getMessage(), sqlException);
            }
        } finally {
            RDBMSDataSource.closeStatement(sql);
        }
    }

    /**
     * Removes every map row for each contact id and leaves the groups themselves untouched; an
     * empty array executes nothing.
     */
    protected static void deleteContactMapForContact(Connection connection, int[] ids) throws DAOException{
        PreparedStatement deleteMapStatement = null;
        try {
            deleteMapStatement = connection.prepareStatement("delete from dpa_addr_book_con_group_map "
                + "where contact_id=?");
            for (int i = 0; i < ids.length; i++) {
                deleteMapStatement.setInt(1, ids[i]);
                deleteMapStatement.executeUpdate();
            }
        } catch (SQLException sqlException) {
            if(RDBMSDataSource.isDataIntegrityException(sqlException)){
                throw new DataIntegrityException(sqlException);
            } else {
                throw new DAOException(sqlException.getMessage(), sqlException);
            }
        } finally {
            RDBMSDataSource.closeStatement(deleteMapStatement);
        }
    }

    /**
     * The group's id must already be set, because both the delete and the inserts key on it. A
     * null or empty contacts list leaves the group with no map rows.
     */
    protected static void updateContactGroupMap(Connection connection, AddressBookContactGroupVO group) 
        throws DAOException{
        try {
            deleteContactGroupMap(connection, new int[]{group.getId()});
            if(group.getContacts() != null && group.getContacts().size() > 0){
                insertContactGroupMap(connection, group);
            }
        } catch (SQLException sqlException) { 
            throw new DAOException(sqlException);
        }
    }

    protected static void deleteContactGroupMap(Connection conn, int[] groupIds) throws DAOException{
        PreparedStatement sql = null;
        try {
            sql = conn.prepareStatement("delete from dpa_addr_book_con_group_map where group_id=?");
            for (int i = 0; i < groupIds.length; i++) {
                sql.setInt(1, groupIds[i]);
                sql.executeUpdate();
            }
        } catch (SQLException sqlException) {
            if(RDBMSDataSource.isDataIntegrityException(sqlException)){
                throw new DataIntegrityException(sqlException);
            } else {
                throw new DAOException(sqlException.getMessage(), sqlException);
            }
        } finally {
            RDBMSDataSource.closeStatement(sql);
        }
    }

    private static final String INSERT_COLUMNS = "group_id, contact_id";

    /**
     * Inserts one map row per contact in list order, pairing each contact's id with the group's
     * id. SQLException is left to propagate so that updateContactGroupMap can wrap it.
     */
    private static void insertContactGroupMap(Connection connection, AddressBookContactGroupVO group) 
        throws SQLException{
        PreparedStatement sql = null;
        try {
            sql = connection.prepareStatement("insert into " + TABLE_NAME
                + " ( " + INSERT_COLUMNS + " )  values(?, ?)");
            List<AddressBookContactVO> contacts = group.getContacts();
            Iterator<AddressBookContactVO> contactsIter = contacts.iterator();
            while(contactsIter.hasNext()){
                AddressBookContactVO contact = contactsIter.next();
                sql.setInt(1, group.getId());
                sql.setInt(2, contact.getId());
                sql.executeUpdate();
            }
        } finally {
            RDBMSDataSource.closeStatement(sql);
        }
    }
}
