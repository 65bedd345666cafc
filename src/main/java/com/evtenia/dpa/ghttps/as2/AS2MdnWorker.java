package com.evtenia.dpa.ghttps.as2;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.net.CustomSocketFactory;
import com.evtenia.commons.net.ProxyConfig;
import com.evtenia.commons.net.ProxyType;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ProductInformation;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.email.DefaultMailer;
import com.evtenia.dpa.ghttps.as.ASCreateMDNContextBuilder;
import com.evtenia.dpa.util.AuthSSLProtocolSocketFactory;
import com.evtenia.ga.core.as.ASException;
import com.evtenia.ga.core.as.ASMessageMdn;
import com.evtenia.ga.core.as.DispositionErrorType;
import com.evtenia.ga.core.as.DispositionModifier;
import com.evtenia.ga.core.as.DispositionType;
import com.evtenia.ga.core.as.NoAS2RecipientFoundException;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyAPI;
import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;
import com.evtenia.ga.data.db.as2.AS2RecipientVO;
import com.evtenia.ga.drummond.DrummondEventMonitor;
import com.evtenia.ga.projects.tasks.as.process.ASMdnWorker;
import com.evtenia.ga.projects.tasks.as2.AS2Utilities;
import com.evtenia.projects.context.SSLKeyStoreContext;
import com.evtenia.security.context.SecurityContext;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Proxy;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.UUID;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NoHttpResponseException;
import org.apache.commons.httpclient.RequestLogger;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.protocol.Protocol;

public class AS2MdnWorker {

	private ASMessageMdn mdn = null;
	private HttpClient httpClient = null;
	private PostMethod method = null;
	private InputStreamRequestEntity requestEntity = null;
	private RequestLogger requestLogger = null;

	public AS2MdnWorker() {

	}

	/**
	 * Generates an MDN for the given AS2 message and signs it using the settings of the given web user and the matching AS2 recipient.
	 * 
	 * @param mdn ASMessageMdn to create
	 * @param webUserVO web user whose MDN signature settings are used
	 * @throws Exception
	 */
	public void createMdn(ASMessageMdn mdn, WebUserVO webUserVO) throws Exception {
		// Holds the AS2-From value of the generated MDN, used to look up the recipient whose
		// signature settings apply.
		String fromAS2Header = null;

		AS2MdnWorkerContext workerContext = new AS2MdnWorkerContext();
		workerContext.setUser(webUserVO);

		ASMdnWorker asMdnWorker = new ASMdnWorker();
		// The MDN must be generated before its From id can be read and the recipient resolved.
		asMdnWorker.createMdn(mdn);

		fromAS2Header = mdn.getFromId();
		fromAS2Header = AS2Utilities.deenvelopHeader(fromAS2Header);

		AS2RecipientVO recipient;
		try {
			recipient = GHTTPSSettings.getCurrentSettings().getAs2Recipient(fromAS2Header);
		}
		catch (NoAS2RecipientFoundException e) {
			// The MDN to a message for an unknown recipient is built from default settings.
			recipient = GHTTPSSettings.getCurrentSettings().createDefaultAS2Recipient();
		}
		workerContext.setRecipient(recipient);

		ASCreateMDNContextBuilder builder = new ASCreateMDNContextBuilder(workerContext);
		// A failed context build still produces signed MDN headers, with the exception passed on
		// so the MDN reports the error instead of aborting.
		try {
			builder.build(mdn);
			asMdnWorker.signMDNCreateHeaders(builder.getAsCreateMDNWorkerContext());
		}
		catch (Exception e) {
			asMdnWorker.signMDNCreateHeaders(builder.getAsCreateMDNWorkerContext(), e);
		}

		// Kept only after signing completes, so a later send never sees an unsigned MDN.
		this.mdn = mdn;
	}

