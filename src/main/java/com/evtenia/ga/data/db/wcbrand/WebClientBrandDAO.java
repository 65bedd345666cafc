/*
 * Static facade over WebClientBrandDAOImpl for creating, reading, updating and deleting web client
 * brands, including the default brand. Each method forwards the caller's connection and arguments
 * and returns whatever the implementation returns.
 */
package com.evtenia.ga.data.db.wcbrand;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.wcbrand.BrandStore;

import java.sql.Connection;

public class WebClientBrandDAO {
	public static void delete(Connection connection,WebClientBrandVO wcbVO) throws DAOException {
		WebClientBrandDAOImpl.delete(connection,wcbVO);
	}
	
	public static void update(Connection connection,WebClientBrandVO wcbVO) throws DAOException {
		WebClientBrandDAOImpl.update(connection,wcbVO);
	}

	public static void insert(Connection connection,WebClientBrandVO wcbVO) throws DAOException {
		WebClientBrandDAOImpl.insert(connection,wcbVO);
	}

	/**
	 * This fills the caller-supplied BrandStore instead of returning a collection, so the store
	 * must exist before the call.
	 */
	public static void getBrands(Connection connection,BrandStore store) throws DAOException {
		WebClientBrandDAOImpl.getBrands(connection,store);
	}
	
	public static int getBrandCount(Connection connection) throws DAOException {
		return WebClientBrandDAOImpl.getBrandCount(connection);
	}
	
	public static WebClientBrandVO getBrand(Connection connection,int wcbVOId) throws DAOException {
		return WebClientBrandDAOImpl.getBrand(connection,wcbVOId);
	}
	
	public static WebClientBrandVO getDefaultBrand(Connection connection) throws DAOException {
		return WebClientBrandDAOImpl.getDefaultBrand(connection);
	}

	/**
	 * This forwards to the implementation's own updateDefault rather than to update.
	 */
	public static void updateDefault(Connection connection,WebClientBrandVO wcbVO) throws DAOException {
		WebClientBrandDAOImpl.updateDefault(connection,wcbVO);
	}
}
