/*
 * Stores and reads address book contacts in the dpa_addr_book_contact table through static JDBC
 * methods. Each method takes a Connection from the caller, prepares one statement and closes it in
 * a finally block, leaving the connection open. Insert and update store the email twice: once as
 * given and once lowercased in contact_email_lc, and email lookups, sorting and searches go
 * through the lowercased copy so they ignore case. Every full-row read goes through
 * currentRowToVO, which maps columns by position, so each such query must select the
 * SELECT_COLUMNS layout in that order. Paged listing skips rows in Java rather than in SQL, and
 * each count method applies the same conditions as its list counterpart so totals agree with
 * pages.
 */
package com.evtenia.ga.data.db.addressbook;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.SuggestedContactVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.ga.core.addressbook.AddressBookUserType;
import com.evtenia.ga.core.addressbook.BookType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.InternetAddress;

public class AddressBookContactDAOImpl
{
	/**
	 * Table name used by most statements; some methods spell the same name out literally.
	 */
	public static final String TABLE_NAME="dpa_addr_book_contact";
	
	/**
	 * Full column list in insert order, including the lowercased email copy; getOrderColumn also
	 * uses it as the list of sortable columns.
	 */
	private static final String ALL_COLUMNS=
		" contact_id, "+ 
		" book_id, "+
		"contact_name, "+
    	"contact_email, "+
    	"contact_email_lc, "+
    	"contact_sms_country_name, "+
    	"contact_sms_phone, "+
    	"contact_phone, "+
    	"contact_desc, "+
    	"contact_org, "+
    	"created_by, "+
    	"modified_by, "+
    	"created_by_type, "+ 
    	"modified_by_type, "+
    	"created_on, "+
    	"modified_on ";
	
	/**
	 * Same as ALL_COLUMNS minus contact_email_lc; its 15 positions are exactly what currentRowToVO
	 * reads, so reorder both together or neither.
	 */
	private static final String SELECT_COLUMNS=
		" contact_id, " +
		" book_id, "+
		"contact_name, "+
    	"contact_email, "+
    	"contact_sms_country_name, "+
    	"contact_sms_phone, "+
    	"contact_phone, "+
    	"contact_desc, "+
    	"contact_org, "+
    	"created_by, "+
    	"modified_by, "+
    	"created_by_type, "+
    	"modified_by_type, "+
    	"created_on, "+
    	"modified_on ";
	
	/**
	 * Separates the order-by column from the sort direction code.
	 */
	private static final String SPACE=" ";

