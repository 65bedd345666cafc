/*
 * Keeps an in-memory copy of the active service level agreements, loaded when the singleton is
 * first requested and reloaded on each call to refresh. Refresh builds two new sorted maps, then
 * assigns both fields. One map goes from agreement id to agreement. The other goes from category
 * object id to the agreements attached to that object. The lookup by source filters the per-source
 * list by category and domain and always returns a new list.
 */
package com.evtenia.ga.data.db.sla;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.sla.ServiceLevelAgreementAPI;
import com.evtenia.ga.core.sla.ServiceLevelAgreementCategory;
import com.evtenia.ga.core.sla.ServiceLevelAgreementMessages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceLevelAgreementCache {
	private static final Logger LOGGER = LoggerFactory.getLogger(ServiceLevelAgreementCache.class);

	/**
	 * Category object id to the agreements on that object, in load order; agreements whose
	 * category object id is null are never put here.
	 */
	private Map<Long, List<ServiceLevelAgreementVO>> map = null;
	/**
	 * Agreement id to agreement, holding every agreement from the last successful load, in
	 * ascending id order.
	 */
	private Map<Integer, ServiceLevelAgreementVO> slaMap = null;

	/**
	 * The JVM creates INSTANCE only when getInstance first touches this holder class, so
	 * construction and its first load run once and lazily.
	 */
	private static class ServiceLevelAgreementCacheHolder {
		public static final ServiceLevelAgreementCache INSTANCE = new ServiceLevelAgreementCache();
	};

	private ServiceLevelAgreementCache() {
		map = Collections.synchronizedMap(new TreeMap<Long, List<ServiceLevelAgreementVO>>());
		slaMap = Collections.synchronizedMap(new TreeMap<Integer, ServiceLevelAgreementVO>());
		// A DAOException during this first load is caught and logged inside refresh, so
		// construction still succeeds with both maps empty.
		refresh();
	}

	public synchronized static ServiceLevelAgreementCache getInstance() {
		return ServiceLevelAgreementCacheHolder.INSTANCE;
	}

	/**
	 * Copies the values while holding the map's own lock, which iterating a synchronized map
	 * requires; the result is in ascending id order and is a new list each call.
	 */
	public List<ServiceLevelAgreementVO> getActiveServiceLevelAgreements() {
		List<ServiceLevelAgreementVO> list = new ArrayList<ServiceLevelAgreementVO>();

		synchronized (slaMap) {
			for (Map.Entry<Integer, ServiceLevelAgreementVO> entry : slaMap.entrySet()) {
				list.add(entry.getValue());
			}
		}
		
		return list;
	}

	/**
	 * Returns the cached object itself, or null when no agreement with that id was loaded.
	 */
	public ServiceLevelAgreementVO getServiceLevelAgreement(int id) {
		return slaMap.get(id);
	}

	/**
	 * Example: with agreements of categories X and Y on source 7, a call with source 7, category X
	 * and domain -1 returns only the X ones, whatever their domain. A null category or an unknown
	 * source gives an empty list.
	 */
	public List<ServiceLevelAgreementVO> getServiceLevelAgreements(long sourceId, int domainId, ServiceLevelAgreementCategory category) {
		List<ServiceLevelAgreementVO> list = map.get(sourceId);
		
		if (list != null && category != null) {
			List<ServiceLevelAgreementVO> l = new ArrayList<ServiceLevelAgreementVO>(list.size());
			
			for (ServiceLevelAgreementVO sla : list) {
				if (category.equals(sla.getCategory())) {
					// a domain id of -1 matches every domain
					if (domainId == -1 || sla.getDomain().getId() == domainId) {
						l.add(sla);
					}
				}
			}

			return l;
		}
		else {
			return new ArrayList<ServiceLevelAgreementVO>();
		}
	}

	/**
	 * Fills local maps and assigns the fields only after the whole list is processed, so a
	 * DAOException leaves the previous maps in place and is only logged.
	 */
	public void refresh() {
		try {
			Map<Long, List<ServiceLevelAgreementVO>> m = Collections.synchronizedMap(new TreeMap<Long, List<ServiceLevelAgreementVO>>());
			Map<Integer, ServiceLevelAgreementVO> sm = Collections.synchronizedMap(new TreeMap<Integer, ServiceLevelAgreementVO>());
			List<ServiceLevelAgreementVO> list = ServiceLevelAgreementAPI.getActiveServiceLevelAgreements(new SystemSession(), false);
			List<ServiceLevelAgreementVO> l = null;
			Long sourceId = null;
			
			for (ServiceLevelAgreementVO sla : list) {
				sm.put(sla.getId(), sla);
				// Agreements with a null category object id cannot be looked up by source id, so
				// they are kept only in the id map.
				sourceId = sla.getCategoryObjectId();
				
				if (sourceId == null) {
					continue;
				}
				
				if (m.containsKey(sourceId)) {
					l = m.get(sourceId);
					l.add(sla);
				}
				else {
					l = new ArrayList<ServiceLevelAgreementVO>(5);
					l.add(sla);
					m.put(sourceId, l);
				}
			}
			
			this.map = m;
			this.slaMap = sm;
		}
		catch (DAOException e) {
			// Fills the message template from the bundle with the exception's message.
			String message = MessageFormat.format(ServiceLevelAgreementMessages.getSystemString("error.unableToRefresh"), e.getMessage());
			LOGGER.error(message, e);
		}
	}

}