	/**
	 * Takes the MDN generated and asynchronously sends it either by mail or over HTTP, depending on the asynchronous MDN URL.
	 * 
	 * @param mdn ASMessageMdn to process
	 * @throws Exception
	 */
	public void processAsyncMdn(ASMessageMdn mdn) throws Exception {
		// Stored first because the HTTP path reads the MDN from this field rather than from the
		// parameter.
		this.mdn = mdn;

		// if mdn is configured to be sent via mail
		if (mdn.getAsyncMdnUrl().startsWith("mailto:")) {
			// Drops the seven characters of "mailto:" to leave the bare address.
			this.sendMdn(mdn, mdn.getAsyncMdnUrl().substring(7));
		}
		else {
			this.sendHttpMdn();
		}
	}

	/**
	 * Sends the current MDN through an HTTP connection.
	 */
	private void sendHttpMdn() throws IOException, MessagingException, ASException, NoSuchAlgorithmException, CertificateException, KeyStoreException, DAOException, CryptoException {
		int resultCode = 0;
		boolean proxyEnabled = false;
		AS2RecipientVO recipient = null;

		// Set up before the client so the logger can be attached to its params; closed in the
		// finally block even on failure.
		setupRequestLogger();
		try {
			// Get the proxy setting from the AS2 recipient connection.
			recipient = GHTTPSSettings.getCurrentSettings().getAs2Recipient(AS2Utilities.deenvelopHeader(mdn.getFromId()));
			// Only the proxy flag is taken from the recipient here; the rest of the connection
			// comes from the async MDN URL.
			proxyEnabled = recipient.isMdnProxyEnabled();
		}
		catch (NoAS2RecipientFoundException e) {
			/*
			 * If there is 1 (and only 1) AS recipient defined, then we can simply use the proxy setting for that set of connection parameters. This is to support the scenario where the AS2-To and AS2-From headers in the MDN do not match what was used for the original message.
			 */
			if (GHTTPSSettings.getCurrentSettings().getAs2Recipients().size() == 1) {
				recipient = GHTTPSSettings.getCurrentSettings().getAs2Recipients().get(0);
				proxyEnabled = recipient.isMdnProxyEnabled();
			}
			else {
				throw new ASException(DispositionType.PROCESSED, DispositionModifier.ERROR, DispositionErrorType.PROCESSING_ERROR, e.getMessage());
			}
		}

		// Order matters: the client creates the POST method that the body and headers are then set
		// on.
		setUpHttpClient(proxyEnabled);
		prepareRequestEntity();
		setRequestBody();
		setRequestHeaders();
		try {
			resultCode = httpClient.executeMethod(method);
			// Handles redirection of the POST request
			if (isRedirect(resultCode)) {
				resultCode = processRedirect();
			}

			// Any status outside 2xx, including a final 3xx after redirects, is reported as a
			// processing error.
			if (resultCode < 200 || resultCode >= 300) {
				String errMsg = MessageFormat.format(getBundleString("error.mdnHttpResponse"), resultCode, method.getStatusText());
				throw new ASException(DispositionType.PROCESSED, DispositionModifier.ERROR, DispositionErrorType.PROCESSING_ERROR, errMsg);
			}
		}
		finally {
			if (requestLogger != null)
				requestLogger.close();
			// The entity wraps the MDN stream, which is closed here because the client does not
			// own it.
			if (requestEntity != null) {
				InputStream inStream = requestEntity.getContent();
				if (inStream != null) {
					try {
						inStream.close();
					}
					catch (IOException e) {
					}
				}
			}
			// Releases whichever method ran last, since a redirect replaces the method field.
			method.releaseConnection();
			try {
				if (httpClient != null) {
					HttpConnectionManager connectionManager = httpClient.getHttpConnectionManager();
					if (connectionManager != null) {
						// The simple manager is shut down outright because each call builds a new
						// client; other managers only drop idle connections.
						if (connectionManager instanceof SimpleHttpConnectionManager)
							((SimpleHttpConnectionManager) connectionManager).shutdown();
						else
							connectionManager.closeIdleConnections(0);
					}
				}
			}
			catch (Throwable t) {
			}
		}
	}