	/**
	 * Returns the new contact id, which comes from a sequence rather than from the database after
	 * the row is written.
	 */
	protected static int insert(final Connection con,final AddressBookContactVO vo)
		throws DAOException
	{
		PreparedStatement ps=null;
		final String tableName="dpa_addr_book_contact";
		int id=0;
		
		try
		{
			// Sixteen columns but fourteen placeholders, because both timestamps come from
			// current_timestamp; the fifth placeholder lowercases the email and the eleventh and
			// twelfth lowercase the creator and modifier names.
			ps=con.prepareStatement("insert into "+
				tableName+
				" ( "+
				ALL_COLUMNS+
				") "+
				"values(?, ?, ?, ?, lower(?), ?, ?, ?, ?, ?, lower(?), lower(?), ?, ?, current_timestamp, current_timestamp)");
			// The id is taken from the sequence only after the statement is prepared, so a prepare
			// failure consumes no id.
			id=AddressBookContactDAOImpl.getNextAddressBookContactId();
			
			int index=0;
			ps.setInt(++index,id);
			ps.setInt(++index,vo.getBookId());
			ps.setString(++index,RDBMSUtilities.getEmptyStringAsSpace(vo.getName()));
			// The email is bound twice: raw for contact_email, then again for the lower(?) of
			// contact_email_lc.
			ps.setString(++index,vo.getEmail());
			ps.setString(++index,vo.getEmail());
			ps.setString(++index,RDBMSUtilities.getEmptyStringAsSpace(vo.getCountryName()));
			ps.setString(++index,RDBMSUtilities.getEmptyStringAsSpace(vo.getMobilePhone()));
			ps.setString(++index,RDBMSUtilities.getEmptyStringAsSpace(vo.getPhone()));
			ps.setString(++index,RDBMSUtilities.getEmptyStringAsSpace(vo.getDescription()));
			ps.setString(++index,RDBMSUtilities.getEmptyStringAsSpace(vo.getOrganization()));
			ps.setString(++index,vo.getCreatedBy());
			ps.setString(++index,vo.getModifiedBy());
			// A null created-by or modified-by type throws NullPointerException here, which the
			// Throwable catch wraps in DAOException.
			ps.setString(++index,vo.getCreatedByType().getCode());
			ps.setString(++index,vo.getModifiedByType().getCode());
			ps.executeUpdate();
			
			return id;
		}
		catch(final SQLException e)
		{
			// Integrity violations as classified by the data source become DataIntegrityException;
			// every other SQL error becomes a plain DAOException.
			if(RDBMSDataSource.isDataIntegrityException(e))
				throw new DataIntegrityException(e);
			else
				throw new DAOException(e);
		}
		catch(final Throwable e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}
	
	/**
	 * Rewrites every editable field of the row whose id is vo.getId(); creation fields are left
	 * untouched. No row is changed and no error is raised when the id does not exist.
	 */
	protected static void update(final Connection con,final AddressBookContactVO vo)
		throws DAOException
	{
		PreparedStatement ps=null;
		final String tableName="dpa_addr_book_contact";
		
		try
		{
			ps=con.prepareStatement("update "+
				tableName+" set "+
				"book_id=?, "+
				"contact_name=?, "+
				"contact_email=?, "+
				"contact_email_lc=lower(?), "+
				"contact_sms_country_name=?, "+
				"contact_sms_phone=?, "+
				"contact_phone=?, "+
				"contact_desc=?, "+
				"contact_org=?, "+
				"modified_by=lower(?), "+
				"modified_by_type=?, "+
				"modified_on=current_timestamp "+
				"where contact_id=?");
			int index=0;
			
			ps.setInt(++index,vo.getBookId());
			ps.setString(++index,RDBMSUtilities.getEmptyStringAsSpace(vo.getName()));
			// As in insert, the email fills both contact_email and the lowercased contact_email_lc
			// so the two columns stay in step.
			ps.setString(++index,vo.getEmail());
			ps.setString(++index,vo.getEmail());
			ps.setString(++index,RDBMSUtilities.getEmptyStringAsSpace(vo.getCountryName()));
			ps.setString(++index,RDBMSUtilities.getEmptyStringAsSpace(vo.getMobilePhone()));
			ps.setString(++index,RDBMSUtilities.getEmptyStringAsSpace(vo.getPhone()));
			ps.setString(++index,RDBMSUtilities.getEmptyStringAsSpace(vo.getDescription()));
			ps.setString(++index,RDBMSUtilities.getEmptyStringAsSpace(vo.getOrganization()));
			ps.setString(++index,vo.getModifiedBy());
			ps.setString(++index,vo.getModifiedByType().getCode());
			// The id is the last placeholder because it belongs to the where clause.
			ps.setInt(++index,vo.getId());
			ps.executeUpdate();
		}
		catch(final SQLException e)
		{
			if(RDBMSDataSource.isDataIntegrityException(e))
				throw new DataIntegrityException(e);
			else
				throw new DAOException(e);
		}
		catch(final Throwable e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}
	
	/**
	 * Wraps the id in a one-element array; the result is 1 when the row existed and 0 otherwise.
	 */
	protected static int delete(final Connection con,final int id)
		throws DAOException
	{
		int ides[]=new int[]{id};
		return deleteMultiple(con,ides);
	}
	
	/**
	 * Reuses one prepared statement and runs one delete per id, summing the affected-row counts.
	 * An empty array returns 0 without executing, and a repeated id adds 0 the second time.
	 */
	protected static int deleteMultiple(final Connection con,final int ids[])
		throws DAOException
	{
		PreparedStatement ps=null;
		
		try
		{
			ps=con.prepareStatement("delete from "+
				TABLE_NAME+
				" where contact_id=?");
			
			int count=0;
			
			for(int t=0;t<ids.length;t++)
			{
				ps.setInt(1,ids[t]);
				count+=ps.executeUpdate();
			}
			
			return count;
		}
		catch(final SQLException e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}
	
	/**
	 * Only SQLException is caught, so the NoDataFoundException raised for an unknown id leaves the
	 * method unwrapped.
	 */
	protected static AddressBookContactVO getDetails(final Connection con,final int contactId)
		throws DAOException
	{
		PreparedStatement ps=null;
		
		try
		{
			ps=con.prepareStatement("select " +
				SELECT_COLUMNS + 
				"from "+
				TABLE_NAME+
				" where contact_id=? ");
			
			int index=0;
			ps.setInt(++index,contactId);
			
			final ResultSet rs=ps.executeQuery();
			
			if(rs.next())
				return currentRowToVO(rs);
			
			throw new NoDataFoundException("No "+ "Address Book Contact"+" data found: "+contactId);
		}
		catch(final SQLException e)
		{
			if(RDBMSDataSource.isDataIntegrityException(e))
				throw new DataIntegrityException(e);
			else
				throw new DAOException(e.getMessage(),e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}
	
	/**
	 * Counts the contacts of one book that pass the given filters; pass the same filter list as
	 * the paged listing so the total matches the pages.
	 */
	protected static int getAddressBookContactCount(final Connection con,final int bookId,final List<BaseFilter> filters) 
		throws DAOException 
	{
		PreparedStatement ps=null;

		try 
		{
		
			String sql="select count(*) from "+
				"dpa_addr_book_contact "+
				"where "+
				"book_id=? ";
			// The filter clause is appended after the book_id condition, so its placeholders come
			// after the book id.
			sql+=RDBMSUtilities.getFiltersClause(con,true,filters);
			ps=con.prepareStatement(sql);
			int index=0;
			ps.setInt(++index,bookId);
			// Filter values are bound starting after index 1, which book_id already occupies.
			RDBMSUtilities.setFilterParameters(index,ps,filters);
			ResultSet rs=ps.executeQuery();
		
			// A count query always yields one row, so this branch only guards against an
			// unexpected empty result; the Throwable catch wraps it in DAOException.
			if(!rs.next())
				throw new NoDataFoundException("No data found on count query for address books.");
			
			return rs.getInt(1);
		} 
		catch (Throwable e) 
		{
			throw new DAOException(e);
		}
		finally 
		{ 
			RDBMSDataSource.closeStatement(ps);
		}
	}
	
	/**
	 * Returns one page of a book's filtered contacts. Paging happens in Java: for example, offset
	 * 20 and maxResults 10 reads and discards 20 rows, then keeps rows 21 to 30 and stops reading.
	 */
	protected static List<AddressBookContactVO> getAddressBookContacts(final Connection con,final int bookId,final List<BaseFilter> filters,final int resultOffset,final int maxResults,final String orderField,final SortOrder orderType) 
		throws DAOException 
	{
		PreparedStatement ps=null;

		try 
		{
			
			String sql="select " +
				SELECT_COLUMNS + 
				"from "+
				TABLE_NAME+
				" where "+
				"book_id=? "+
				RDBMSUtilities.getFiltersClause(con,true,filters);
			
			// The requested field is checked against the known columns before it is concatenated
			// into SQL; an unknown or null field means no order by clause, so row order is
			// whatever the database returns.
			final String orderColumn=getOrderColumn(orderField);
			if(orderColumn!=null)
				sql+=" order by "+orderColumn+SPACE+orderType.getCode();

			ps=con.prepareStatement(sql);
			// A fetch size of one page hints how many rows the driver should fetch per round trip.
			ps.setFetchSize(maxResults);
    		
			int index=0;
			ps.setInt(++index,bookId);
			RDBMSUtilities.setFilterParameters(index,ps,filters);
			
			final ResultSet rs=ps.executeQuery();
			int currentCount=0;
			int skipped=0;
			final List<AddressBookContactVO> list=new ArrayList<AddressBookContactVO>(maxResults);
			     
			while(rs.next()) 
			{
				// Skipped rows are never mapped, so only the kept rows pay the cost of building
				// value objects.
				if(skipped<resultOffset)
				{
					skipped++;
					continue;
				}
				
				list.add(currentRowToVO(rs));
                                   
				currentCount++;
				// The limit is checked after adding, so a maxResults of zero still returns one row
				// when any remain after the offset.
				if(currentCount>=maxResults)
					break;
			}
			return list;
		} 
		catch (SQLException e) 
		{
			throw new DAOException(e);
		}
		finally 
		{ 
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * Searches one book for contacts whose name, description, email or organization contains the
	 * filter text, ignoring case, and pages the matches in Java like the filter-list variant.
	 */
	protected static List<AddressBookContactVO> getAddressBookContacts(final Connection con,final int bookId,final int offset,final int maxRes,final String orderBy,final SortOrder order,final String filter)
		throws DAOException
	{
		// For example, "ann" becomes "%ann%" and matches the name "Joanna". A null filter becomes
		// "%null%" through string concatenation, and any % or _ in the text act as LIKE wildcards.
		final String wildFilter="%"+filter+"%";
		PreparedStatement ps=null;

		try 
		{
			String sql="select " +
				SELECT_COLUMNS + 
				"from "+
				TABLE_NAME+
				" where "+
				"book_id=? and "+
				"( lower(contact_name) like lower(?) or "+
				"lower(contact_desc) like lower(?) or "+
				"contact_email_lc like lower(?) or "+
				"lower(contact_org) like lower(?) )";

			final String orderColumn=getOrderColumn(orderBy);
			if(orderColumn!=null)
				sql+=" order by "+orderColumn+SPACE+order.getCode();

			ps=con.prepareStatement(sql);
			ps.setFetchSize(maxRes);
    		
			int index=0;
			ps.setInt(++index,bookId);
			// The same pattern fills all four LIKE placeholders, one per searched column.
			ps.setString(++index,wildFilter);
			ps.setString(++index,wildFilter);
			ps.setString(++index,wildFilter);
			ps.setString(++index,wildFilter);
		
			final ResultSet rs=ps.executeQuery();
			int currentCount=0;
			int skipped=0;
			final List<AddressBookContactVO> list=new ArrayList<AddressBookContactVO>(maxRes);
			       
			while(rs.next()) 
			{
				if(skipped<offset)
				{
					skipped++;
					continue;
				}
				list.add(currentRowToVO(rs));
                                   
				currentCount++;
				if(currentCount>=maxRes)
					break;
			}
			return list;
		} 
		catch (SQLException e) 
		{
			throw new DAOException(e);
		}
		finally 
		{ 
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * Counts matches for the text search above using the identical where clause, so the count
	 * agrees with the search pages.
	 */
	protected static int getAddressBookContactCount(final Connection con,final int bookId,final String filter)
		throws DAOException
	{
		final String wildFilter="%"+filter+"%";
		PreparedStatement ps=null;

		try 
		{
		
			final String sql="select count(*) from "+
				"dpa_addr_book_contact "+
				"where "+
				"book_id=? and "+
				"( lower(contact_name) like lower(?) or "+
				"lower(contact_desc) like lower(?) or "+
				"contact_email_lc like lower(?) or "+
				"lower(contact_org) like lower(?) )";
			
			
			ps=con.prepareStatement(sql);
    		
			int index=0;
			ps.setInt(++index,bookId);
			ps.setString(++index,wildFilter);
			ps.setString(++index,wildFilter);
			ps.setString(++index,wildFilter);
			ps.setString(++index,wildFilter);
			
				ResultSet rs=ps.executeQuery();
			
			if(!rs.next())
				throw new NoDataFoundException("No data found on count query for address books.");
			
			return rs.getInt(1);
		} 
		catch (Throwable e) 
		{
			throw new DAOException(e);
		}
		finally 
		{ 
			RDBMSDataSource.closeStatement(ps);
		}
	}
	
	/**
	 * Returns every contact linked to a group through the group map table, sorted by lowercased
	 * email, without paging.
	 */
	protected static List<AddressBookContactVO> getGroupContacts(final Connection con,final int groupId)
		throws DAOException
	{
		PreparedStatement ps=null;
		
		try
		{
			// The aliased column list mirrors SELECT_COLUMNS position by position so
			// currentRowToVO can map the joined rows.
			ps=con.prepareStatement("select " +
				" c.contact_id, " +
				" c.book_id, "+
				"c.contact_name, "+
    			"c.contact_email, "+
    			"c.contact_sms_country_name, "+
    			"c.contact_sms_phone, "+
    			"c.contact_phone, "+
    			"c.contact_desc, "+
    			"c.contact_org, "+
    			"c.created_by, "+
    			"c.modified_by, "+
    			"c.created_by_type, "+
    			"c.modified_by_type, "+
    			"c.created_on, "+
    			"c.modified_on "+
				" from "+
				"dpa_addr_book_contact c, "+
				"dpa_addr_book_con_group_map gm "+ 
				" where "+
				"gm.group_id=? and"+
				" c.contact_id=gm.contact_id "+
				" order by c.contact_email_lc asc ");
			
			int index=0;
			ps.setInt(++index,groupId);
			final ResultSet rs=ps.executeQuery();
			AddressBookContactVO vo;
			final List<AddressBookContactVO> list=new ArrayList<AddressBookContactVO>();
			
			while(rs.next())
			{
				vo=currentRowToVO(rs);	
				list.add(vo);
			}
			
			return list;
		}
		catch(final SQLException e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}
	
	/**
	 * Maps a caller's sort field to a real column name, or null if none matches, so only known
	 * column names ever reach the SQL text.
	 */
	private static String getOrderColumn(final String orderField)
	{
		if(orderField==null)
			return null;
		
		final String field=orderField.trim();
		
		// Sorting by contact_email is redirected to the lowercased copy, so "Bob@x" and "alice@x"
		// sort as alice before Bob.
		if(("contact_email").equalsIgnoreCase(field))
			return "contact_email_lc";
		
		// The split pieces carry spaces, so both the comparison and the returned value use the
		// trimmed name.
		for(final String column : ALL_COLUMNS.split(","))
		{
			if(column.trim().equalsIgnoreCase(field))
				return column.trim();
		}
		
		return null;
	}
	
	private static int getNextAddressBookContactId()
		throws DAOException
	{
		return RDBMSDataSource.getNextIntForSequence("dpa_addr_book_contact");
	}
	
	/**
	 * Reads by position, so it only works on result sets whose first 15 columns follow
	 * SELECT_COLUMNS; the lowercased email is not read back.
	 */
	private static AddressBookContactVO currentRowToVO(final ResultSet rs)
		throws DAOException
	{
		final AddressBookContactVO vo;
		
		try
		{
			int index=0;
			vo=new AddressBookContactVO();
			vo.setId(rs.getInt(++index));
			vo.setBookId(rs.getInt(++index));
			// Text fields pass through getSpaceAsEmptyString, mirroring the getEmptyStringAsSpace
			// conversion used on write.
			vo.setName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++index)));
			vo.setEmail(rs.getString(++index));
			
			vo.setCountryName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++index)));
			vo.setMobilePhone(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++index)));
			vo.setPhone(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++index)));
			
			vo.setDescription(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++index)));
			vo.setOrganization(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++index)));
			vo.setCreatedBy(rs.getString(++index));
			vo.setModifiedBy(rs.getString(++index));
			// Stored type codes are turned back into AddressBookUserType values through parse.
			vo.setCreatedByType(AddressBookUserType.parse(rs.getString(++index)));
			vo.setModifiedByType(AddressBookUserType.parse(rs.getString(++index)));
			vo.setCreatedOn(rs.getTimestamp(++index));
			vo.setLastModified(rs.getTimestamp(++index));
			return vo;
		}
		catch(final SQLException e)
		{
			if(RDBMSDataSource.isDataIntegrityException(e))
				throw new DataIntegrityException(e);
			else
				throw new DAOException(e.getMessage(),e);
		}
	}

	protected static AddressBookContactVO find(final Connection con,final int bookId,final String email) 
		throws DAOException
	{
		PreparedStatement ps=null;
		
		try
		{
			ps=con.prepareStatement("select " +
				SELECT_COLUMNS + 
				"from "+
				TABLE_NAME+
				" where book_id=? and contact_email_lc=lower(?)");
			
			int index=0;
			ps.setInt(++index,bookId);
			// safeTrim is applied before binding so padding cannot stop the match on
			// contact_email_lc.
			ps.setString(++index,StringUtilities.safeTrim(email));
			final ResultSet rs=ps.executeQuery();
			
			if(rs.next())
				return currentRowToVO(rs);
			
			throw new NoDataFoundException("No "+ "Address Book Contact"+" data found: "+email);
		}
		catch(final SQLException e)
		{
			if(RDBMSDataSource.isDataIntegrityException(e))
				throw new DataIntegrityException(e);
			else
				throw new DAOException(e.getMessage(),e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}
	
	/**
	 * Loads every contact of a book, sorted by lowercased email, with no paging or filtering.
	 */
	public static List<AddressBookContactVO> getAllContacts(final Connection con,final int bookId)
		throws DAOException
	{
		PreparedStatement ps=null;
		
		try
		{
			ps=con.prepareStatement("select " +
				SELECT_COLUMNS + 
				" from "+
				"dpa_addr_book_contact "+
				" where "+
				"book_id=?"+
				" order by contact_email_lc asc ");
			
			int index=0;
			ps.setInt(++index,bookId);
			final ResultSet rs=ps.executeQuery();
			AddressBookContactVO vo;
			final List<AddressBookContactVO> list=new ArrayList<AddressBookContactVO>();
			
			while(rs.next())
			{
				vo=currentRowToVO(rs);	
				list.add(vo);
			}
			
			return list;
		}
		catch(final SQLException e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * Suggests up to ten addresses matching the typed text, drawn from books mapped to the user
	 * directly, books mapped to the user's groups, optionally the user's personal book, and the
	 * user's recent recipients.
	 */
	protected static List<SuggestedContactVO> completeContact(final Connection con,final String email,final int userId,final boolean includePersonal)
		throws DAOException
	{
		final String wildEmail="%"+email+"%";
		PreparedStatement ps=null;
		
		try
		{	
			String sql="select contact_email, contact_name "+
				"from dpa_addr_book_contact "+
				"where "+
				"(book_id in (select book_id from dpa_addr_book_wu_map where user_id=?) "+
				"or book_id in (select book_id from dpa_addr_book_wugroup_map where group_id in ( select group_id from dpa_web_user_group where user_id=? ) ) ";
			
			// The personal book is found by its name being the user id as text together with the
			// personal book type.
			if(includePersonal)
				sql+="or book_id in (select book_id from dpa_addr_book where book_name_lc=lower(?) and book_type=?)";
			
			// The union merges contact rows with recent recipients, which carry a single space as
			// their name, and drops duplicate email and name pairs. Order by 1 sorts the combined
			// result by email.
			ps=con.prepareStatement(sql+
				") and "+
				" ( contact_email_lc like lower(?) or lower(contact_name) like lower(?) ) union "+
				"select recent_email, ' ' from dpa_wu_recent_contact where user_id=? and lower(recent_email) like lower(?) order by 1 asc");
			
			ps.setFetchSize(10);
			
			// Placeholder positions shift with includePersonal: 6 bindings without it and 8 with
			// it, since the personal-book pair sits before the search patterns.
			int index=0;
			ps.setInt(++index,userId);
			ps.setInt(++index,userId);
			
			if(includePersonal)
			{
				ps.setString(++index,String.valueOf(userId));
				ps.setString(++index, BookType.PERSONAL.getCode()); //BOOK_TYPE_PERSONAL
			}
			
			ps.setString(++index,wildEmail);
			ps.setString(++index,wildEmail);
			ps.setInt(++index,userId);
			ps.setString(++index,wildEmail);
			
			final ResultSet rs=ps.executeQuery();
			SuggestedContactVO vo;
			final List<SuggestedContactVO> list=new ArrayList<SuggestedContactVO>();
			
			String name;
			int count=0;
			
			while(rs.next())
			{
				vo=new SuggestedContactVO();
				index=0;
				vo.setEmail(rs.getString(++index));
				// A recent recipient's space name passes through getSpaceAsEmptyString, and a null
				// result is replaced with an empty string so the name is never null.
				name=RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++index));
				vo.setName((name==null)? "" : name);	
				list.add(vo);
				count++;
				// The cap of ten matches the fetch size, so a single fetch can usually supply the
				// whole suggestion list.
				if(count>=10)
					break;
			}
			
			return list;
		}
		catch(final SQLException e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}
	
	/**
	 * Returns true when the address exists as a contact in any book the user reaches directly or
	 * through a group. The personal-book condition is not part of this query, and only the
	 * existence of a row is used.
	 */
	protected static boolean validateAddress(final Connection con,final InternetAddress email,final int userId)
		throws DAOException
	{
		PreparedStatement ps=null;
		
		try
		{
			ps=con.prepareStatement(
				"select "+
				"contact_id, "+
				"contact_name, "+
				"contact_email, "+
				"contact_phone, "+
				"contact_desc, "+
				"contact_org, "+
				"contact_sms_country_name, "+
				"contact_sms_phone "+
				"from "+
				"dpa_addr_book_contact "+
				"where "+
				"contact_email_lc=lower(?) and ( "+
				" book_id in (select book_id from dpa_addr_book_wu_map where user_id=?) or "+
				" book_id in (select book_id from dpa_addr_book_wugroup_map where group_id in ("+
				" select group_id from dpa_web_user_group where user_id=? ) ) ) ");
			
			// getAddress() supplies the bare address, which the query lowercases to compare with
			// contact_email_lc.
			ps.setString(1,email.getAddress());
			ps.setInt(2,userId);
			ps.setInt(3,userId);
			final ResultSet rs=ps.executeQuery();
			return rs.next();
		}
		catch(final SQLException e)
		{
			if(RDBMSDataSource.isDataIntegrityException(e))
				throw new DataIntegrityException(e);
			else
				throw new DAOException(e.getMessage(),e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}
	
	/**
	 * Sets the SMS country and phone on the contact whose email equals userName inside the user's
	 * personal book, and records the user as the modifier with the web user type.
	 */
	protected static void updatePhone(final Connection con,final String phoneCountry,final String phone,final String userName,final WebUserVO user)
		throws DAOException
	{
		PreparedStatement ps=null;
		
		try
		{
			ps=con.prepareStatement("update "+
				TABLE_NAME+" set "+
				"contact_sms_country_name=?, "+
				"contact_sms_phone=?, "+
				"modified_by=lower(?), "+
				"modified_by_type=?, "+
				"modified_on=current_timestamp "+
				"where contact_email_lc=lower(?) and book_id= (select book_id from dpa_addr_book where book_name_lc=lower(?) and book_type=?)");
			int index=0;
			
			ps.setString(++index,RDBMSUtilities.getEmptyStringAsSpace(phoneCountry));
			ps.setString(++index,RDBMSUtilities.getEmptyStringAsSpace(phone));
			ps.setString(++index,user.getName());
			ps.setString(++index,AddressBookUserType.WEB.getCode());
			// userName is matched against the contact email, and the user id as text is matched
			// against the personal book's name.
			ps.setString(++index,userName);
			ps.setString(++index,String.valueOf(user.getId()));
			ps.setString(++index, BookType.PERSONAL.getCode()); //BOOK_TYPE_PERSONAL
			ps.executeUpdate();
		}
		catch(final SQLException e)
		{
			if(RDBMSDataSource.isDataIntegrityException(e))
				throw new DataIntegrityException(e);
			else
				throw new DAOException(e);
		}
		catch(final Throwable e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.close(ps);
		}
	}

	/**
	 * Looks for an SMS phone recorded for this email in any book the user can reach, optionally
	 * including the personal book. It returns a contact holding only the email plus the first
	 * non-empty phone data found.
	 */
	protected static AddressBookContactVO getLastModifiedContactPhoneForEmail(final Connection cn,final int userId,final String email,final boolean includeUserPersonal)
		throws DAOException
	{
		PreparedStatement ps=null;
		
		try
		{
			String sql="select contact_sms_country_name, contact_sms_phone "+
				"from dpa_addr_book_contact "+
				"where contact_email_lc=lower(?) and "+ 
				" ( book_id in (select book_id from dpa_addr_book_wu_map where user_id=?) or "+
				" book_id in (select book_id from dpa_addr_book_wugroup_map where group_id in ("+
				" select group_id from dpa_web_user_group where user_id=? ) ) ";
				
			if(includeUserPersonal)
				sql+=" or book_id in (select book_id from dpa_addr_book where book_name_lc=? and book_type=?)";

				// Newest modification first, so the first row with phone data is the most recently
				// changed one.
				sql+=" ) order by modified_on desc";
				
			ps=cn.prepareStatement(sql);
			// Parameters are bound by fixed position: 1 to 3 always, and 4 and 5 only when the
			// personal-book condition was added to the SQL.
			ps.setString(1,email);
			ps.setInt(2,userId);
			ps.setInt(3,userId);
						
			if(includeUserPersonal)
			{
				ps.setString(4,Integer.toString(userId));
				ps.setString(5, BookType.PERSONAL.getCode());
			}
			
			final ResultSet rs=ps.executeQuery();
			final AddressBookContactVO contact=new AddressBookContactVO();
			contact.setEmail(email);
			int index;
			
			while(rs.next())
			{
				index=0;
				final String phoneCountry=RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++index));
				final String phone=RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++index));
					
				// A row counts as soon as either the country or the number is non-empty. For
				// example, rows ("", "") then ("", "555") yield phone "555" with an empty country.
				if(!StringUtilities.isEmpty(phoneCountry) || !StringUtilities.isEmpty(phone))
				{
					contact.setMobilePhone(phone);
					contact.setCountryName(phoneCountry);
					return contact;
				}
			}
			
			// When no row has phone data, the returned contact carries only the email, never null.
			return contact;
		}
		catch(final SQLException e)
		{
			throw new DAOException(e.getMessage(),e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}
}
