/*
 * Static entry point for brand loading, lookup, saving, deletion and default switching. Each call
 * forwards unchanged to the controller's protected methods and passes on any DAOException, so
 * callers outside the package go through here.
 */
package com.evtenia.ga.core.wcbrand;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.wcbrand.WebClientBrandVO;

import java.util.List;

public class WebClientBrandAPI 
{
	public static List<WebClientBrandVO> getBrandsList() throws DAOException
	{
		return WebClientBrandController.getBrandsList();
	}

	public static BrandMapStore getBrandsStore() throws DAOException
	{
		return WebClientBrandController.getBrandsStore();
	}

	public static WebClientBrandVO getBrand(int brandId) throws DAOException
	{
		return WebClientBrandController.getBrand(brandId);
	}

	public static void delete(WebClientBrandVO vo) throws DAOException
	{
		WebClientBrandController.delete(vo);
	}
	
	/**
	 * The controller inserts when the record id is 0 and updates otherwise.
	 */
	public static void save(UserSession session, WebClientBrandVO vo) throws DAOException
	{
		WebClientBrandController.save(session, vo);
	}
	
	public static void setAsDefault(UserSession session, WebClientBrandVO vo) throws DAOException
	{
		WebClientBrandController.setAsDefault(session, vo);
	}
}
