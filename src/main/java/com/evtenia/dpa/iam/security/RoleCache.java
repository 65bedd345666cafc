/*
 * Caches, per user id, the ids of that user's consolidated roles, plus all roles by id, as a
 * lazily created singleton loaded from the database on first use.
 */
package com.evtenia.dpa.iam.security;

import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.ga.data.db.user.RoleDAO;
import com.evtenia.ga.data.db.user.RoleVO;
import com.evtenia.ga.data.db.user.UserDAO;
import com.evtenia.ga.data.db.user.UserVO;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RoleCache {
	private static final Logger LOGGER = LoggerFactory.getLogger(RoleCache.class);
	private volatile Map<Integer, Set<Integer>> userRoleIDs = null;
	private volatile Map<Integer, RoleVO> roleMap = null;

	private RoleCache() {
		this.load();
	}

	public static RoleCache getInstance() {
		return RoleCacheHolder.INSTANCE;
	}

	/**
	 * Both maps are built completely before being published together under the lock, so a refresh
	 * replaces them as a pair. If loading throws, the error is logged and the old maps stay. If
	 * the first load fails, both fields remain null.
	 */
	private void load() {
		Connection conn = null;
		try {
			conn = RDBMSDataSource.getConnection();
			Map<Integer, Set<Integer>> uRoleIDs = new ConcurrentHashMap<Integer, Set<Integer>>();
			Map<Integer, RoleVO> rMap = new ConcurrentHashMap<Integer, RoleVO>();

			Iterator iter = UserDAO.getUsers(conn).iterator();

			while (iter.hasNext()) {
				UserVO aVO = (UserVO) iter.next();
				List<RoleVO> consolidatedRoles = UserDAO.getConsolidatedRoles(conn, aVO, true);
				uRoleIDs.put(aVO.getId(), consolidatedRoles.stream().map((rVO) -> {
					return rVO.getId();
				}).collect(Collectors.toSet()));
			}

			List<RoleVO> allRoles = RoleDAO.getRoles(conn);
			if (allRoles != null) {
				// A role id that appears twice keeps the later RoleVO.
				allRoles.forEach((rVO) -> {
					RoleVO tmp = rMap.put(rVO.getId(), rVO);
				});
			}

			synchronized (this) {
				this.userRoleIDs = uRoleIDs;
				this.roleMap = rMap;
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		} finally {
			RDBMSDataSource.close(conn);
		}
	}

	/**
	 * Returns null for a user who was absent at the last successful load.
	 */
	public Set<Integer> getRoles(int id) {
		return this.userRoleIDs.get(id);
	}

	public void refresh() {
		this.load();
	}

	/**
	 * Returns a new list each call, so callers may modify it without touching the cache.
	 */
	public List<RoleVO> getRoles() {
		return new ArrayList<RoleVO>(this.roleMap.values());
	}

	public RoleVO getRole(int id) {
		return this.roleMap.get(id);
	}

	private static class RoleCacheHolder {
		private static final RoleCache INSTANCE = new RoleCache();
	}
}
