/*
 * Acts as the public entry point for saved user filters: it delegates storage to UserFilterDAOImpl
 * and converts between a filter's FilterValue list and the JSON string kept in filterDef, using
 * Jackson. Writes serialize filterValues into filterDef before delegating, and getDetails parses
 * filterDef back into filterValues. The list and search methods return filters with only filterDef
 * populated.
 */
package com.evtenia.ga.data.db.filter.user;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.evtenia.commons.SortOrder;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.dpa.dao.DAOException;

import java.io.IOException;
import java.sql.Connection;
import java.util.List;

public class UserFilterDAO {
	
	/**
	 * The JSON has to be set on filterDef before the insert because the implementation writes
	 * filterDef. The insert also assigns the new filter id to this same object.
	 */
	public static void insert(Connection connection, UserFilterVO filter) throws DAOException, JsonProcessingException {
		filter.setFilterDef(toJSON(filter.getFilterValues()));
        UserFilterDAOImpl.insert(connection, filter);
    }
	
	public static List<UserFilterVO> getFiltersByUser(Connection connection, int userId) throws DAOException	{
		return UserFilterDAOImpl.getFiltersByUser(connection, userId);
	}
	
	public static List<UserFilterVO> getFiltersByPage(Connection connection, int userId, int pageId) throws DAOException {
		return UserFilterDAOImpl.getFiltersByPage(connection, userId, pageId);
	}

	public static List<String> getFilterNames(Connection connection, int userId, int pageId) throws DAOException {
		return UserFilterDAOImpl.getFilterNames(connection, userId, pageId);
	}

	public static UserFilterVO getDetails(Connection connection, String name, int userId, int pageId)
			throws DAOException, JsonParseException, JsonMappingException, IOException {
		UserFilterVO result = UserFilterDAOImpl.getDetails(connection, name, userId, pageId);
		result.setFilterValues(fromJSON(result.getFilterDef()));
		return result;
	}
	
	/**
	 * Writes filterDef as it currently stands and does not re-serialize filterValues;
	 * updateFilterDefs does that first.
	 */
	public static void update(Connection connection, UserFilterVO filter) throws DAOException, JsonProcessingException {
		UserFilterDAOImpl.update(connection, filter);
	}
	
	public static void updateFilterDefs(Connection connection, UserFilterVO filters)
			throws JsonProcessingException, DAOException {
		filters.setFilterDef(toJSON(filters.getFilterValues()));
	    update(connection, filters);
	}
	
	public static void delete(Connection connection, List<UserFilterVO> filters) throws DAOException	{
		UserFilterDAOImpl.delete(connection, filters);			
	}
	
	public static int searchCount(Connection connection, List<BaseFilter> filters, int userId) throws DAOException	{
		return UserFilterDAOImpl.searchCount(connection, filters, userId);
	}
	
	public static List<UserFilterVO> search(Connection connection, List<BaseFilter> filters, int start, int limit, 
			String sort, SortOrder sortDirection, int userId) throws DAOException
	{
		return UserFilterDAOImpl.search(connection, filters, start, limit, sort, sortDirection, userId);
	}
	
	/**
	 * A new ObjectMapper is built on each call; the result is a JSON array with one element per
	 * FilterValue.
	 */
	private static String toJSON(List<FilterValue> filters) throws JsonProcessingException
	{
	    ObjectMapper mapper = new ObjectMapper();
	    String filterDefs = mapper.writeValueAsString(filters);
	    return filterDefs;
	}

	private static List<FilterValue> fromJSON(String filtersJson) throws JsonParseException, JsonMappingException, IOException {
		ObjectMapper objectMapper = new ObjectMapper();
		// The TypeReference keeps the element type, so the list holds FilterValue objects rather
		// than generic maps.
		List<FilterValue> result = objectMapper.readValue(filtersJson, new TypeReference<List<FilterValue>>() {});
		return result; 
	}
}
