/*
 * Manages service level agreement records through static methods that each open and close their
 * own database connection. Write methods (save, password change, delete, status change) open a
 * connection with false passed to getConnection, write through ServiceLevelAgreementDAO and add an
 * admin-log entry on that same connection. They commit together, roll back on a DAOException and
 * close in a finally block, then refresh the SLA cache only after the commit. Read methods mostly
 * attach each record's category object through ServiceLevelAgreementWorker.getCategoryObject. save
 * must run validateForSave and then prepareForSave before it writes, and afterwards may start
 * monitor processing.
 */
package com.evtenia.ga.core.sla;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionTool;
import com.evtenia.commons.xmlbeans.BeanConfig;
import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.commons.xmlbeans.XMLBeanEncoder;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.ActionVO;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.scheduler.ServiceLevelAgreementMonitor;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.CacheType;
import com.evtenia.ga.core.adminlog.AdminLogServiceLevelAgreementWorker;
import com.evtenia.ga.core.comparator.Comparator;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.core.sla.action.Action;
import com.evtenia.ga.core.sla.action.ActionXMLEncoder;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.sla.ServiceLevelAgreementDAO;
import com.evtenia.ga.data.db.sla.ServiceLevelAgreementVO;
import com.evtenia.ga.data.db.sla.ServiceLevelAgreementWorker;
import com.evtenia.ga.ui.core.datamodel.LazyDataUtilities;

import java.io.StringWriter;
import java.sql.Connection;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

/**
 * All members are static, and every one is protected or private, so callers in this package use it
 * without an instance.
 */
public class ServiceLevelAgreementController {