	private void setUpHttpClient(boolean proxyEnabled) throws NoSuchAlgorithmException, CertificateException, KeyStoreException, DAOException, IOException, CryptoException {
		// Parsed separately because PostMethod does not expose the port and protocol needed for
		// the host configuration.
		URL url = new URL(mdn.getAsyncMdnUrl());
		method = new PostMethod(mdn.getAsyncMdnUrl());
		CustomSocketFactory customSocketFactory = null;

		this.httpClient = new HttpClient();

		int portNumber = url.getPort();
		// No explicit port: 80 for http, and 443 for any other scheme, which is treated as HTTPS
		// below.
		if (portNumber == -1) {
			if (url.getProtocol().equalsIgnoreCase("http")) {
				portNumber = 80;
			}
			else {
				portNumber = 443;
			}
		}
		// NOTE: This is for the AS-to-AS MDN return connection.
		if (proxyEnabled) {
			Proxy.Type proxyType = DPASettings.getCurrentSettings().getHttpProxyType();
			// A DIRECT or unset proxy type falls back to connecting without a proxy even when the
			// recipient enables one.
			if (proxyType == null || proxyType == Proxy.Type.DIRECT)
				customSocketFactory = null;
			else {
				ProxyConfig proxyConfig = new ProxyConfig();
				switch (proxyType) {
				case SOCKS:
					proxyConfig.setProxyType(ProxyType.SOCKS);
					break;
				case HTTP:
					proxyConfig.setProxyType(ProxyType.HTTP);
					break;
				default:
					// Only SOCKS and HTTP proxies map onto ProxyConfig types.
					throw new RuntimeException("Unknown/Unimplemented proxy type: " + proxyType);
				}
				proxyConfig.setHost(DPASettings.getCurrentSettings().getHttpProxyHost());
				proxyConfig.setPort(DPASettings.getCurrentSettings().getHttpProxyPort());
				proxyConfig.setUser(DPASettings.getCurrentSettings().getHttpProxyUsername());
				proxyConfig.setPassword(DPASettings.getCurrentSettings().getHttpProxyPassword());
				proxyConfig.setResolveAtProxy(DPASettings.getCurrentSettings().isResolveHostAtProxy());
				customSocketFactory = new CustomSocketFactory(proxyConfig, AS2Constants.CONNECTION_TIMEOUT);
			}
		}
		else
			customSocketFactory = null;

		if (url.getProtocol().equalsIgnoreCase("http")) {
			if (customSocketFactory != null) {
				ProxyProtocolSocketFactory socketFactory = new ProxyProtocolSocketFactory(customSocketFactory);
				Protocol proxyProtocol = new Protocol("sockshttp", socketFactory, portNumber);
				this.httpClient.getHostConfiguration().setHost(url.getHost(), portNumber, proxyProtocol);
			}
			else {
				this.httpClient.getHostConfiguration().setHost(url.getHost(), portNumber, url.getProtocol());
			}
		}
		else {
			// A fresh random provider name per send keeps this trust store and SSL context from
			// being shared with other connections.
			String jsseProvider = UUID.randomUUID().toString();
			KeyStore trustStore = CertificateKeyAPI.getTrustStore(jsseProvider);
			SSLKeyStoreContext sslContext = new SSLKeyStoreContext(trustStore, jsseProvider);
			AuthSSLProtocolSocketFactory socketFactory = new AuthSSLProtocolSocketFactory(null, sslContext, "SSL", SecurityContext.getInstance().isAllowImplicitSSL());
			if (customSocketFactory != null) {
				socketFactory.setCustomSocketFactory(customSocketFactory);
			}
			Protocol authhttps = new Protocol("linomaxhttps", socketFactory, portNumber);
			this.httpClient.getHostConfiguration().setHost(url.getHost(), portNumber, authhttps);
		}
		// disable cookies management
		httpClient.getParams().setCookiePolicy(CookiePolicy.IGNORE_COOKIES);
		httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(AS2Constants.CONNECTION_TIMEOUT);
		httpClient.getHttpConnectionManager().getParams().setSoTimeout(AS2Constants.READ_TIMEOUT);

		// Retries when no response was received or the request was not sent yet
		HttpMethodRetryHandler retryhandler = new HttpMethodRetryHandler() {

			public boolean retryMethod(HttpMethod method, IOException exception, int executionCount) {
				// executionCount counts attempts made, so with 3 retries the fourth failure stops
				// retrying.
				if (executionCount >= AS2Constants.RETRY_ATTEMPTS + 1) {
					return false;
				}
				// Retries are limited to cases where the server surely did not process the POST,
				// so the MDN is not delivered twice.
				if (exception instanceof NoHttpResponseException) {
					sleepInterval(executionCount);
					return true;
				}
				if (!method.isRequestSent()) {
					sleepInterval(executionCount);
					return true;
				}
				return false;
			}

			public void sleepInterval(int executionCount) {
				try {
					// Fixed delay per retry regardless of executionCount: 5 × 1000 = 5000 ms.
					Thread.sleep(1000 * AS2Constants.RETRY_INTERVAL);
				}
				catch (InterruptedException ex) {
					ex.printStackTrace();
				}

			}
		};
		httpClient.getParams().setParameter(HttpClientParams.RETRY_HANDLER, retryhandler);
		if (requestLogger != null)
			httpClient.getParams().setRequestLogger(requestLogger);
	}

