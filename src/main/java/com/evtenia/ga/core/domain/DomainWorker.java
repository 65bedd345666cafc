/*
 * Turns domain ids into cached DomainVO objects and builds a per-domain runtime context. The user,
 * group, partner and consolidated queries fetch id lists from DomainDAO on the caller's
 * connection. Those ids are then mapped through the DomainCache singleton, while lookups by id or
 * name read the cache alone. No connection is opened or closed here.
 */
package com.evtenia.ga.core.domain;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.kms.KeyVaultWorker;
import com.evtenia.ga.data.db.domain.DomainDAO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.projects.context.DomainContext;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

public class DomainWorker {
	public static List<DomainVO> getDomainsForUser(Connection con,int userId) throws DAOException {
		List<Integer> values=DomainDAO.getDomainsForUser(con,userId);
		return expandDomains(values);
	}

	public static List<DomainVO> getDomainsForGroup(Connection con,int groupId) throws DAOException {
		List<Integer> values=DomainDAO.getDomainsForGroup(con,groupId);
		return expandDomains(values);
	}

	public static List<DomainVO> getConsolidatedDomainsForUser(Connection con,int userId) throws DAOException {
		List<Integer> values=DomainDAO.getConsolidatedDomainsForUser(con,userId);
		return expandDomains(values);
	}

	/**
	 * Keeps the DAO's order and size. An id absent from the cache yields a null element, and
	 * DOMAIN_AGNOSTIC yields the agnostic domain.
	 */
	private static List<DomainVO> expandDomains(List<Integer> domainIds) {
		DomainCache dc=DomainCache.getInstance();
		List<DomainVO> list=new ArrayList<>(domainIds.size());
		Iterator<Integer> i=domainIds.iterator();
		while(i.hasNext())
			list.add(dc.getDomain(i.next()));
		return list;
	}

	public static DomainVO getDomain(int id) {
		return DomainCache.getInstance().getDomain(id);
	}

	public static Optional<DomainVO> find(String name) {
		return Optional.ofNullable(DomainCache.getInstance().getDomainByName(name));
	}

	/**
	 * Returns null when the domain is cached and enabled, otherwise a localized message. Both
	 * messages use the passed domain's name, because the cached copy may be missing.
	 */
	public static String validateDomainExists(DomainVO domain) {
		DomainVO d=DomainAPI.getDomain(domain.getId());
		String s=null;
		if (d == null) {
			s=MessageFormat.format(CommonAdminMessages.getSystemString("error.domainNotExist"),domain.getName());
		} else if(!d.isEnabled()) {
			s=MessageFormat.format(CommonAdminMessages.getSystemString("error.domainDisabled"),domain.getName());
		}
		
		return s;
	}

	public static List<DomainVO> getDomains() {
		return DomainCache.getInstance().getDomains();
	}

	/**
	 * Reads the workspace directory that cache resolution set on the domain and stores its
	 * absolute path in the new context.
	 */
	public static DomainContext createDomainContext(DomainVO domain) throws NoDataFoundException {
		DomainContext ctx=new DomainContext(domain.getId(),domain.getName(),domain.isFileBasedKeysAllowed(),
				KeyVaultWorker.getKeyVaultName(domain.getDefaultKeyVault()),domain.isAllowExecuteNativeCommand());
		ctx.setWorkspaceDirectory(domain.getWorkspaceDirectory().getAbsolutePath());
		return ctx;
	}
	
	public static List<DomainVO> getDomainsForPartner(Connection con,int partnerId) throws DAOException {
		List<Integer> values=DomainDAO.getDomainsForPartner(con,partnerId);
		return expandDomains(values);
	}
}
