/*
 * Holds a fixed list of page paths in the admin and key management areas and answers whether a
 * given path is one of them. The list is filled once in the private constructor. The single
 * instance is created lazily when getInstance first touches the nested holder class, and class
 * initialization makes the filled list visible to every calling thread. Lookups compare the whole
 * string exactly and case-sensitively, so a path with a query string, a different case or a
 * context prefix is reported as not restricted.
 */
package com.evtenia.ga.core.system;

import java.util.ArrayList;

public class RestrictedMode {
	
	/**
	 * Written only by the constructor and never changed afterwards, so concurrent reads need no
	 * locking.
	 */
	private ArrayList<String> restrictedUrls = new ArrayList<>();	
	
	
	/**
	 * Private so the holder's INSTANCE is the only instance; new restricted pages are added here,
	 * grouped by area.
	 */
	private RestrictedMode() {
		// GATE
		restrictedUrls.add("/admin/EditGateway.xhtml");
		restrictedUrls.add("/admin/ManageGateway.xhtml");
		restrictedUrls.add("/admin/ViewGateway.xhtml");

		// DATABASE
		restrictedUrls.add("/admin/dbconfig/ViewConfiguration.xhtml");
		restrictedUrls.add("/admin/dbconfig/BackupDatabase.xhtml");
		restrictedUrls.add("/admin/dbconfig/DatabaseStatistics.xhtml");
		restrictedUrls.add("/admin/dbconfig/EditConfiguration.xhtml");
		restrictedUrls.add("/admin/dbconfig/SwitchDatabase.xhtml");
		// Each numbered step page is listed on its own because matching is exact; a new step page
		// must be added explicitly.
		restrictedUrls.add("/admin/dbconfig/SwitchDatabase1.xhtml");
		restrictedUrls.add("/admin/dbconfig/SwitchDatabase2.xhtml");
		restrictedUrls.add("/admin/dbconfig/SwitchDatabase3.xhtml");
		restrictedUrls.add("/admin/dbconfig/SwitchDatabase4.xhtml");
		restrictedUrls.add("/admin/dbconfig/SwitchDatabase5.xhtml");
		restrictedUrls.add("/admin/dbconfig/SwitchDatabase6.xhtml");
		restrictedUrls.add("/admin/dbconfig/TuneDatabase.xhtml");
		
		// X509
		restrictedUrls.add("/keyman/x509/ManageKeyStore.xhtml");
		restrictedUrls.add("/keyman/x509/ChangePassword.xhtml");
		restrictedUrls.add("/keyman/x509/CreateCertificate.xhtml");
		restrictedUrls.add("/keyman/x509/CreateKeyStore.xhtml");
		restrictedUrls.add("/keyman/x509/ImportCAReply.xhtml");
		restrictedUrls.add("/keyman/x509/ImportCertificate.xhtml");
		restrictedUrls.add("/keyman/x509/ImportPrivateKey.xhtml");
		restrictedUrls.add("/keyman/x509/OpenKeyStore.xhtml");
		restrictedUrls.add("/keyman/x509/Preferences.xhtml");
		restrictedUrls.add("/keyman/x509/ViewCertificate.xhtml");
		
		// SSH
		restrictedUrls.add("/keyman/ssh/ManageKeys.xhtml");
		restrictedUrls.add("/keyman/ssh/CreateKey.xhtml");
		restrictedUrls.add("/keyman/ssh/OpenPrivateKey.xhtml");
		restrictedUrls.add("/keyman/ssh/OpenPublicKey.xhtml");
		restrictedUrls.add("/keyman/ssh/ViewPrivateKey.xhtml");
		restrictedUrls.add("/keyman/ssh/ViewPublicKey.xhtml");
		
		//PGP
		restrictedUrls.add("/keyman/pgp/ManageKeyRing.xhtml");
		restrictedUrls.add("/keyman/pgp/ChangePassphrase.xhtml");
		restrictedUrls.add("/keyman/pgp/CreateKey.xhtml");
		restrictedUrls.add("/keyman/pgp/CreateKeyRing.xhtml");
		restrictedUrls.add("/keyman/pgp/ImportKeys.xhtml");
		restrictedUrls.add("/keyman/pgp/OpenKeyRing.xhtml");
		restrictedUrls.add("/keyman/pgp/Preferences.xhtml");
		restrictedUrls.add("/keyman/pgp/ViewKey.xhtml");
		
	}
	
	public static synchronized RestrictedMode getInstance(){
		return RestrictedModeHolder.INSTANCE;
	}
	
	/**
	 * Linear scan using String.equals; null or any path not listed verbatim, such as
	 * "/admin/ViewGateway.xhtml?x=1", gives false.
	 */
	public boolean isUrlRestricted(String url) {
		return restrictedUrls.contains(url);
	}

	
	/**
	 * Initialized only when INSTANCE is first read, which defers building the list until the first
	 * getInstance call.
	 */
	private static class RestrictedModeHolder {
		public static final RestrictedMode INSTANCE = new RestrictedMode();
	}
}
