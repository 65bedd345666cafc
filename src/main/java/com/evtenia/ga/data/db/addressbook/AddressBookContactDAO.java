/*
 * Static facade for address book contact storage that forwards each call, with its arguments
 * unchanged, to the matching static method of AddressBookContactDAOImpl and returns that method's
 * result. No method here opens, commits or closes the Connection, so the caller owns it and any
 * transaction around the calls. A DAOException from the implementation passes straight through to
 * the caller. The count and list queries each come in two overloads: one takes a list of
 * BaseFilter objects, the other a single filter string.
 */
package com.evtenia.ga.data.db.addressbook;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.SuggestedContactVO;
import com.evtenia.dpa.dao.WebUserVO;

import java.sql.Connection;
import java.util.List;

import javax.mail.internet.InternetAddress;

public class AddressBookContactDAO {

	/**
	 * Public column name constants; no method in this class reads them.
	 */
	public static final String COLUMN_CONTACT_ID="contact_id";
	
	public static final String CONTACT_EMAIL="contact_email";
	
	public static final String CONTACT_EMAIL_LC="contact_email_lc";
		
	/**
	 * The int result is returned exactly as AddressBookContactDAOImpl.insert produces it.
	 */
	public static int insert(Connection c,AddressBookContactVO vo) throws DAOException
	{
		return(AddressBookContactDAOImpl.insert(c, vo));
	}
	
	public static void update(Connection c,AddressBookContactVO vo) throws DAOException
	{
		AddressBookContactDAOImpl.update(c, vo);		
	}
	
	public static int delete(Connection c,int id) throws DAOException
	{
		return(AddressBookContactDAOImpl.delete(c, id));
	}
	
	/**
	 * The ids array is handed over as is, so a null or empty array is handled, or rejected, by the
	 * implementation.
	 */
	public static int deleteMultiple(Connection c,int[] ids) throws DAOException
	{
		return(AddressBookContactDAOImpl.deleteMultiple(c, ids));		
	}
	
	public static AddressBookContactVO getDetails(Connection c,int id) throws DAOException
	{
		return(AddressBookContactDAOImpl.getDetails(c, id));
	}
	
	public static int getAddressBookContactCount(Connection c, int ownerId, List<BaseFilter> filters) throws DAOException
	{
		return(AddressBookContactDAOImpl.getAddressBookContactCount(c, ownerId, filters));
	}

	/**
	 * A single filter string replaces the BaseFilter list of the overload above.
	 */
	public static int getAddressBookContactCount(Connection c, int owner_id, String filter) throws DAOException
	{
		return(AddressBookContactDAOImpl.getAddressBookContactCount(c, owner_id, filter));
	}

    /**
     * Paging here is given as a min_row and max_row pair; the overload below uses offset and limit
     * instead.
     */
    public static List<AddressBookContactVO> getAddressBookContacts(Connection c,int ownerId,List<BaseFilter>filters,int min_row,int max_row,String sort,SortOrder dir) throws DAOException
    {
    	return(AddressBookContactDAOImpl.getAddressBookContacts(c, ownerId, filters, min_row, max_row, sort, dir));        	
    }
    
    /**
     * The argument order differs from the overload above: paging comes before sorting, and the
     * filter string comes last.
     */
    public static List<AddressBookContactVO> getAddressBookContacts(Connection c,int owner_id,int offset,int limit,String sort, SortOrder dir,String filter) throws DAOException
    {
    	return(AddressBookContactDAOImpl.getAddressBookContacts(c, owner_id, offset, limit, sort, dir, filter));
    }
    
    public static List<AddressBookContactVO> getGroupContacts(Connection c,int group_id) throws DAOException
    {
    	return(AddressBookContactDAOImpl.getGroupContacts(c, group_id));
    }
    
    public static AddressBookContactVO find(Connection c,int owner_id,String email) throws DAOException
    {
    	return(AddressBookContactDAOImpl.find(c, owner_id, email));
    }
    
    public static List<AddressBookContactVO> getAllContacts(Connection c,int owner_id) throws DAOException
    {
    	return(AddressBookContactDAOImpl.getAllContacts(c, owner_id));
    }
    
    /**
     * Unlike most methods here, this takes no owner id, and max_rows is passed on unchanged.
     */
    public static List<SuggestedContactVO> completeContact(Connection c,String query,int max_rows,boolean add_group_contacts) throws DAOException
    {
    	return(AddressBookContactDAOImpl.completeContact(c, query, max_rows, add_group_contacts));
    }
    
    public static boolean validateAddress(Connection c,InternetAddress addr,int owner_id) throws DAOException
    {
    	return(AddressBookContactDAOImpl.validateAddress(c, addr,owner_id));
    }
    
    /**
     * Returns nothing, so the caller gets no count of updated rows.
     */
    public static void updatePhone(Connection c,String phoneCountry,String phone,String userName,WebUserVO user) throws DAOException
    {
    	AddressBookContactDAOImpl.updatePhone(c, phoneCountry, phone, userName, user);
    }

	public static AddressBookContactVO getLastModifiedContactPhoneForEmail(Connection c, int owner_id,
			String email, boolean bMobileOnly) throws DAOException 
	{
		return(AddressBookContactDAOImpl.getLastModifiedContactPhoneForEmail(c,owner_id,email,bMobileOnly));
	}	
}
