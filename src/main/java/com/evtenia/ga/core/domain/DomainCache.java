/*
 * Holds every domain in memory, keyed by id, as a lazily created singleton. Construction loads the
 * domains from DomainController into a fresh map. The holder's static block then resolves each
 * domain's projects, workspace and web docs directories, so both steps finish before getInstance
 * first returns. refresh repeats the load and the resolve, while insertDomain and updateDomain
 * change single entries without resolving directories.
 */
package com.evtenia.ga.core.domain;

import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.filesystem.ServiceAgentFile;
import com.evtenia.dpa.services.filesystem.ServiceAmazonS3File;
import com.evtenia.dpa.services.filesystem.ServiceAzureFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystemUtilities;
import com.evtenia.dpa.services.filesystem.ServiceNativeNetworkFile;
import com.evtenia.dpa.services.filesystem.ServiceSMBNetworkFile;
import com.evtenia.dpa.services.filesystem.ServiceWebDAVFile;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DomainCache {
	private static final Logger LOGGER=LoggerFactory.getLogger(DomainCache.class);
	
	/**
	 * Replaced whole on each successful load rather than cleared; the TreeMap keeps iteration in
	 * ascending id order.
	 */
	private Map<Integer,DomainVO> cache=null;
	private boolean multiDomainEnvironment=false;
	/**
	 * Pseudo-domain returned for DOMAIN_AGNOSTIC; only its id is set, and it is never put in the
	 * map.
	 */
	private DomainVO agnosticDomain=null;
	private int cacheVersion=0;
	
	private DomainCache() {
		// Starts empty, so a failing first load leaves an empty map rather than null.
		cache=Collections.synchronizedMap(new TreeMap<Integer,DomainVO>());
		agnosticDomain=new DomainVO();
		agnosticDomain.setId(DomainAPI.DOMAIN_AGNOSTIC);
		init();
	}
	
	private static class DomainCacheHolder {
        protected static final DomainCache INSTANCE=new DomainCache();
        
    	static {
    		// Runs once, when the holder class is first initialized, right after the constructor
    		// has loaded the map.
    		INSTANCE.resolveDomainDirectories();
    	}

    }
	
	protected static DomainCache getInstance() {
        return DomainCacheHolder.INSTANCE;
    }
	
	private void init() {
		try {
			Map<Integer,DomainVO> map=Collections.synchronizedMap(new TreeMap<Integer,DomainVO>());
			Iterator<DomainVO> i=DomainController.getDomains().iterator();
			DomainVO d=null;
			while(i.hasNext()) {
				d=i.next();
				map.put(d.getId(),d);
			}
			
			// The swap comes only after the new map is fully built. On DAOException it and the
			// next two steps are skipped, so the old map, flag and version stay.
			cache=map;
			updateMultiDomainEnvironment();
			cacheVersion++;
		}
		catch(DAOException e) {
			LOGGER.error(e.getMessage(),e);
		}
	}

	private void resolveDomainDirectories() {
		Iterator<DomainVO> i=cache.values().iterator();
		DomainVO d=null;
		String message=null;
		while(i.hasNext()) {
			d=i.next();
			try {
				d.setProjectsDirectory(GAFileUtilities.resolveFile(d.getProjectsDirectorySetting()));
				d.setWorkspaceDirectory(GAFileUtilities.resolveFile(d.getWorkspaceDirectorySetting()));
				d.setWebDocsDirectory(ServiceFileSystemUtilities.resolveFile(d.getWebDocsSetting(),null,d.getId()));
				// Both SMB and native network files set the SMB flag.
				d.setWebDocsSMB(d.getWebDocsDirectory() instanceof ServiceSMBNetworkFile || d.getWebDocsDirectory() instanceof ServiceNativeNetworkFile);
				d.setWebDocsS3(d.getWebDocsDirectory() instanceof ServiceAmazonS3File);
				d.setWebDocsWebDAV(d.getWebDocsDirectory() instanceof ServiceWebDAVFile);
				d.setWebDocsAgent(d.getWebDocsDirectory() instanceof ServiceAgentFile);
				d.setWebDocsAzure(d.getWebDocsDirectory() instanceof ServiceAzureFile);
				// Agent-backed web docs are never created locally. Any other missing web docs
				// directory is created, and so is a missing projects directory.
				if(!d.isWebDocsAgent() && !d.getWebDocsDirectory().exists())
					d.getWebDocsDirectory().mkdirs();
				if(!d.getProjectsDirectory().exists())
					d.getProjectsDirectory().mkdirs();
			}
			catch(FileSystemException e) {
				message=MessageFormat.format(getBundleString("error.resolveDomainDirectories"), d.getName(),e.getMessage());
				LOGGER.error(message,e);
			}
		}
	}

	protected DomainVO getDomain(int id) {
		// Checked first because the agnostic domain is not in the map.
		if(id==DomainAPI.DOMAIN_AGNOSTIC) return agnosticDomain;
		return cache.get(id);
	}
	
	protected List<DomainVO> getDomains() {
		Collection<DomainVO> c=cache.values();
		if(c==null) return new ArrayList<>(0);
		return new ArrayList<>(c);
	}
	
	protected void insertDomain(DomainVO d) {
		cache.put(d.getId(),d);
		updateMultiDomainEnvironment();
	}
	
	/**
	 * Replaces only an entry that already exists. An unknown id is ignored, and neither the flag
	 * nor the version changes.
	 */
	protected void updateDomain(DomainVO d) {
		DomainVO dd=cache.get(d.getId());
		if(dd!=null)
			cache.put(d.getId(),d);
	}

	protected DomainVO getDomainByName(String name) {
		Iterator<DomainVO> i=cache.values().iterator();
		while(i.hasNext()) {
			DomainVO d=i.next();
			// Case-insensitive. With duplicate names the lowest id wins, because iteration follows
			// id order.
			if(d.getName().equalsIgnoreCase(name))
				return d;
		}
		
		return null;
	}
	
	private void updateMultiDomainEnvironment() {
		// For example, two cached domains give true, while one or none give false.
		multiDomainEnvironment=cache.size()>1;
	}
	
	protected boolean isMultiDomainEnvironment() {
		return this.multiDomainEnvironment;
	}

	protected void refresh() {
		init();
		resolveDomainDirectories();
	}
	
	protected DomainVO getAgnosticDomain() {
		return agnosticDomain;
	}
	
	protected int getCacheVersion() {
		return cacheVersion;
	}

	protected int getActiveDomainCount() {
		int enabledDomainCount=0;
		for (DomainVO d : cache.values()) {
			if (d.isEnabled()) {
				enabledDomainCount++;
			}
		}
		return enabledDomainCount;
	}
	
	private static String getBundleString(String key) {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.security.DomainMessages",DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
	}
}
