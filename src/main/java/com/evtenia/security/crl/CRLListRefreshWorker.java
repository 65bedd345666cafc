package com.evtenia.security.crl;

import com.evtenia.security.data.CRLSettingsVO;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.security.auth.x500.X500Principal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fetches the certificate revocation lists from the configured URLs, again every refresh interval
 * (minutes), and answers whether a certificate is revoked by one of them.
 */
public class CRLListRefreshWorker {

	private static final Logger LOGGER = LoggerFactory.getLogger(CRLListRefreshWorker.class);
	private static final int TIMEOUT = 30000;

	private static final CRLListRefreshWorker INSTANCE = new CRLListRefreshWorker();

	private ScheduledExecutorService executor = null;
	private volatile List<X509CRL> crls = Collections.emptyList();

	private CRLListRefreshWorker() {
	}

	public static CRLListRefreshWorker getInstance() {
		return INSTANCE;
	}

	/**
	 * Fetches the lists now and, with a positive refresh interval, again on that interval. A
	 * running refresh is replaced.
	 */
	public synchronized void start(CRLSettingsVO settings) {
		stop();
		final List<String> urls = new ArrayList<String>(settings.getURLs());
		executor = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "CRL refresh");
			t.setDaemon(true);
			return t;
		});
		Runnable refresh = () -> refresh(urls);
		if (settings.getRefreshInterval() > 0) {
			executor.scheduleWithFixedDelay(refresh, 0, settings.getRefreshInterval(), TimeUnit.MINUTES);
		} else {
			executor.execute(refresh);
		}
	}

	public synchronized void stop() {
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
	}

	/**
	 * @return true if a fetched list of the certificate's issuer names the certificate
	 */
	public boolean isRevoked(X509Certificate certificate) {
		for (X509CRL crl : crls) {
			if (crl.getIssuerX500Principal().equals(certificate.getIssuerX500Principal()) && crl.isRevoked(certificate)) {
				return true;
			}
		}
		return false;
	}

	private void refresh(List<String> urls) {
		List<X509CRL> fetched = new ArrayList<X509CRL>();
		Map<String, Exception> failures = fetch(urls, fetched);
		for (Map.Entry<String, Exception> failure : failures.entrySet()) {
			LOGGER.error("Failed to fetch the certificate revocation list " + failure.getKey(), failure.getValue());
		}
		if (!failures.isEmpty()) {
			Set<X500Principal> issuers = new HashSet<X500Principal>();
			for (X509CRL crl : fetched) {
				issuers.add(crl.getIssuerX500Principal());
			}
			for (X509CRL old : crls) {
				if (!issuers.contains(old.getIssuerX500Principal())) {
					fetched.add(old);
				}
			}
		}
		crls = Collections.unmodifiableList(fetched);
	}

	/**
	 * Fetches every URL, adding the lists read to the given list.
	 *
	 * @return the URLs that failed, each with its exception
	 */
	public static Map<String, Exception> fetch(List<String> urls, List<X509CRL> into) {
		Map<String, Exception> failures = new LinkedHashMap<String, Exception>();
		for (String url : urls) {
			try {
				into.addAll(fetch(url));
			} catch (Exception e) {
				failures.put(url, e);
			}
		}
		return failures;
	}

	private static List<X509CRL> fetch(String url) throws IOException, CertificateException, CRLException {
		URLConnection connection = new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		List<X509CRL> list = new ArrayList<X509CRL>();
		try (InputStream in = connection.getInputStream()) {
			for (CRL crl : CertificateFactory.getInstance("X.509").generateCRLs(in)) {
				list.add((X509CRL) crl);
			}
		}
		return list;
	}
}
