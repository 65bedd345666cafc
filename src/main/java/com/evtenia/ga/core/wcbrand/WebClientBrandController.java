/*
 * Runs each brand operation on its own pooled connection and closes it in a finally block in every
 * method. Reads fill a list or map store through the brand DAO. Writes open the connection with
 * false, commit on success, and on a DAOException roll back, log and rethrow. Only after a write
 * commits and its connection closes is the HTTPS preferences cache refreshed, so a failed write
 * leaves that cache untouched.
 */
package com.evtenia.ga.core.wcbrand;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.CacheType;
import com.evtenia.ga.data.db.wcbrand.WebClientBrandDAO;
import com.evtenia.ga.data.db.wcbrand.WebClientBrandVO;

import java.sql.Connection;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebClientBrandController 
{
	private static final Logger LOGGER = LoggerFactory.getLogger(WebClientBrandController.class);
	
	/**
	 * Brands come back in the record type's natural order, sorted in place in the store's own
	 * list.
	 */
	protected static List<WebClientBrandVO> getBrandsList() throws DAOException
	{
		Connection connection = null;
		try
		{
			connection = RDBMSDataSource.getConnection();
			BrandListStore store = new BrandListStore();
			WebClientBrandDAO.getBrands(connection, store);
			List<WebClientBrandVO> vos = store.getStore();
			Collections.sort(vos);
			return vos;
		}
		finally
		{
			RDBMSDataSource.closeConnection(connection);
		}
	}
	
	/**
	 * The map store holds its records in memory, so it stays usable after the connection closes.
	 */
	protected static BrandMapStore getBrandsStore() throws DAOException
	{
		Connection connection = null;
		try
		{
			connection = RDBMSDataSource.getConnection();
			BrandMapStore brandStore = new BrandMapStore();
			WebClientBrandDAO.getBrands(connection, brandStore);
			return brandStore;
		}
		finally
		{
			RDBMSDataSource.closeConnection(connection);
		}
	}

	protected static WebClientBrandVO getBrand(int brandId) throws DAOException
	{
		Connection connection = null;
		try
		{
			connection = RDBMSDataSource.getConnection();
			// Returns whatever the DAO finds for the id; the connection closes after that value is
			// obtained.
			return WebClientBrandDAO.getBrand(connection, brandId);
		}
		finally
		{
			RDBMSDataSource.closeConnection(connection);
		}
	}

	protected static void delete(WebClientBrandVO vo) throws DAOException
	{
		Connection connection = null;
		try
		{
			connection = RDBMSDataSource.getConnection(false);
			WebClientBrandDAO.delete(connection, vo);
			RDBMSDataSource.commit(connection);
		}
		catch(DAOException e)
		{
			RDBMSDataSource.rollback(connection);
			LOGGER.error(e.getMessage(),e);
			throw e;			
		}
		finally
		{
			RDBMSDataSource.closeConnection(connection);
		}
		SystemWorkerDispatcher.refreshCache(CacheType.HTTPS_PREFERENCES);
	}

	protected static void save(UserSession session, WebClientBrandVO vo) throws DAOException
	{
		Connection connection = null;
		try
		{
			connection = RDBMSDataSource.getConnection(false);
			// An id of 0 marks a record not yet stored, so it is inserted; any other id is
			// updated.
			if(vo.getId() == 0)
				addBrand(connection, session, vo);
			else
				updateBrand(connection, session, vo);
			RDBMSDataSource.commit(connection);
		}
		catch(DAOException e)
		{
			RDBMSDataSource.rollback(connection);
			LOGGER.error(e.getMessage(),e);
			throw e;			
		}
		finally
		{
			RDBMSDataSource.closeConnection(connection);
		}
		SystemWorkerDispatcher.refreshCache(CacheType.HTTPS_PREFERENCES);
	}
	
	private static void addBrand(Connection connection, UserSession session, WebClientBrandVO vo) throws DAOException
	{
		// A new record names the session user as both creator and last modifier; updates touch
		// only the modifier.
		vo.setCreatedBy(session.getUserName());
		vo.setModifiedBy(session.getUserName());
		WebClientBrandDAO.insert(connection, vo);
	}
	
	private static void updateBrand(Connection connection, UserSession session, WebClientBrandVO vo) throws DAOException
	{
		vo.setModifiedBy(session.getUserName());
		WebClientBrandDAO.update(connection, vo);
	}
	
	protected static void setAsDefault(UserSession session, WebClientBrandVO newDefault) throws DAOException
	{
		Connection connection = null;
		try
		{
			connection = RDBMSDataSource.getConnection(false);
			// The old default is cleared before the new one is set, both on one connection, so
			// either both flags change at commit or neither does after rollback.
			WebClientBrandVO currentDefault = WebClientBrandDAO.getDefaultBrand(connection);
			currentDefault.setModifiedBy(session.getUserName());
			currentDefault.setDefaultBrand(false);
			WebClientBrandDAO.updateDefault(connection, currentDefault);
			newDefault.setModifiedBy(session.getUserName());
			newDefault.setDefaultBrand(true);
			WebClientBrandDAO.updateDefault(connection, newDefault);
			RDBMSDataSource.commit(connection);
		}
		catch(DAOException e)
		{
			RDBMSDataSource.rollback(connection);
			LOGGER.error(e.getMessage(),e);
			throw e;			
		}
		finally
		{
			RDBMSDataSource.closeConnection(connection);
		}
		SystemWorkerDispatcher.refreshCache(CacheType.HTTPS_PREFERENCES);
	}
}
