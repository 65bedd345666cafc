/*
 * Caches the parsed IAM policy of every role, keyed by role id, as a lazily created singleton that
 * loads from the database when first used.
 */
package com.evtenia.dpa.iam.security;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.iam.unmarshal.ArrayAdapterFactory;
import com.evtenia.dpa.iam.unmarshal.IAMPolicy;
import com.evtenia.ga.data.db.user.RoleDAO;
import com.evtenia.ga.data.db.user.RoleVO;

import java.io.StringReader;
import java.sql.Connection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PolicyCache {
	private static Logger LOGGER = LoggerFactory.getLogger(PolicyCache.class);
	private volatile Map<Integer, IAMPolicy> policyMap = null;

	private PolicyCache() {
		this.policyMap = new ConcurrentHashMap();
		this.load();
	}

	protected static PolicyCache getInstance() {
		return PolicyCacheHolder.INSTANCE;
	}

	/**
	 * Builds a fresh map and swaps it in whole, so readers see either the old or the new policies,
	 * never a mix. Roles with an empty policy get no entry, so getPolicy returns null for them.
	 * Any failure, including JSON parse errors, is logged and leaves the previous map in place;
	 * the first time, that is the empty map made by the constructor.
	 */
	private void load() {
		Map m = new ConcurrentHashMap();
		Object iterator = null;
		Connection conn = null;

		try {
			conn = RDBMSDataSource.getConnection();
			List<RoleVO> roles = RoleDAO.getAllRoles(conn);
			Gson gson = (new GsonBuilder()).registerTypeAdapterFactory(new ArrayAdapterFactory()).create();
			Iterator iter = roles.iterator();

			while (iter.hasNext()) {
				RoleVO vo = (RoleVO) iter.next();
				if (!StringUtilities.isEmpty(vo.getPolicy())) {
					Object policy = null;
					policy = gson.fromJson(new StringReader(vo.getPolicy()), IAMPolicy.class);
					m.put(vo.getId(), policy);
				}
			}

			synchronized (this) {
				this.policyMap = m;
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		} finally {
			RDBMSDataSource.close(conn);
		}

	}

	public IAMPolicy getPolicy(int roleId) {
		return this.policyMap.get(roleId);
	}

	public void refreshPolicies() {
		this.load();
	}

	private static class PolicyCacheHolder {
		private static final PolicyCache INSTANCE = new PolicyCache();
	}
}