	/**
	 * Sets up a request logger if we are in a test case. The test case will want to capture the raw bytes sent across for debugging or validation purposes.
	 * 
	 * @throws IOException
	 */
	private void setupRequestLogger() throws IOException {
		if (DrummondEventMonitor.getInstance().isTestCase()) {
			String filePath = DrummondEventMonitor.getInstance().getSendMDNTransportFilePath();
			File transportFile = new File(filePath);
			// The file is overwritten on each send, so it holds only the latest MDN transport.
			requestLogger = new RequestLogger(new BufferedOutputStream(new FileOutputStream(transportFile)));
		}
	}

	/**
	 * Prepares the Request Entity - An Input Stream Request Entity. The MDN data is set as the buffered input stream
	 * 
	 * @throws IOException
	 * @throws MessagingException
	 */
	private void prepareRequestEntity() throws IOException, MessagingException {
		BufferedInputStream inSteam = new BufferedInputStream(mdn.getData().getInputStream());
		// The stream can be read only once, so a redirected resend reuses an entity that may
		// already be consumed.
		requestEntity = new InputStreamRequestEntity(inSteam);
	}

	/**
	 * Sets the requestEntity instance variable as the request body
	 */
	private void setRequestBody() {
		method.setRequestEntity(requestEntity);
	}

	/**
	 * Sets the headers on the request method to be sent as a part of the AS2 MDN. The Subject header is only set when the MDN has a subject.
	 * 
	 */
	private void setRequestHeaders() throws MessagingException {
		method.setRequestHeader("User-Agent", "GoAnywhere/" + ProductInformation.PRODUCT_VERSION); //$NON-NLS-1$ //$NON-NLS-2$
		// RFC 1123 style date as used in HTTP headers, with a numeric zone offset such as +0000.
		SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z"); //$NON-NLS-1$
		Date date = new Date();
		method.setRequestHeader("Date", sdf.format(date)); //$NON-NLS-1$
		method.setRequestHeader("Message-ID", mdn.getMessageId()); //$NON-NLS-1$
		method.setRequestHeader("Mime-Version", "1.0"); //$NON-NLS-1$ //$NON-NLS-2$

		method.setRequestHeader(AS2Constants.HEADER_AS2_VERSION, AS2Constants.AS2_VERSION);
		method.setRequestHeader("EDIINT-Features", "multiple-attachments"); //$NON-NLS-1$ //$NON-NLS-2$

		method.setRequestHeader(AS2Constants.HEADER_AS2_TO, mdn.getToId()); //$NON-NLS-1$
		method.setRequestHeader(AS2Constants.HEADER_AS2_FROM, mdn.getFromId()); //$NON-NLS-1$
		if (!StringUtilities.isEmpty(mdn.getSubject()))
			method.setRequestHeader("Subject", mdn.getSubject());

		method.setRequestHeader("Content-Type", mdn.getData().getContentType()); //$NON-NLS-1$
		// Asks the server to close the connection so nothing is left pooled after this one-shot
		// client.
		method.addRequestHeader("Connection", "close");

		// Carries the async MDN URL, not any redirect target.
		method.addRequestHeader("Recipient-Address", mdn.getAsyncMdnUrl());
	}

