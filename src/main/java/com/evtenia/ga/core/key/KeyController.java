/*
 * Collects PGP keys and certificates whose expiry falls in a time window from two sources. One
 * source is the file-based key ring or the default key and trust stores; the other is key vaults
 * held in the database. The overloads without domains merge both sources over every vault and sort
 * the result with a comparator. The overloads taking domains and a context id include each source
 * only when the caller's authorization context allows it, and limit database lookups to the vaults
 * that getVaults returns. Each database lookup opens its own connection, closes it in a finally
 * block, and only then turns the rows into Expiring*VO objects, resolving vault names through the
 * vault name map.
 */
package com.evtenia.ga.core.key;

import com.evtenia.commons.file.BasicBaseFile;
import com.evtenia.dpa.crypto.pgp.KeyRing;
import com.evtenia.dpa.crypto.pgp.OpenPGPKeyEntry;
import com.evtenia.dpa.crypto.x509.KeyStoreEntry;
import com.evtenia.dpa.crypto.x509.KeyStoreManager;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.iam.security.AuthorizationWorker;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.core.kms.KeyVaultType;
import com.evtenia.ga.core.kms.KeyVaultWorker;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.kms.KeyVaultDAO;
import com.evtenia.ga.data.db.kms.KeyVaultVO;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyDAO;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyVO;
import com.evtenia.ga.data.db.kms.cert.ExpiringCertificateKeyVO;
import com.evtenia.ga.data.db.kms.cert.ExpiringCertificateKeyVOComparator;
import com.evtenia.ga.data.db.kms.pgp.PGPKeyDAO;
import com.evtenia.ga.data.db.kms.pgp.PGPKeyVO;
import com.evtenia.ga.ui.admin.pgp.PGPPreferences;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class KeyController {

	/**
	 * Unfiltered variant: endDate is required because it is unboxed directly. A null startDate
	 * means "from now" for vault keys, while the file ring applies its own null-start rule
	 * instead.
	 */
	protected static List<ExpiringPGPKeyVO> getExpiringPGPKeys(Long startDate,Long endDate)
	throws Exception {
		List<ExpiringPGPKeyVO> list= new ArrayList<ExpiringPGPKeyVO>(50);
		list.addAll(getExpiringPGPKeysFile(startDate,endDate));
		Date expiresOn= new Date(endDate.longValue());
		Date fromDate;
		// A null start falls back to the current time, so the vault query covers now up to
		// endDate.
		if (startDate!= null)
			fromDate= new Date(startDate.longValue());
		else
			fromDate= new Date(System.currentTimeMillis());
		list.addAll(getExpiringKMSPGPKeys(fromDate,expiresOn));
		Collections.<ExpiringPGPKeyVO> sort(list,new ExpiringPGPKeyVOComparator());
		return list;
	}

	/**
	 * File ring keys are added only with FILEBASEDKEYS_MANAGE, and vault keys with either vault
	 * permission, further narrowed per vault by getVaults. With none of these permissions the
	 * result is an empty list.
	 */
	protected static List<ExpiringPGPKeyVO> getExpiringPGPKeys(Long startDate,Long endDate,List<DomainVO> domains,int contextId)
	throws Exception {
		List<ExpiringPGPKeyVO> list= new ArrayList<ExpiringPGPKeyVO>(50);
		AuthorizationContext context= new AuthorizationContext(contextId);
		if (AuthorizationWorker.isActionAllowed(IAMAction.FILEBASEDKEYS_MANAGE,context))
			list.addAll(getExpiringPGPKeysFile(startDate,endDate));
		Date expiresOn= new Date(endDate.longValue());
		Date fromDate;
		if (startDate!= null)
			fromDate= new Date(startDate.longValue());
		else
			fromDate= new Date(System.currentTimeMillis());
		if (AuthorizationWorker.isActionAllowed(IAMAction.KEYVAULTS_MANAGEKEYVAULTS,context) ||
				AuthorizationWorker.isActionAllowed(IAMAction.KEYVAULTS_MANAGESYSTEM,context))
			list.addAll(getExpiringKMSPGPKeys(fromDate,expiresOn,domains,contextId));
		// Sorting happens after both sources are merged, so file and vault keys are ordered
		// together.
		Collections.<ExpiringPGPKeyVO> sort(list,new ExpiringPGPKeyVOComparator());
		return list;
	}

	
	/**
	 * Ring paths come from the current PGP preferences and are resolved to absolute files before
	 * the public and secret rings are opened together.
	 */
	private static List<ExpiringPGPKeyVO> getExpiringPGPKeysFile(Long startDate,Long endDate)
	throws Exception {
		PGPPreferences pref= PGPPreferences.getCurrentPreferences();
		String ringPath= GAFileUtilities.resolveFile(pref.getPubring()).getAbsolutePath();
		String secretPath= GAFileUtilities.resolveFile(pref.getSecring()).getAbsolutePath();
		KeyRing ring= new KeyRing(new BasicBaseFile(ringPath),new BasicBaseFile(secretPath));
		List<ExpiringPGPKeyVO> list= new ArrayList<ExpiringPGPKeyVO>(10);
		List<OpenPGPKeyEntry> entries= ring.getAllEntries(false);
		// A null entry list yields an empty result rather than an error.
		if (entries!= null) {
			for(OpenPGPKeyEntry e : entries) {
				ExpiringPGPKeyVO vo= new ExpiringPGPKeyVO();
				// No start date: expired keys and keys without an expiration date are skipped, and
				// a key counts only if it expires strictly before endDate. With endDate 2000, a
				// key expiring at 1999 is included and one at 2000 is not.
				if (startDate== null) {
					if (e.isExpired()) continue;
					Date d= e.getExpirationDate();
					if (d== null) continue;
					if (d.before(new Date(endDate.longValue()))) {
						vo.setPgpKeyId(e.getKeyIDHex());
						vo.setName(e.getUserID());
						vo.setExpiresOn(d);
						list.add(vo);
					}
					continue;
				}
				// With a start date the window is half-open, [startDate, endDate). With start 1000
				// and end 2000, expiry 1000 is included and 2000 is not. isExpired is not checked
				// here, so already-expired keys inside the window still appear.
				Date d= e.getExpirationDate();
				if (d== null) continue;
				long ll= d.getTime();
				if (ll>= startDate && ll< endDate) {
					vo.setPgpKeyId(e.getKeyIDHex());
					vo.setName(e.getUserID());
					vo.setExpiresOn(d);
					list.add(vo);
				}
			}
		}
		return list;
	}
	
	/**
	 * Searches every vault that KeyVaultDAO.getKeyVaults returns, and loads the id-to-name vault
	 * map while the connection is open.
	 */
	private static List<ExpiringPGPKeyVO> getExpiringKMSPGPKeys(Date startDate,Date endDate)
	throws DAOException {
		Connection connection= null;
		Map<String,String> vaults= null;
		List<PGPKeyVO> keys= null;
		try {
			connection= RDBMSDataSource.getConnection();
			vaults= KeyVaultWorker.getKeyVaultNameMap();
			keys= PGPKeyDAO.getExpiringKeys(connection,startDate,endDate,KeyVaultDAO.getKeyVaults(connection));
		}
		catch(DAOException e){
			throw e;
		}
		finally {
			// The connection is closed whether or not a lookup throws; the conversion loop below
			// needs no connection.
			RDBMSDataSource.closeConnection(connection);
		}
		List<ExpiringPGPKeyVO> list= new ArrayList<ExpiringPGPKeyVO>(keys.size());
		for(PGPKeyVO pgp: keys) {
			ExpiringPGPKeyVO vo= new ExpiringPGPKeyVO();
			vo.setName(pgp.getName());
			vo.setPgpKeyId(pgp.getPgpKeyId());
			vo.setExpiresOn(pgp.getExpiresOn());
			// A vault id with no entry in the map leaves the vault name null.
			vo.setVaultName(vaults.get(pgp.getVaultId()));
			list.add(vo);
		}
		return list;
	}

	/**
	 * Same as the unfiltered lookup, but the vault list comes from getVaults, which reuses this
	 * method's open connection.
	 */
	private static List<ExpiringPGPKeyVO> getExpiringKMSPGPKeys(Date startDate,Date endDate,List<DomainVO> domains,int contextId)
	throws DAOException {
		Connection connection= null;
		Map<String,String> vaults= null;
		List<PGPKeyVO> keys= null;
		try {
			connection= RDBMSDataSource.getConnection();
			vaults= KeyVaultWorker.getKeyVaultNameMap();
			keys= PGPKeyDAO.getExpiringKeys(connection,startDate,endDate,getVaults(connection,domains,contextId));
		}
		catch(DAOException e){
			throw e;
		}
		finally {
			RDBMSDataSource.closeConnection(connection);
		}
		List<ExpiringPGPKeyVO> list= new ArrayList<ExpiringPGPKeyVO>(keys.size());
		for(PGPKeyVO pgp: keys) {
			ExpiringPGPKeyVO vo= new ExpiringPGPKeyVO();
			vo.setName(pgp.getName());
			vo.setPgpKeyId(pgp.getPgpKeyId());
			vo.setExpiresOn(pgp.getExpiresOn());
			vo.setVaultName(vaults.get(pgp.getVaultId()));
			list.add(vo);
		}
		return list;
	}


	/**
	 * Unlike the PGP variant, startDate is passed on as a Long, and the vault helper itself turns
	 * null into the current time.
	 */
	protected static List<ExpiringCertificateKeyVO> getExpiringCertificates(Long startDate,Long endDate)
	throws Exception {
		List<ExpiringCertificateKeyVO> list= new ArrayList<ExpiringCertificateKeyVO>(50);
		list.addAll(getExpiringCertificatesFile(startDate,endDate));
		list.addAll(getExpiringKMSCertificates(startDate,endDate));
		Collections.<ExpiringCertificateKeyVO> sort(list,new ExpiringCertificateKeyVOComparator());
		return list;
	}

	/**
	 * Gated like the PGP variant: FILEBASEDKEYS_MANAGE for the default stores, either vault
	 * permission for vault certificates.
	 */
	protected static List<ExpiringCertificateKeyVO> getExpiringCertificates(Long startDate,Long endDate,List<DomainVO> domains,int contextId)
	throws Exception {
		List<ExpiringCertificateKeyVO> list= new ArrayList<ExpiringCertificateKeyVO>(50);
		AuthorizationContext context= new AuthorizationContext(contextId);
		if (AuthorizationWorker.isActionAllowed(IAMAction.FILEBASEDKEYS_MANAGE,context))
			list.addAll(getExpiringCertificatesFile(startDate,endDate));
		if (AuthorizationWorker.isActionAllowed(IAMAction.KEYVAULTS_MANAGEKEYVAULTS,context) ||
				AuthorizationWorker.isActionAllowed(IAMAction.KEYVAULTS_MANAGESYSTEM,context))
			list.addAll(getExpiringKMSCertificates(startDate,endDate,domains,contextId));
		Collections.<ExpiringCertificateKeyVO> sort(list,new ExpiringCertificateKeyVOComparator());
		return list;
	}


	/**
	 * Scans the default key store, then the default trust store, into one list, labelling each
	 * result with the store it came from.
	 */
	private static List<ExpiringCertificateKeyVO> getExpiringCertificatesFile(Long startDate,Long endDate)
	throws Exception {
		ArrayList<ExpiringCertificateKeyVO> list= new ArrayList<ExpiringCertificateKeyVO>();
		KeyStoreManager ksm= KeyStoreManager.getDefaultKeyStoreManager();
		KeyStoreManager tsm= KeyStoreManager.getDefaultTrustStoreManager();
		loadExpiringCertificates(list,ksm,startDate,endDate,"Default Private Keys");
		loadExpiringCertificates(list,tsm,startDate,endDate,"Default Trusted Certificates");
		return list;
	}

	private static List<ExpiringCertificateKeyVO> getExpiringKMSCertificates(Long startDate,Long endDate)
	throws Exception {
		Connection connection= null;
		Map<String,String> vaults= null;
		List<CertificateKeyVO> certs= null;
		// A null start means "from now" for the vault query, matching the PGP path.
		Date fromDate;
		if (startDate!= null)
			fromDate= new Date(startDate.longValue());
		else
			fromDate= new Date(System.currentTimeMillis());
		try {
			connection= RDBMSDataSource.getConnection();
			vaults= KeyVaultWorker.getKeyVaultNameMap();
			// The lookup covers all vaults; the domain-filtered overload below passes getVaults
			// instead.
			certs= CertificateKeyDAO.getExpiringCertificates(connection,fromDate,
					new Date(endDate.longValue()),KeyVaultDAO.getKeyVaults(connection));
		}
		catch(DAOException e){
			throw e;
		}
		finally {
			RDBMSDataSource.closeConnection(connection);
		}
		List<ExpiringCertificateKeyVO> list= new ArrayList<ExpiringCertificateKeyVO>(certs.size());
		for(CertificateKeyVO c: certs) {
			ExpiringCertificateKeyVO vo= new ExpiringCertificateKeyVO();
			vo.setName(c.getName());
			vo.setSubject(c.getSubject());
			vo.setExpiresOn(c.getExpiresOn());
			vo.setVaultName(vaults.get(c.getVaultId()));
			list.add(vo);
		}
		return list;
	}
	
	private static List<ExpiringCertificateKeyVO> getExpiringKMSCertificates(Long startDate,Long endDate,List<DomainVO> domains,int contextId)
	throws Exception {
		Connection connection= null;
		Map<String,String> vaults= null;
		List<CertificateKeyVO> certs= null;
		Date fromDate;
		if (startDate!= null)
			fromDate= new Date(startDate.longValue());
		else
			fromDate= new Date(System.currentTimeMillis());
		try {
			connection= RDBMSDataSource.getConnection();
			vaults= KeyVaultWorker.getKeyVaultNameMap();
			certs= CertificateKeyDAO.getExpiringCertificates(connection,fromDate,
					new Date(endDate.longValue()),getVaults(connection,domains,contextId));
		}
		catch(DAOException e){
			throw e;
		}
		finally {
			RDBMSDataSource.closeConnection(connection);
		}
		List<ExpiringCertificateKeyVO> list= new ArrayList<ExpiringCertificateKeyVO>(certs.size());
		for(CertificateKeyVO c: certs) {
			ExpiringCertificateKeyVO vo= new ExpiringCertificateKeyVO();
			vo.setName(c.getName());
			vo.setSubject(c.getSubject());
			vo.setExpiresOn(c.getExpiresOn());
			// Missing map entries give a null vault name here too.
			vo.setVaultName(vaults.get(c.getVaultId()));
			list.add(vo);
		}
		return list;
	}
	
	/**
	 * Appends to the caller's list instead of returning one, so both stores accumulate in the same
	 * list. With no start date only valid entries whose notAfter is before endDate are kept.
	 * Otherwise notAfter must fall in [startDate, endDate), whatever the entry's validity.
	 */
	private static void loadExpiringCertificates(List<ExpiringCertificateKeyVO> list,KeyStoreManager ksm,Long startDate,Long endDate,String keyStoreName)
	throws Exception {
		List<KeyStoreEntry> entries= ksm.getEntries();
		if (startDate== null) {
			for(KeyStoreEntry k : entries) {
				if (!k.isValid()) continue;
				Date d= k.getNotAfter();
				if (d.before(new Date(endDate.longValue()))) {
					ExpiringCertificateKeyVO vo= new ExpiringCertificateKeyVO();
					vo.setName(k.getAlias());
					vo.setSubject(k.getSubject());
					vo.setExpiresOn(d);
					vo.setKeyStoreName(keyStoreName);
					list.add(vo);
				}
			}
		}
		else {
			for(KeyStoreEntry k : entries) {
				Date d= k.getNotAfter();
				long ll= d.getTime();
				if (ll>= startDate && ll< endDate) {
					ExpiringCertificateKeyVO vo= new ExpiringCertificateKeyVO();
					vo.setName(k.getAlias());
					vo.setSubject(k.getSubject());
					vo.setExpiresOn(d);
					vo.setKeyStoreName(keyStoreName);
					list.add(vo);
				}
			}
		}
	}
	
	/**
	 * Keeps only the vaults in the given domains that the context may manage. SYSTEM vaults need
	 * KEYVAULTS_MANAGESYSTEM, and USER vaults need a per-vault check with
	 * KEYVAULTS_MANAGEKEYVAULTS. Vaults of any other type are dropped.
	 */
	public static List<KeyVaultVO> getVaults(Connection connection,List<DomainVO> domains,int contextId)
	throws DAOException {
		List<KeyVaultVO> vaults= KeyVaultDAO.getKeyVaults(connection,domains);
		List<KeyVaultVO> list= new ArrayList<KeyVaultVO>();
		AuthorizationContext context= new AuthorizationContext(contextId);
		for(KeyVaultVO vo: vaults) {
			if ((vo.getType().equals(KeyVaultType.SYSTEM) &&
					AuthorizationWorker.isActionAllowed(IAMAction.KEYVAULTS_MANAGESYSTEM,context)) ||
					(vo.getType().equals(KeyVaultType.USER) &&
					AuthorizationWorker.isKeyVaultsActionAllowed(IAMAction.KEYVAULTS_MANAGEKEYVAULTS,context,vo)))
				list.add(vo);
		}
		
		return list;
	}
}
