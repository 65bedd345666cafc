/*
 * Public static facade over saved user filters. Every method passes its arguments straight to the
 * matching protected method of UserFilterController, which opens a connection and runs the
 * UserFilterDAO operation. It adds no checks or state of its own, so DAO and Jackson exceptions
 * from the controller reach the caller unchanged.
 */
package com.evtenia.ga.core.filter.user;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.filter.user.UserFilterVO;

import java.io.IOException;
import java.util.List;

public class UserFilterAPI {
	
	public static void save(UserFilterVO f, UserSession session) throws DAOException, JsonProcessingException {
		UserFilterController.save(f, session);
	}
	
	public static List<String> getFilterNames(int uId, int pType) throws DAOException {
		return UserFilterController.getFilterNames(uId, pType);
	}
	
	public static UserFilterVO getDetails(int uId, String filterName, int pType) throws DAOException, JsonParseException, JsonMappingException, IOException {
		return UserFilterController.getDetails(uId, filterName, pType);
	}
	
	public static List<UserFilterVO> getFiltersByUser(int uId) throws DAOException {
		return UserFilterController.getFiltersByUser(uId);
	}
	
	public static void delete(List<UserFilterVO> filters) throws DAOException {
		UserFilterController.delete(filters);
	}
	
	/**
	 * The new name is written into the given object before the database update runs.
	 */
	public static void rename(UserFilterVO f, String newName) throws DAOException, JsonProcessingException {
		UserFilterController.rename(f, newName);
	}
	
	public static ManageFiltersSearchResults search(ManageFiltersSearchRequest query) throws DAOException {
		return UserFilterController.search(query);
	}
}
