/*
 * Maintains the join table between address books and web users, and reads or rewrites it from
 * either side. The reads join the table to the user table or the book table and map each row into
 * a new value object. The updates replace the whole set for one book or one user: they delete
 * every row for that key, then insert one row per listed entry through a single reused prepared
 * statement. SQL errors surface as DAOException, and statements are closed in finally blocks.
 */
package com.evtenia.ga.data.db.webuser.addressbook;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.ga.data.db.addressbook.AddressBookVO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WebUserAddressBookMapDAOImpl 
{
	public static final String TABLE_NAME="dpa_addr_book_wu_map";
	
	/**
	 * Both insert methods rely on this column order: parameter 1 is always the book id and
	 * parameter 2 the user id.
	 */
	private static final String INSERT_COLUMNS="book_id, user_id";
	
	protected static List<WebUserVO> getWebUsers(Connection conn, int bookId) throws DAOException
	{
		// Only the user id, name and description are read into each WebUserVO. An unknown book id,
		// or a book with no mapped users, yields an empty list rather than an error.
		final String query="select "+
			"wu.user_id, user_name, user_desc from "+
			WebUserAddressBookMapDAOImpl.TABLE_NAME+" b, "+
			"dpa_web_user"+" wu "+
			"  where b.book_id=? and b.user_id=wu.user_id "+
			" order by "+
			"wu.user_name_lc"+" asc";
		PreparedStatement stmt = null;
		
		try 
		{
			stmt = conn.prepareStatement(query);
			stmt.setInt(1, bookId);
			
			ResultSet rset=stmt.executeQuery();
			List<WebUserVO> vos=new ArrayList<WebUserVO>();
			while(rset.next())
			{
				WebUserVO vo = new WebUserVO();
				vo.setId(rset.getInt(1));
				vo.setName(rset.getString(2));
				vo.setDescription(rset.getString(3));
				
				vos.add(vo);
			}
			return vos;
		}
		catch(SQLException sql) {
			throw new DAOException(sql);
		}
		finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Replaces the book's user set. The delete runs regardless, so a null or empty users list
	 * leaves the book with no mappings at all.
	 */
	protected static void updateMapForBook(Connection conn, AddressBookVO book) throws DAOException
	{
		try 
		{
			// Deleting first means users dropped from the list lose their rows and the rows that
			// remain are not duplicated. The delete and the inserts are separate statements on the
			// caller's connection, so a failed insert leaves the book cleared unless the caller
			// rolls back.
			deleteMapForBook(conn, book);
			if(book.getUsers()!=null && book.getUsers().size()>0) {
				insertMapForBook(conn,book);
			}
		}
		catch(SQLException sql) {
			throw new DAOException(sql);
		}
	}
	
	private static void deleteMapForBook(Connection conn, AddressBookVO vo) throws SQLException
	{
		PreparedStatement stmt=null;
		StringBuilder sql = new StringBuilder();
		
		sql.append("delete from ");
		sql.append(WebUserAddressBookMapDAOImpl.TABLE_NAME);
		sql.append(" where book_id=?");
		
		try {
			stmt = conn.prepareStatement(sql.toString());
			stmt.setInt(1,vo.getId());
			
			stmt.executeUpdate();
		}
		finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	private static void insertMapForBook(Connection conn, AddressBookVO vo) throws SQLException
	{
		PreparedStatement stmt=null;
		StringBuilder sql = new StringBuilder();
		
		sql.append("insert into ");
		sql.append(WebUserAddressBookMapDAOImpl.TABLE_NAME);
		sql.append(" ( ").append(WebUserAddressBookMapDAOImpl.INSERT_COLUMNS).append(" ) ");
		sql.append(" values(?, ?)");
		
		try {
			stmt=conn.prepareStatement(sql.toString());
			
			// One statement is re-bound and executed per user. A user who appears twice in the
			// list is inserted twice.
			Iterator<WebUserVO> iterator=vo.getUsers().iterator();
			while(iterator.hasNext()) 
			{
				WebUserVO item = iterator.next();
				
				stmt.setInt(1, vo.getId());
				stmt.setInt(2,item.getId());
				stmt.executeUpdate();
			}
		}
		finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	/**
	 * Mirror of getWebUsers from the user side: returns the books mapped to userId, ordered by
	 * ab.book_name_lc, or an empty list when there are none.
	 */
	protected static List<AddressBookVO> getAddressBooks(Connection conn, int userId) throws DAOException
	{
		final String query="select "+
			"b.book_id, book_name, book_desc from "+
			WebUserAddressBookMapDAOImpl.TABLE_NAME+" b, "+
			"dpa_addr_book"+" ab "+
			"  where b.user_id=? and b.book_id=ab.book_id "+
			" order by "+
			"ab.book_name_lc"+" asc";
		PreparedStatement stmt = null;
		
		try 
		{
			stmt = conn.prepareStatement(query);
			stmt.setInt(1, userId);
			
			ResultSet rset=stmt.executeQuery();
			List<AddressBookVO> vos=new ArrayList<AddressBookVO>();
			while(rset.next())
			{
				AddressBookVO vo = new AddressBookVO();
				vo.setId(rset.getInt(1));
				vo.setName(rset.getString(2));
				vo.setDescription(rset.getString(3));
				
				vos.add(vo);
			}
			return vos;
		}
		catch(SQLException sql) {
			throw new DAOException(sql);
		}
		finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	protected static void updateMapForUser(Connection conn, int userId, List<AddressBookVO> books) throws DAOException
	{
		try 
		{
			// Uses the same delete-then-insert replacement as updateMapForBook, keyed by user id.
			// A null or empty books list removes every mapping for the user.
			deleteMapForUser(conn, userId);
			if(books!=null && books.size()>0) {
				insertMapForUser(conn, userId,books);
			}
		}
		catch(SQLException sql) {
			throw new DAOException(sql);
		}
	}
	
	private static void deleteMapForUser(Connection conn, int userId) throws SQLException
	{
		PreparedStatement stmt=null;
		StringBuilder sql = new StringBuilder();
		
		sql.append("delete from ");
		sql.append(WebUserAddressBookMapDAOImpl.TABLE_NAME);
		sql.append(" where user_id=?");
		
		try {
			stmt = conn.prepareStatement(sql.toString());
			stmt.setInt(1,userId);
			
			stmt.executeUpdate();
		}
		finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	private static void insertMapForUser(Connection conn, int userId, List<AddressBookVO> books) throws SQLException
	{
		PreparedStatement stmt=null;
		StringBuilder sql = new StringBuilder();
		
		sql.append("insert into ");
		sql.append(WebUserAddressBookMapDAOImpl.TABLE_NAME);
		sql.append(" ( ").append(WebUserAddressBookMapDAOImpl.INSERT_COLUMNS).append(" ) ");
		sql.append(" values(?, ?)");
		
		try {
			stmt=conn.prepareStatement(sql.toString());
			
			Iterator<AddressBookVO> iterator=books.iterator();
			while(iterator.hasNext()) 
			{
				AddressBookVO item = iterator.next();
				
				// The bind order is still book id then user id to match INSERT_COLUMNS, even
				// though this method is keyed by user.
				stmt.setInt(1, item.getId());
				stmt.setInt(2,userId);
				stmt.executeUpdate();
			}
		}
		finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}
}
