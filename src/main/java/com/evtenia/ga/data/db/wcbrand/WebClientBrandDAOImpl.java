/*
 * Reads and writes web client brands in two tables: one dpa_wc_brand row per brand, plus any
 * number of dpa_wc_brand_setting name/value rows keyed by brand_id. Every method works on a
 * Connection supplied by the caller. None of them commits, and each closes only its own statement.
 * Writes keep the two tables in step: insert adds the brand and then its settings, update rewrites
 * the brand row and then replaces all its settings, and delete removes the settings before the
 * brand. Each read fills a WebClientBrandVO from the brand row and then calls getBrandSettings,
 * which splits the setting rows between style fields and language settings.
 */
package com.evtenia.ga.data.db.wcbrand;

import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.ga.core.services.ghttps.GHTTPSLanguageSettings;
import com.evtenia.ga.core.wcbrand.BrandStore;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class WebClientBrandDAOImpl
{
	/**
	 * Removes the brand's setting rows first, in their own statement, so no setting rows remain
	 * that refer to a deleted brand_id. An id that matches nothing deletes nothing and raises no
	 * error.
	 */
	protected static void delete(Connection conn, WebClientBrandVO row) throws DAOException
	{
		PreparedStatement stmt=null;
		
		try {
			dropBrandSettings(conn,row);
			stmt=conn.prepareStatement("delete from dpa_wc_brand where brand_id=?");
			stmt.setInt(1,row.getId());
			stmt.executeUpdate();
		}
		catch (SQLException e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	/**
	 * Changes the name, lower-case name and modifier of an existing brand. default_brand is left
	 * alone here and is changed only through updateDefault. Settings are replaced wholesale: all
	 * setting rows for the id are deleted and the current ones re-inserted.
	 */
	protected static void update(Connection conn, WebClientBrandVO row) 
		throws DAOException
	{
		PreparedStatement stmt = null;

		try {
			int counter=0;

			stmt=conn.prepareStatement("update dpa_wc_brand set brand_name=?, "
				+ "brand_name_lc=?, modified_by=?, modified_on=current_timestamp where brand_id=?");
			counter++;stmt.setString(counter,row.getName());
			// getName must be non-null, since it is lower-cased here; for example "Acme Blue" is
			// stored in brand_name_lc as "acme blue".
			counter++;stmt.setString(counter,row.getName().toLowerCase());
			counter++;stmt.setString(counter,row.getModifiedBy());
			counter++;stmt.setInt(counter,row.getId());
			stmt.executeUpdate();
			dropBrandSettings(conn,row);
			insertBrandSettings(conn,row);
		}
		catch (SQLException e)
		{
			// Only failures of the brand row update reach this mapping, because the settings
			// helpers already wrap their own SQLExceptions as DAOException.
			if(RDBMSDataSource.isDataIntegrityException(e))
				throw new DataIntegrityException(e);
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}

	}
	
	protected static void insert(Connection conn, WebClientBrandVO row) 
		throws DAOException
	{
		PreparedStatement stmt=null;
				
		try {
			int counter=0;

			// The new id is stored on the row before the insert, so the settings inserted below
			// use the same brand_id and the caller sees the id afterwards.
			row.setId(RDBMSDataSource.getNextIntForSequence("dpa_wc_brand"));
			stmt=conn.prepareStatement("insert into dpa_wc_brand(brand_id, "
				+"brand_name, brand_name_lc, default_brand, created_by, created_on, modified_by, "
				+"modified_on) values(?, ?, ?, ?, ?, current_timestamp, ?, current_timestamp)");
			counter++;stmt.setInt(counter,row.getId());
			counter++;stmt.setString(counter,row.getName());
			counter++;stmt.setString(counter,row.getName().toLowerCase());
			// default_brand is written only here and in updateDefault, in the form produced by
			// getBooleanAsString; the reads decode it with getStringAsBoolean.
			counter++;stmt.setString(counter,RDBMSUtilities.getBooleanAsString(row.isDefaultBrand()));
			counter++;stmt.setString(counter,row.getCreatedBy());
			counter++;stmt.setString(counter,row.getModifiedBy());
			stmt.executeUpdate();
			insertBrandSettings(conn,row);
		}
		catch (SQLException e)
		{
			if(RDBMSDataSource.isDataIntegrityException(e))
				throw new DataIntegrityException(e);
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Writes one setting row per entry of getSettingsMap, then one per language save setting, all
	 * through a single batched statement. brand_id is bound once and stays bound for every batched
	 * row, since JDBC keeps parameter values across addBatch. getLanguages must be non-null or
	 * this throws NullPointerException.
	 */
	private static void insertBrandSettings(Connection conn, WebClientBrandVO row) 
			throws DAOException{
		
		PreparedStatement stmt=null;
		
		try {
			stmt = conn.prepareStatement("insert into dpa_wc_brand_setting(brand_id,"
				+ " setting_name, setting_value) values(?,?,?)");
			stmt.setInt(1, row.getId());
			Map<String,String> map = row.getSettingsMap();
			for(Map.Entry<String, String> entry : map.entrySet()){
				stmt.setString(2, entry.getKey());
				// Values pass through getEmptyStringAsSpace here, and getBrandSettings reverses
				// that with getSpaceAsEmptyString when reading.
				stmt.setString(3,  RDBMSUtilities.getEmptyStringAsSpace(entry.getValue()));
				stmt.addBatch();
			}
			for(SettingVO s : row.getLanguages().getSaveSettings()){
				stmt.setString(2, s.getName());
				stmt.setString(3,  RDBMSUtilities.getEmptyStringAsSpace(s.getValue()));
				stmt.addBatch();
			}
			stmt.executeBatch();
		}
		catch(SQLException e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Deletes every setting row of the brand; a brand with no settings is not an error.
	 */
	private static void dropBrandSettings(Connection conn, WebClientBrandVO row) 
			throws DAOException{
		
		PreparedStatement stmt=null;
		
		try {
			stmt=conn.prepareStatement("delete from dpa_wc_brand_setting "
					+"where brand_id = ?");
			stmt.setInt(1, row.getId());
			stmt.executeUpdate();
		}
		catch (SQLException e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	/**
	 * Adds every brand to the store, oldest created_on first. For each row, a second query on the
	 * same connection reads that brand's settings before the row is added, so N brands cost N+1
	 * queries.
	 */
	protected static void getBrands(Connection conn, BrandStore store)
			throws DAOException {
		Statement stmt=null;
		try {
			WebClientBrandVO row;
			int counter;
			ResultSet rs;
			stmt=conn.createStatement();
			rs=stmt.executeQuery("select brand_id, brand_name, default_brand,"
					+" created_by, created_on, modified_by, modified_on from "
					+"dpa_wc_brand order by created_on");
			while (rs.next())
			{
				counter=0;
				row=new WebClientBrandVO();
				counter++; row.setId(rs.getInt(counter));
				counter++; row.setName(rs.getString(counter));
				counter++; row.setDefaultBrand(RDBMSUtilities.getStringAsBoolean(
						rs.getString(counter)));
				counter++; row.setCreatedBy(rs.getString(counter));
				counter++; row.setCreatedOn(rs.getTimestamp(counter));
				counter++; row.setModifiedBy(rs.getString(counter));
				counter++; row.setModifiedOn(rs.getTimestamp(counter));
				getBrandSettings(conn,row);
				store.add(row);
			}
		}
		catch (SQLException e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Returns 0 only if the count query yields no row at all.
	 */
	protected static int getBrandCount(Connection conn)
			throws DAOException {
		PreparedStatement stmt=null;

		try {
			stmt=conn.prepareStatement("select count(*) from dpa_wc_brand");
			
			ResultSet rs = stmt.executeQuery();
			int count=0;
			if(rs.next())
				count=rs.getInt(1);
			
			return count;
		} catch (SQLException e) {
			throw new DAOException(e.getMessage(),e);
		}finally{
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Throws NoDataFoundException carrying the id when no row matches. Otherwise it fills the VO
	 * in the same column order as getBrands and loads the brand's settings.
	 */
	protected static WebClientBrandVO getBrand(Connection conn, int id) 
			throws DAOException {
		PreparedStatement stmt=null;
		
		try {
			int counter;
			WebClientBrandVO row;
			stmt=conn.prepareStatement("select brand_id, "
				+ "brand_name, default_brand, created_by, created_on, modified_by, modified_on"
				+" from dpa_wc_brand "
				+"where brand_id=?");
			stmt.setInt(1,id);
			ResultSet rs=stmt.executeQuery();
			
			if (!rs.next())
				throw new NoDataFoundException("No data found: " + id);
			else {
				counter=0;
				row=new WebClientBrandVO();
				counter++; row.setId(rs.getInt(counter));
				counter++; row.setName(rs.getString(counter));
				counter++; row.setDefaultBrand(RDBMSUtilities.getStringAsBoolean(
						rs.getString(counter)));
				counter++; row.setCreatedBy(rs.getString(counter));
				counter++; row.setCreatedOn(rs.getTimestamp(counter));
				counter++; row.setModifiedBy(rs.getString(counter));
				counter++; row.setModifiedOn(rs.getTimestamp(counter));
				getBrandSettings(conn,row);
				return row;
			}
		}
		catch (SQLException e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Rows whose name starts with STYLE_PREFIX are applied to the VO's style fields. All other
	 * rows are gathered into a map and loaded into a fresh GHTTPSLanguageSettings, which replaces
	 * the VO's languages. A brand with no setting rows still gets an empty languages object, so
	 * getLanguages is non-null after any read.
	 */
	private static void getBrandSettings(Connection conn, WebClientBrandVO vo) 
			throws DAOException{
		
		PreparedStatement stmt=null;
		
		try {
			stmt=conn.prepareStatement("select setting_name, setting_value "
				+"from dpa_wc_brand_setting where brand_id=?");
			stmt.setInt(1,vo.getId());
			ResultSet rs=stmt.executeQuery();
			int counter;
			String name = null;
			String value = null;
			Map<String,String> map = new HashMap<String,String>();
			while(rs.next()){
				counter=0;
				counter++; name = rs.getString(counter);
				counter++; value = RDBMSUtilities.getSpaceAsEmptyString(
						rs.getString(counter));
				if(name.startsWith(WebClientBrandVO.STYLE_PREFIX)){
					vo.setSettingValue(name,value);
					continue;
				}
				map.put(name, value);
			}
			GHTTPSLanguageSettings languages = new GHTTPSLanguageSettings();
			languages.load(map);
			vo.setLanguages(languages);
		}
		catch(Exception e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Finds the brand flagged as default and throws NoDataFoundException when there is none. If
	 * several rows are flagged, only the first one returned is used, since the query has no order
	 * by.
	 */
	protected static WebClientBrandVO getDefaultBrand(Connection conn)
			throws DAOException {
		PreparedStatement stmt=null;
		
		try {
			int counter;
			WebClientBrandVO row;
			stmt=conn.prepareStatement("select brand_id, "
				+ "brand_name, default_brand, created_by, created_on, modified_by, modified_on"
				+" from dpa_wc_brand "
				+"where default_brand=?");
			stmt.setString(1,RDBMSUtilities.getBooleanAsString(true));
			ResultSet rs=stmt.executeQuery();
			
			if (!rs.next())
				throw new NoDataFoundException("No default Web Client Brand");
			else {
				counter=0;
				row=new WebClientBrandVO();
				counter++; row.setId(rs.getInt(counter));
				counter++; row.setName(rs.getString(counter));
				counter++; row.setDefaultBrand(RDBMSUtilities.getStringAsBoolean(
						rs.getString(counter)));
				counter++; row.setCreatedBy(rs.getString(counter));
				counter++; row.setCreatedOn(rs.getTimestamp(counter));
				counter++; row.setModifiedBy(rs.getString(counter));
				counter++; row.setModifiedOn(rs.getTimestamp(counter));
				getBrandSettings(conn,row);
				return row;
			}
		}catch (SQLException e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	/**
	 * Writes only the default flag and the modifier. It leaves the flag on other brands untouched,
	 * so clearing it on a previous default brand takes a separate call.
	 */
	protected static void updateDefault(Connection conn, WebClientBrandVO row)
			throws DAOException {
		
		PreparedStatement stmt = null;

		try {
			int counter=0;

			stmt=conn.prepareStatement("update dpa_wc_brand set "
				+"default_brand=?, modified_by=?, modified_on=current_timestamp "
				+"where brand_id=?");
			counter++;stmt.setString(counter,RDBMSUtilities.getBooleanAsString(
					row.isDefaultBrand()));
			counter++;stmt.setString(counter,row.getModifiedBy());
			counter++;stmt.setInt(counter,row.getId());
			stmt.executeUpdate();
		}
		catch (SQLException e)
		{
			if(RDBMSDataSource.isDataIntegrityException(e))
				throw new DataIntegrityException(e);
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}

	}
}