	/**
	 * Steps run in a fixed order: validate, prepare (encrypt the password, trim the name, encode
	 * the XML), write and log in one transaction, refresh the cache, then possibly run the
	 * monitor. A validation or encoding failure therefore stops the method before any connection
	 * is opened.
	 */
	protected static void save(UserSession session, ServiceLevelAgreementVO sla, ServiceLevelAgreementDefinition serviceLevelAgreementDefinition, Action action) throws DAOException, ValidationException, CryptoException, EncodingException {
		validateForSave(session, sla, serviceLevelAgreementDefinition, action);
		prepareForSave(sla, serviceLevelAgreementDefinition, action, session.getUserName());
		Connection con = null;
        ServiceLevelAgreementVO oldSla = null;
        boolean added = false;
        AdminActionType type = null;
		try {
			con = RDBMSDataSource.getConnection(false);
			// Source-bound SLAs stay inactive ("I") until a source object is assigned
			if ((ServiceLevelAgreementCategory.MONITOR.equals(sla.getCategory()) || ServiceLevelAgreementCategory.TRIGGER.equals(sla.getCategory()) || ServiceLevelAgreementCategory.PROJECT.equals(sla.getCategory())) && sla.getCategoryObjectId() == null) {
				sla.setStatus("I");
			}
			// An id below 1 marks a record that is not yet stored; for example, id 0 takes the
			// insert branch, and the generated id is written back so the admin log and monitor see
			// the real id.
			if (sla.getId() < 1) {
                added = true;
                sla.setCreatedBy(session.getUserName());
				int id = ServiceLevelAgreementDAO.insert(con, sla);
				sla.setId(id);
                type = AdminActionType.ADD;
			} else {
                type = AdminActionType.UPDATE;
                ServiceLevelAgreementVO sf = new ServiceLevelAgreementVO();
                sf.setId(sla.getId());
                // The old state is read through getDetails, which opens its own connection, so it
                // is captured before the update on con runs and can be passed to the admin log as
                // the prior version.
                oldSla = getDetails(session, sf);
                ServiceLevelAgreementDAO.update(con, sla);
			}
			// The log entry is written on the same connection, so a DAOException here rolls back
			// the insert or update as well.
			ServiceLevelAgreementWorker.insertAdminLogServiceLevelAgreementEntry(con, type, session, sla, oldSla);
			RDBMSDataSource.commit(con);
		} catch (DAOException daoException) {
			RDBMSDataSource.rollback(con);
			throw daoException;
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
		// Runs outside the try, after commit and close, so a reload sees the new row; unlike the
		// delete and status methods it is not conditioned on a row count.
		SystemWorkerDispatcher.refreshCache(CacheType.SERVICE_LEVEL_AGREEMENTS);
        if (!ServiceLevelAgreementCategory.MONITOR.equals(sla.getCategory())) {
            // Compares wall-clock time in the system default zone with the definition's end time;
            // with an end of 17:00, a save at 16:30 runs the monitor and a save at 17:15 skips it.
            if (LocalTime.now(ZoneId.systemDefault()).isBefore(serviceLevelAgreementDefinition.getEndLocalTime())) {
                ServiceLevelAgreementMonitor slaMonitor = null;
                if (added) {
                    slaMonitor = new ServiceLevelAgreementMonitor(ServiceLevelAgreementMonitor.ServiceLevelAgreementMonitorType.CREATE);
                } else {
                    slaMonitor = new ServiceLevelAgreementMonitor(ServiceLevelAgreementMonitor.ServiceLevelAgreementMonitorType.UPDATE);
                }
                slaMonitor.processServiceLevelAgreements();
            }
        }
	}

	/**
	 * Encrypts the new password once and updates every SLA owned by userName, recording the
	 * session user as modifier. It then writes one UPDATE admin-log entry for each of that user's
	 * SLAs, with no prior record. Returns the DAO's update count and refreshes the cache only when
	 * that count is positive.
	 */
	protected static int updateUserPassword(UserSession session, String userName, String password) throws DAOException, CryptoException {
		Connection con = null;
        int count = 0;
		try {
			con = RDBMSDataSource.getConnection(false);
			String encrypted = EncryptionTool.encryptPassword(password);
			count = ServiceLevelAgreementDAO.updateUserPassword(con, userName, encrypted, session.getUserName());
            List<ServiceLevelAgreementVO> slas = ServiceLevelAgreementDAO.getServiceLevelAgreementsByUser(con, userName);
            for (ServiceLevelAgreementVO sla : slas) {
                // A fresh message list is built on each pass, so no two log entries share one
                // list.
                List userMessages = Comparator.serviceLevelAgreementPasswordUpdated();
                AdminLogServiceLevelAgreementWorker alsaw = new AdminLogServiceLevelAgreementWorker(AdminActionType.UPDATE, sla, null, session);
                alsaw.logEvent(con, userMessages, false, session.getLocale());
            }
			RDBMSDataSource.commit(con);
		} catch (DAOException | CryptoException exception) {
			RDBMSDataSource.rollback(con);
			throw exception;
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
        if (count > 0) {
            SystemWorkerDispatcher.refreshCache(CacheType.SERVICE_LEVEL_AGREEMENTS);
        }
		return count;
	}

	/**
	 * Counts matching rows first, adjusts the requested offset against that count and stores it
	 * back into the caller's request object. Rows are fetched only when the count is positive.
	 * When it is zero, the results carry a total of 0 and no list is set on them. Exceptions other
	 * than DAOException are wrapped in a DAOException.
	 */
	protected static ServiceLevelAgreementSearchResults search(UserSession session, ServiceLevelAgreementSearchRequest filter) throws DAOException {
		Connection con = null;
		ServiceLevelAgreementSearchResults filteredScripts = new ServiceLevelAgreementSearchResults();
		try {
			con = RDBMSDataSource.getConnection();
			int recordCount = ServiceLevelAgreementDAO.getServiceLevelAgreementCount(con, filter.getFilters(), filter.getDomains());
			int offset = LazyDataUtilities.determineProperOffset(recordCount, filter.getItemsPerPage(), filter.getOffset());
			// The adjusted offset is written into filter before the fetch, because the fetch reads
			// it back through filter.getOffset().
			filter.setOffset(offset);
			filteredScripts.setTotalRecords(recordCount);
			if (recordCount > 0) {
				List<ServiceLevelAgreementVO> slas = ServiceLevelAgreementDAO.getServiceLevelAgreements(con, filter.getFilters(), filter.getDomains(), filter.getOffset(), filter.getItemsPerPage(), filter.getSortColumn(), filter.getSortOrder());
				for (ServiceLevelAgreementVO sla : slas) {
					// One getCategoryObject call per returned row, so each page costs an extra
					// lookup per record.
					ServiceLevelAgreementWorker.getCategoryObject(con, session, sla);
				}
				filteredScripts.setServiceLevelAgreements(slas);
			}
		} catch (DAOException daoException) {
			throw daoException;
		} catch (Exception exception) {
			throw new DAOException(exception);
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
		return filteredScripts;
	}
	
	/**
	 * The record the DAO returns may be a different object from the one passed in, so callers must
	 * use the return value. save and updateStatus use this overload to capture the pre-change
	 * state.
	 */
	protected static ServiceLevelAgreementVO getDetails(UserSession session, ServiceLevelAgreementVO sla) throws DAOException {
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection();
			sla = ServiceLevelAgreementDAO.getDetails(con, sla);
			ServiceLevelAgreementWorker.getCategoryObject(con, session, sla);
			return sla;
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}

	/**
	 * Same lookup keyed by a plain id; the category object is attached before return.
	 */
	protected static ServiceLevelAgreementVO getDetails(UserSession session, int id) throws DAOException {
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection();
			ServiceLevelAgreementVO sla = ServiceLevelAgreementDAO.getDetails(con, id);
			ServiceLevelAgreementWorker.getCategoryObject(con, session, sla);
			return sla;
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}

	/**
	 * A direct DAO lookup without category objects.
	 */
	protected static List<ServiceLevelAgreementVO> getServiceLevelAgreementsByUser(String userName) throws DAOException {
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection();
			return ServiceLevelAgreementDAO.getServiceLevelAgreementsByUser(con, userName);
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}
	
	/**
	 * The category, source id and status are passed through to the DAO unchanged.
	 */
	protected static List<ServiceLevelAgreementVO> getServiceLevelAgreementBySourceId(ServiceLevelAgreementCategory slaCategory, long sourceId, String status) throws DAOException {
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection();
			return ServiceLevelAgreementDAO.getServiceLevelAgreementBySourceId(con, slaCategory, sourceId, status);
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}

	protected static List<ServiceLevelAgreementVO> getServiceLevelAgreementByProjectLocation(String projectLocation) throws DAOException {
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection();
			return ServiceLevelAgreementDAO.getServiceLevelAgreementByProjectLocation(con, projectLocation);
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}

	/**
	 * Fetches every SLA with status "A". With all set to true the list is returned as fetched,
	 * without category objects. Otherwise each record's category object is loaded and only those
	 * whose isSourceActive() is true are kept.
	 */
	protected static List<ServiceLevelAgreementVO> getActiveServiceLevelAgreements(UserSession session, boolean all) throws DAOException {
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection();
			List<ServiceLevelAgreementVO> slas = ServiceLevelAgreementDAO.getServiceLevelAgreements(con, "A");
			if (all) {
				return slas;
			}
			List<ServiceLevelAgreementVO> activeSlas = new ArrayList<ServiceLevelAgreementVO>();
			for (ServiceLevelAgreementVO sla : slas) {
				ServiceLevelAgreementWorker.getCategoryObject(con, session, sla);
				if (sla.isSourceActive()) {
					activeSlas.add(sla);
				}
			}
			return activeSlas;
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}

	/**
	 * Copies the definition XML and action data into filter before deleting, because the row
	 * cannot be read afterwards and the DELETE log entry needs them. The cache is refreshed only
	 * when at least one row was removed.
	 */
	protected static int deleteServiceLevelAgreement(UserSession session, ServiceLevelAgreementVO filter) throws DAOException {
		Connection con = null;
        int rows = 0;
		try {
			con = RDBMSDataSource.getConnection(false);
			ServiceLevelAgreementVO sla = ServiceLevelAgreementDAO.getServiceLevelAgreementDefinition(con, filter.getId());
			filter.setServiceLevelAgreementDefinitionXml(sla.getServiceLevelAgreementDefinitionXml());
            sla = ServiceLevelAgreementDAO.getAction(con, filter.getId());
            filter.setActionXml(sla.getActionXml());
            filter.setAction(sla.getAction());
            filter.setActionType(sla.getActionType());
			// The lookups above must stay before this call; moving them after it would leave
			// nothing to copy into filter.
			rows = ServiceLevelAgreementDAO.delete(con, filter.getId());
			ServiceLevelAgreementWorker.insertAdminLogServiceLevelAgreementEntry(con, AdminActionType.DELETE, session, filter, null);
            RDBMSDataSource.commit(con);
		} catch (DAOException daoException) {
            RDBMSDataSource.rollback(con);
			throw daoException;
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
        if (rows > 0) {
            SystemWorkerDispatcher.refreshCache(CacheType.SERVICE_LEVEL_AGREEMENTS);
        }
		return rows;
	}
	
	/**
	 * Three passes inside one transaction: load each record's definition and action data, delete
	 * all ids with one DAO call, then log each deletion. A failure in any pass rolls back the
	 * whole batch.
	 */
	protected static int deleteServiceLevelAgreements(UserSession session, ServiceLevelAgreementVO[] filters) throws DAOException {
		Connection con = null;
        int rows = 0;
		try {
			con = RDBMSDataSource.getConnection(false);
			for (int i = 0; i < filters.length; i++) {
				ServiceLevelAgreementVO sla = ServiceLevelAgreementDAO.getServiceLevelAgreementDefinition(con, filters[i].getId());
				filters[i].setServiceLevelAgreementDefinitionXml(sla.getServiceLevelAgreementDefinitionXml());
                sla = ServiceLevelAgreementDAO.getAction(con, filters[i].getId());
                filters[i].setActionXml(sla.getActionXml());
                filters[i].setAction(sla.getAction());
                filters[i].setActionType(sla.getActionType());
			}
			int[] ids = new int[filters.length];
			for (int i = 0; i < filters.length; i++) {
				ids[i] = filters[i].getId();
			}
			// rows is the total reported by this single call, not a per-record count.
			rows = ServiceLevelAgreementDAO.delete(con, ids);
			for (int i = 0; i < filters.length; i++) {
				ServiceLevelAgreementWorker.insertAdminLogServiceLevelAgreementEntry(con, AdminActionType.DELETE, session, filters[i], null);
			}
            RDBMSDataSource.commit(con);
		} catch (DAOException daoException) {
            RDBMSDataSource.rollback(con);
			throw daoException;
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
        if (rows > 0) {
            SystemWorkerDispatcher.refreshCache(CacheType.SERVICE_LEVEL_AGREEMENTS);
        }
		return rows;
	}
	
	/**
	 * Captures the prior state through getDetails on a separate connection before setStatus
	 * changes the row, so the log can show both versions.
	 */
	protected static int updateStatus(UserSession session, ServiceLevelAgreementVO filter) throws DAOException {
		Connection con = null;
        int rows = 0;
		try {
			con = RDBMSDataSource.getConnection(false);
            ServiceLevelAgreementVO sf = new ServiceLevelAgreementVO();
            sf.setId(filter.getId());
            ServiceLevelAgreementVO oldSla = getDetails(session, sf);
			rows = ServiceLevelAgreementDAO.setStatus(con, filter);
			ServiceLevelAgreementWorker.insertAdminLogServiceLevelAgreementEntry(con, AdminActionType.UPDATE, session, filter, oldSla);
			RDBMSDataSource.commit(con);
		} catch (DAOException daoException) {
            RDBMSDataSource.rollback(con);
			throw daoException;
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
        if (rows > 0) {
            SystemWorkerDispatcher.refreshCache(CacheType.SERVICE_LEVEL_AGREEMENTS);
        }
		return rows;
	}

	/**
	 * Per-item counts are summed; three filters that each change one row give 3, and the cache is
	 * refreshed only if the sum is positive.
	 */
	protected static int updateStatus(UserSession session, List<ServiceLevelAgreementVO> filters) throws DAOException {
		Connection con = null;
        int rows = 0;
		try {
			con = RDBMSDataSource.getConnection(false);
			for (ServiceLevelAgreementVO filter : filters) {
                ServiceLevelAgreementVO sf = new ServiceLevelAgreementVO();
                sf.setId(filter.getId());
                // Each old state is read before its own setStatus call, on a connection separate
                // from con.
                ServiceLevelAgreementVO oldSla = getDetails(session, sf);
				rows += ServiceLevelAgreementDAO.setStatus(con, filter);
				ServiceLevelAgreementWorker.insertAdminLogServiceLevelAgreementEntry(con, AdminActionType.UPDATE, session, filter, oldSla);
			}
			RDBMSDataSource.commit(con);
		} catch (DAOException daoException) {
            RDBMSDataSource.rollback(con);
			throw daoException;
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
        if (rows > 0) {
            SystemWorkerDispatcher.refreshCache(CacheType.SERVICE_LEVEL_AGREEMENTS);
        }
		return rows;
	}

	/**
	 * Delegates to ServiceLevelAgreementWorker on a connection opened with no arguments; nothing
	 * is written or committed here.
	 */
	protected static void validateSource(ServiceLevelAgreementVO sla) throws DAOException {
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection();
			ServiceLevelAgreementWorker.validateSource(con, sla);
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}

	/**
	 * Gathers every problem into one list, covering domain, name, definition and action, and
	 * throws a single ValidationException only at the end. The user sees all errors at once. The
	 * only change it makes to sla is truncating the description.
	 */
	private static void validateForSave(UserSession session, ServiceLevelAgreementVO sla, ServiceLevelAgreementDefinition serviceLevelAgreementDefinition, Action action) throws ValidationException, CryptoException {
		List<Message> messages = new ArrayList<Message>();
        // A non-null return is the error text; null means the domain check passed.
        String s = DomainWorker.validateDomainExists(sla.getDomain());
        if (s != null) {
            messages.add(new Message(Message.Severity.ERROR, s));
        }
        if (StringUtilities.isEmpty(sla.getName())) {
            String msg = ServiceLevelAgreementMessages.getUIString("error.slaNameRequired", session.getLocale());
            messages.add(new Message(Message.Severity.ERROR, msg));
        }
        // An empty name still reaches these checks; a null name skips them and is reported only
        // as missing.
        if (sla.getName() != null && !ServiceLevelAgreementUtilities.isValidName(sla.getName())) {
            String msg = ServiceLevelAgreementMessages.getUIString("error.slaNameInvalid", session.getLocale());
            messages.add(new Message(Message.Severity.ERROR, msg));
        }
        // The limit is checked on the untrimmed name: 51 characters fail, 50 pass, and trailing
        // spaces count even though prepareForSave trims them later.
        if (sla.getName() != null && sla.getName().length() > 50) {
            String msg = ServiceLevelAgreementMessages.getUIString("error.slaNameTooLong", session.getLocale());
            messages.add(new Message(Message.Severity.ERROR, msg));
        }
        // An overlong description is not an error; for example, 300 characters are shortened with
        // StringUtilities.shorten to the 256 limit.
        if (StringUtilities.isNotEmpty(sla.getDescription()) && sla.getDescription().length() > 256) {
            sla.setDescription(StringUtilities.shorten(sla.getDescription(), 256));
        }
        try {
            // Both nested validations are caught so their messages join the list instead of ending
            // the checks early.
            serviceLevelAgreementDefinition.validate(sla.getCategory(), session.getLocale());
        } catch (ValidationException validationException) {
            messages.addAll(validationException.getMessages());
        }
        try {
            action.validate(sla, session);
        } catch (ValidationException validationException) {
            messages.addAll(validationException.getMessages());
        }
		if (CollectionsUtilities.isNotEmpty(messages)) {
			throw new ValidationException(messages);
		}
	}

	/**
	 * Mutates sla in place: encrypts the password, stamps the modifier, trims the name, forces
	 * status "I" when no category object is set, and stores XML for the definition and the action.
	 */
	private static void prepareForSave(ServiceLevelAgreementVO sla, ServiceLevelAgreementDefinition serviceLevelAgreementDefinition, Action action, String userName) throws EncodingException, CryptoException {
        String decrypted = sla.getPassword();
        // The plaintext is kept in a local first, so if encryption throws, the password field is
        // restored to it before the exception is rethrown.
        try {
            sla.setEncryptedPassword(sla.getPassword());
        } catch (CryptoException cex) {
            sla.setPassword(decrypted);
            throw cex;
        }
        sla.setModifiedBy(userName);
		sla.setName(sla.getName().trim());
		if (sla.getCategoryObjectId() == null) {
			sla.setStatus("I");
		}
		XMLBeanEncoder xMLBeanEncoder = new XMLBeanEncoder(BeanConfig.getDefaultConfig());
		// 2048 is only the starting buffer size; StringWriter grows as needed.
		StringWriter stringWriter = new StringWriter(2048);
		xMLBeanEncoder.encode(serviceLevelAgreementDefinition, stringWriter);
		sla.setServiceLevelAgreementDefinitionXml(stringWriter.toString());
        // The action record gets the SLA's domain id and action type code before it is encoded.
        // This needs getAction(), getDomain() and getActionType() to be non-null.
        ActionVO actionVO = sla.getAction();
        actionVO.setDomainId(sla.getDomain().getId());
        actionVO.setType((short) sla.getActionType().getCode());
        ActionXMLEncoder actionXMLEncoder = new ActionXMLEncoder();
        actionVO.setXml(actionXMLEncoder.encode(action));
        // The XML stored on sla is derived from the encoded action XML through
        // ServiceLevelAgreementUtilities.getActionXml, not copied directly.
        sla.setActionXml(ServiceLevelAgreementUtilities.getActionXml(actionVO.getXml()));
	}
}
