/*
 * Stand-in replacing commons-httpclient 3.1's HttpClientParams (the public members called here and
 * by the libraries), with setRequestLogger, which the first commit calls (AS2MdnWorker, in the
 * interoperability test mode that records the raw bytes of a sent MDN) and no served version has.
 * The logger is kept as the parameter REQUEST_LOGGER; the served HttpClient 3.1 connection writes
 * requests to its socket only, so nothing copies them into the logger (that would take a
 * replacement of the library's HttpConnection). Written from the library's public API; it shadows
 * the jar's class.
 */
package org.apache.commons.httpclient.params;

import org.apache.commons.httpclient.RequestLogger;

public class HttpClientParams extends HttpMethodParams {

	public static final String CONNECTION_MANAGER_TIMEOUT = "http.connection-manager.timeout";
	public static final String CONNECTION_MANAGER_CLASS = "http.connection-manager.class";
	public static final String PREEMPTIVE_AUTHENTICATION = "http.authentication.preemptive";
	public static final String REJECT_RELATIVE_REDIRECT = "http.protocol.reject-relative-redirect";
	/** The {@link RequestLogger} of the client's requests. */
	public static final String REQUEST_LOGGER = "http.request-logger";

	public HttpClientParams() {
		super();
	}

	public HttpClientParams(HttpParams defaults) {
		super(defaults);
	}

	/** Milliseconds to wait for a connection from the manager, 0 for no limit. */
	public long getConnectionManagerTimeout() {
		return getLongParameter(CONNECTION_MANAGER_TIMEOUT, 0);
	}

	public void setConnectionManagerTimeout(long timeout) {
		setLongParameter(CONNECTION_MANAGER_TIMEOUT, timeout);
	}

	@SuppressWarnings("rawtypes")
	public Class getConnectionManagerClass() {
		return (Class) getParameter(CONNECTION_MANAGER_CLASS);
	}

	@SuppressWarnings("rawtypes")
	public void setConnectionManagerClass(Class clazz) {
		setParameter(CONNECTION_MANAGER_CLASS, clazz);
	}

	public boolean isAuthenticationPreemptive() {
		return getBooleanParameter(PREEMPTIVE_AUTHENTICATION, false);
	}

	public void setAuthenticationPreemptive(boolean value) {
		setBooleanParameter(PREEMPTIVE_AUTHENTICATION, value);
	}

	public void setRequestLogger(RequestLogger requestLogger) {
		setParameter(REQUEST_LOGGER, requestLogger);
	}

	@Override
	public void makeStrict() {
		super.makeStrict();
		setBooleanParameter(REJECT_RELATIVE_REDIRECT, true);
	}

	@Override
	public void makeLenient() {
		super.makeLenient();
		setBooleanParameter(REJECT_RELATIVE_REDIRECT, false);
	}
}
