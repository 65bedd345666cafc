/*
 * Persistence contract for triggers together with their conditions and action. Most methods take a
 * Connection from the caller, so a sequence such as insert, insertConditions and insertAction can
 * run on one connection the caller controls. The getActiveTriggers overloads, findTriggerByName
 * and validate take no Connection. Counting and paging overloads accept the same filter and domain
 * lists, so a page and its total can be computed from the same criteria.
 */
package com.evtenia.dpa.dao;

import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Connection;
import java.util.List;

public interface TriggerDAO {
	TriggerVO getDetails(Connection conn, int triggerId) throws DAOException;
	
	int insert(Connection conn, TriggerVO vo) throws DAOException;
	
	void update(Connection conn, TriggerVO vo) throws DAOException;
	
	/**
	 * Takes the trigger's current priority alongside the new one and returns an int, while
	 * updatePriorities below takes only a starting priority and returns nothing.
	 */
	int updatePriority(Connection conn, int triggerId, int currentPriority, int newPriority) throws DAOException;
	
	void updatePriorities(Connection conn, int startPriority) throws DAOException;
	
	int delete(Connection conn, TriggerVO vo) throws DAOException;
	
	List<TriggerVO> getActiveTriggers() throws DAOException;
	
	int getTriggerCount(Connection conn, List<BaseFilter> filters, List<DomainVO> domains) throws DAOException;
	
	/**
	 * sortOrder is com.evtenia.commons.SortOrder, not the string-constant SortOrder class in this
	 * package.
	 */
	List<TriggerVO> getTriggers(Connection conn, List<BaseFilter> filters, List<DomainVO> domains, int pageIndex, int pageSize, String sortField, com.evtenia.commons.SortOrder sortOrder) throws DAOException;
	
	TriggerVO findTriggerByName(String name, int domainId, boolean includeAllTypes) throws DAOException;
	
	List<TriggerVO> getActiveTriggers(int pageIndex, int pageSize) throws DAOException;
	
	/**
	 * Reports problems through ValidationException rather than DAOException and needs no
	 * Connection.
	 */
	void validate(TriggerVO vo, boolean adding) throws ValidationException;
	
	/**
	 * Conditions are written as one list per triggerId, and deleteConditions and deleteAction
	 * likewise work on a whole triggerId rather than on single items.
	 */
	void insertConditions(Connection conn, int triggerId, List<ConditionVO> conditions) throws DAOException;
	
	void insertAction(Connection conn, int triggerId, ActionVO vo) throws DAOException;
	
	void deleteAction(Connection conn, int triggerId) throws DAOException;
	
	void deleteConditions(Connection conn, int triggerId) throws DAOException;
	
	int getTriggerCount(Connection conn, List<DomainVO> domains) throws DAOException;
	
	int getTriggerCount(Connection conn) throws DAOException;
	
	List<TriggerVO> getTriggersByUser(Connection conn, String user) throws DAOException;
	
	List<TriggerVO> getTriggersByProjectLocation(Connection conn, String projectLocation, DomainVO domain) throws DAOException;
	
	List<TriggerVO> getTriggers(Connection conn, int excludeMode, List<DomainVO> domains) throws DAOException;
	
	List<TriggerVO> getTriggersByExecutionOrder(Connection conn, int executionOrder) throws DAOException;
	
	int updateUserPassword(Connection conn, String user, String oldPassword, String newPassword) throws DAOException;
	
	int getCountByProjectLocation(Connection conn, int domainId, String projectLocation) throws DAOException;
}
