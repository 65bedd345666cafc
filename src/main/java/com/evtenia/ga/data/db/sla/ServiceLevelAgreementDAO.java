/*
 * Static entry point for reading and writing service level agreement data. Every data method
 * passes the caller's JDBC connection straight to ServiceLevelAgreementDAOImpl, and only insert
 * and update chain several calls. This class never opens, commits or closes the connection, so any
 * transaction that groups those calls belongs to the caller. The constants name database columns,
 * and getDefaultColumns picks a fixed subset of them.
 */
package com.evtenia.ga.data.db.sla;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.sla.ServiceLevelAgreementCategory;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class ServiceLevelAgreementDAO {
	/**
	 * Database column names; the lower-case name, creator, modifier, timestamp and domain columns
	 * are not in the default list.
	 */
	public static final String COLUMN_NAME = "sla_name";
	public static final String COLUMN_NAME_LC = "sla_name_lc";
	public static final String COLUMN_DESCRIPTION = "sla_desc";
	public static final String COLUMN_CATEGORY = "cat_type";
	public static final String COLUMN_CATEGORY_OBJECT_NAME = "cat_obj_name";
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_CREATED_BY = "created_by";
	public static final String COLUMN_CREATED_ON = "created_on";
	public static final String COLUMN_MODIFIED_BY = "modified_by";
	public static final String COLUMN_MODIFIED_ON = "modified_on";
	public static final String COLUMN_DOMAIN = "domain_id";

	/**
	 * Builds a new modifiable list on each call, so callers may change it freely; it holds five
	 * column names in a fixed order, within the initial capacity of eight.
	 */
	public static List<String> getDefaultColumns() {
		List<String> list = new ArrayList<String>(8);

		list.add(ServiceLevelAgreementDAO.COLUMN_NAME);
		list.add(ServiceLevelAgreementDAO.COLUMN_DESCRIPTION);
		list.add(ServiceLevelAgreementDAO.COLUMN_CATEGORY);
		list.add(ServiceLevelAgreementDAO.COLUMN_CATEGORY_OBJECT_NAME);
		list.add(ServiceLevelAgreementDAO.COLUMN_STATUS);

		return list;
	}

	public static List<ServiceLevelAgreementVO> getServiceLevelAgreementsByUser(Connection connection, String userName) throws DAOException {
		return ServiceLevelAgreementDAOImpl.getServiceLevelAgreementsByUser(connection, userName);
	}

	public static int getStatisticCount(Connection connection) throws DAOException {
		return ServiceLevelAgreementDAOImpl.getStatisticCount(connection);
	}

	/**
	 * The main write runs first because the id it returns keys the action and definition writes. A
	 * DAOException from a later step propagates after the earlier steps have run, so whether they
	 * stay depends on the caller's transaction.
	 */
	public static int insert(Connection connection, ServiceLevelAgreementVO sla) throws DAOException {
		int id = ServiceLevelAgreementDAOImpl.insert(connection, sla);
		ServiceLevelAgreementDAOImpl.insertAction(connection, id, sla);
		ServiceLevelAgreementDAOImpl.insertDefinition(connection, id, sla);
		return id;
	}

	/**
	 * Updates the main, action and definition data in that order, all keyed by the agreement's own
	 * id. As with insert, a failure partway leaves the earlier updates to the caller's
	 * transaction.
	 */
	public static void update(Connection connection, ServiceLevelAgreementVO sla) throws DAOException {
		ServiceLevelAgreementDAOImpl.update(connection, sla);
		ServiceLevelAgreementDAOImpl.updateAction(connection, sla);
		ServiceLevelAgreementDAOImpl.updateDefinition(connection, sla);
	}

	/**
	 * Takes the new object id first and the agreement id second; the Long type lets a caller pass
	 * null.
	 */
	public static void updateCategoryObjectId(Connection connection, Long objectId, int id) throws DAOException {
		ServiceLevelAgreementDAOImpl.updateCategoryObjectId(connection, objectId, id);
	}

	public static int updateUserPassword(Connection connection, String runUser, String password, String modifiedBy) throws DAOException {
		return ServiceLevelAgreementDAOImpl.updateUserPassword(connection, runUser, password, modifiedBy);
	}

	public static int delete(Connection connection, int id) throws DAOException {
		return ServiceLevelAgreementDAOImpl.delete(connection, id);
	}

	/**
	 * Overload taking several agreement ids in one call instead of one.
	 */
	public static int delete(Connection connection, int[] ids) throws DAOException {
		return ServiceLevelAgreementDAOImpl.delete(connection, ids);
	}

	/**
	 * Takes the same filters and domain list as the paged getServiceLevelAgreements, so a caller
	 * can get a total and then fetch one page of it with startRow, maxRows, orderBy and order.
	 */
	public static int getServiceLevelAgreementCount(Connection connection, List<BaseFilter> filters, List<DomainVO> domains) throws DAOException {
		return ServiceLevelAgreementDAOImpl.getServiceLevelAgreementCount(connection, filters, domains);
	}

	public static List<ServiceLevelAgreementVO> getServiceLevelAgreements(Connection connection, List<BaseFilter> filters, List<DomainVO> domains, int startRow, int maxRows,
																   String orderBy, SortOrder order) throws DAOException {
		return ServiceLevelAgreementDAOImpl.getServiceLevelAgreements(connection, filters, domains, startRow, maxRows, orderBy, order);
	}

	/**
	 * Here the object id is a String, unlike the long source id taken by
	 * getServiceLevelAgreementBySourceId.
	 */
	public static List<ServiceLevelAgreementVO> getServiceLevelAgreements(Connection connection, String objectId) throws DAOException {
		return ServiceLevelAgreementDAOImpl.getServiceLevelAgreements(connection, objectId);
	}

	/**
	 * One getDetails overload starts from an existing agreement object, the other from an id
	 * alone.
	 */
	public static ServiceLevelAgreementVO getDetails(Connection connection, ServiceLevelAgreementVO sla) throws DAOException {
		return ServiceLevelAgreementDAOImpl.getDetails(connection, sla);
	}

	public static ServiceLevelAgreementVO getDetails(Connection connection, int id) throws DAOException {
		return ServiceLevelAgreementDAOImpl.getDetails(connection, id);
	}

	public static ServiceLevelAgreementVO getServiceLevelAgreementDefinition(Connection connection, int id) throws DAOException {
		return ServiceLevelAgreementDAOImpl.getServiceLevelAgreementDefinition(connection, id);
	}

	/**
	 * Selects by category, source id and status together.
	 */
	public static List<ServiceLevelAgreementVO> getServiceLevelAgreementBySourceId(Connection connection, ServiceLevelAgreementCategory category, long sourceId, String status) throws DAOException {
		return ServiceLevelAgreementDAOImpl.getServiceLevelAgreementBySourceId(connection, category, sourceId, status);
	}

	public static List<ServiceLevelAgreementVO> getServiceLevelAgreementByProjectLocation(Connection connection, String qualifiedName) throws DAOException {
		return ServiceLevelAgreementDAOImpl.getServiceLevelAgreementByProjectLocation(connection, qualifiedName);
	}

	public static ServiceLevelAgreementVO getAction(Connection connection, int id) throws DAOException {
		return ServiceLevelAgreementDAOImpl.getAction(connection, id);
	}

	/**
	 * The new status is read from each agreement object rather than passed separately; the list
	 * overload covers many agreements in one call.
	 */
	public static int setStatus(Connection connection, ServiceLevelAgreementVO sla) throws DAOException {
		return ServiceLevelAgreementDAOImpl.setStatus(connection, sla);
	}

	public static int setStatus(Connection connection, List<ServiceLevelAgreementVO> adminTaskList) throws DAOException {
		return ServiceLevelAgreementDAOImpl.setStatus(connection, adminTaskList);
	}

}