	/**
	 * Sends MDN through smtp server
	 * 
	 * @param mdn
	 * @param emailAddress
	 * @throws MessagingException
	 */
	private void sendMdn(ASMessageMdn mdn, String emailAddress) throws MessagingException {
		DefaultMailer mailer = DefaultMailer.getInstance();

		try {
			// Null session: the mailer is expected to supply transport settings when sending.
			MimeMessage mimeMessage = new MimeMessage((Session) null);
			mimeMessage.setContent(mdn.getData().getContent(), "text/plain");
			mimeMessage.setFrom(new InternetAddress(DPASettings.getCurrentSettings().getSmtpFromEmail(), DPASettings.getCurrentSettings().getSmtpFromName()));
			// An empty personal name, so only the bare address appears.
			mimeMessage.addRecipient(Message.RecipientType.TO, new InternetAddress(emailAddress, ""));
			mimeMessage.setSubject(mdn.getSubject());
			mailer.sendMail(mimeMessage);
		}
		catch (UnsupportedEncodingException e) {
			throw new MessagingException(e.getMessage(), e);
		}
		catch (IOException e) {
			throw new MessagingException(e.getMessage(), e);
		}
	}

	/*
	 * This function takes the HTTP Status Code as an input and returns true if the status code signifies a redirection.
	 */
	private boolean isRedirect(int statusCode) {
		// 301, 302, 303 and 307 are followed; other 3xx codes fall through to the non-2xx error.
		return ((statusCode == HttpStatus.SC_MOVED_TEMPORARILY) || (statusCode == HttpStatus.SC_MOVED_PERMANENTLY) || (statusCode == HttpStatus.SC_TEMPORARY_REDIRECT) || (statusCode == HttpStatus.SC_SEE_OTHER));
	}

	/*
	 * This function processes the redirection response. It gets the redirection location from the header field and reinitiates the POST operation.
	 */
	private int processRedirect() throws MessagingException, ASException, HttpException, IOException {
		int statusCode = 0;
		int maxRedirects = 0;
		do {
			Header locationHeader = method.getResponseHeader("Location");
			if (locationHeader == null) {
				// a redirect without a location header cannot be followed
				throw new ASException(DispositionType.PROCESSED, DispositionModifier.ERROR, DispositionErrorType.PROCESSING_ERROR, getBundleString("error.noRedirectionLocation"));
			}
			// Used as given, so a relative Location is passed straight to PostMethod.
			String redirectLocation = locationHeader.getValue();
			/* release the current connection before re-issuing a new post */
			method.releaseConnection();
			/* re-create the POST method with new redirected URL */
			method = new PostMethod(redirectLocation);
			/* set the HTTP method parameters on the new POST method */
			setRequestBody();
			// Headers are rebuilt on the new method, with a new Date value each time.
			setRequestHeaders();
			/* Send a Post (again) with new URL */
			statusCode = httpClient.executeMethod(method);
			// Counted after the request is sent, so the limit trips only after 101 redirected
			// POSTs.
			maxRedirects++;
			// Impose a max limit on number of redirects
			if (maxRedirects > AS2Constants.MAX_REDIRECTS)
				throw new ASException(DispositionType.PROCESSED, DispositionModifier.ERROR, DispositionErrorType.PROCESSING_ERROR, getBundleString("error.tooManyRedirects"));
		}
		/* if the status code is a redirected one, handle redirection */
		while (isRedirect(statusCode));
		return statusCode;
	}

	/**
	 * Returns a localized resource string for the given key, using the System Log Locale.
	 * 
	 * @param key
	 * @return localized resource string
	 */
	private static String getBundleString(String key) {
		return ResourceBundle.getBundle("com.evtenia.dpa.ghttps.AS2Messages", DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
	}

}
