/*
 * Static entry point for domain lookups, access checks and administration. Nearly every method
 * passes its arguments unchanged to DomainController. refreshCache, isMultiDomainEnvironment and
 * getCacheVersion instead read the DomainCache singleton directly. The two-argument hasAccess
 * forms pass strict as true, so only the three-argument array form can relax the check. The class
 * holds no state of its own beyond the agnostic id constant.
 */
package com.evtenia.ga.core.domain;

import com.evtenia.commons.util.DomainAccessFileSystemException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.domain.DomainFolderVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.kms.KeyVaultVO;
import com.evtenia.ga.data.db.user.GroupVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.projects.context.DomainContext;

import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpSession;

public class DomainAPI {
	/**
	 * Id of the domain-agnostic pseudo-domain. DomainCache.getDomain answers this id with its
	 * agnosticDomain object instead of a map lookup.
	 */
	public static final int DOMAIN_AGNOSTIC=-1;

	public static boolean isProjectsDirectory(int domainId,String path) {
		return DomainController.isProjectsDirectory(domainId,path);
	}

	/**
	 * Signals denial by throwing DomainAccessFileSystemException rather than by returning a value,
	 * and always checks strictly.
	 */
	public static void hasAccess(int domainId,String path) throws DomainAccessFileSystemException {
		DomainController.hasAccess(domainId,path,true);
	}

	public static void hasAccess(int domainIds[],String path) throws DomainAccessFileSystemException {
		DomainController.hasAccess(domainIds,path,true);
	}

	public static void hasAccess(int domainIds[],String path,boolean strict) throws DomainAccessFileSystemException {
		DomainController.hasAccess(domainIds,path,strict);
	}

	public static List<DomainVO> getDomains() {
		return DomainController.getDomainsFromCache();
	}

	public static DomainVO find(String name) throws NoDataFoundException {
		return DomainController.find(name);
	}
	
	public static DomainVO getDomain(int domainId) {
		return DomainController.getDomainFromCache(domainId);
	}

	public static DomainVO getDomain(String name) {
		return DomainController.getDomainFromCache(name);
	}

	public static List<DomainVO> getDomains(String keyVault) {
		return DomainController.getDomains(keyVault);
	}

	public static List<DomainFolderVO> getDomainFolders(int id) throws DAOException {
		return DomainController.getDomainFolders(id);
	}

	public static void saveDomain(UserSession session,DomainVO domain,List<UserVO> userList,List<GroupVO> groupList,List<KeyVaultVO> keyVaultList,
				DomainVO old,List<UserVO> oldUserList,List<GroupVO> oldGroupList,List<KeyVaultVO> oldKeyVaultList) throws DAOException {
		DomainController.saveDomain(session,domain,userList,groupList,keyVaultList,old,oldUserList,oldGroupList,oldKeyVaultList);
	}

	public static boolean isAccessToDomainAllowed(int domainId,int userId) throws DAOException {
		return DomainController.isAccessToDomainAllowed(domainId, userId);
	}

	public static List<DomainVO> getConsolidatedDomainsForUser(int userId) throws DAOException {
		return DomainController.getConsolidatedDomainsForUser(userId);
	}

	public static int[] getConsolidatedDomainIdsForUser(int userId) throws DAOException {
		return DomainController.getConsolidatedDomainIdsForUser(userId);
	}

	/**
	 * Reloads the domain map, then resolves each domain's directories again. If the reload fails,
	 * the previous entries stay and only their directories are resolved again.
	 */
	public static void refreshCache() {
		DomainCache.getInstance().refresh();
	}

	public static DomainVO getAgnosticDomain() {
		return DomainController.getAgnosticDomain();
	}
	
	/**
	 * True when more than one domain is cached, disabled ones included. The flag is recomputed on
	 * each load and insert, but not on update.
	 */
	public static boolean isMultiDomainEnvironment() {
		return DomainCache.getInstance().isMultiDomainEnvironment();
	}

	public static boolean validateDomainLicense() {
		return DomainController.validateDomainLicense();
	}
	
	/**
	 * Grows by one on each successful cache load, so it is 1 after a successful first load. A
	 * caller can compare a stored value with it to notice a reload.
	 */
	public static int getCacheVersion() {
		return DomainCache.getInstance().getCacheVersion();
	}
	
	public static boolean deleteDomain(DomainVO d,UserSession session) throws DAOException {
		return DomainController.deleteDomain(d,session);
	}
	
	public static List<String> updateStatus(DomainVO d,boolean status,UserSession session) throws DAOException {
		return DomainController.updateStatus(d, status,session);
	}

	public static void loadAvailableDomains(UserVO user,HttpSession session,Locale locale) {
		DomainController.loadAvailableDomains(user,session,locale);		
	}
	
	public static boolean isGroupBelongToDomain(int groupId,int domainId) throws DAOException {
		return DomainController.isGroupBelongToDomain(groupId, domainId);
	}
	
	public static DomainContext createContext(DomainVO domain) throws DAOException {
		return DomainController.createContext(domain);
	}
}
