package com.evtenia.dpa.email;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.DPASettings;

import javax.mail.Transport;

import org.apache.commons.pool.impl.GenericObjectPool;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is a subclass of Apache GenericObjectPool class, and is used for
 * creating a pooled-up SMTP Transport objects. 
 *
 */
public class TransportPool extends GenericObjectPool {

	private static final Logger LOGGER = LoggerFactory.getLogger(TransportPool.class);

	/**
	 * Default constructor. Create SMTP Transport objects for processing mail.
	 * The transport objects are pooled up based on the SMTP maximum connections
	 * setting of the DPA settings.
	 */
	public TransportPool() {
		super(new TransportFactory());
		// Each borrowed transport is checked for a live connection before use.
		setTestOnBorrow(true);
		int numSmtpConns = DPASettings.getCurrentSettings().getSmtpMaxConnections();
		setMaxActive(numSmtpConns);
		setMaxIdle(numSmtpConns);
		// Max active, max idle and min idle are all the configured connection count, so the pool
		// aims to keep that many connections open.
		setMinIdle(numSmtpConns);
		// FIFO reuse spreads use over all idle connections.
		setLifo(false);
		// With a max wait of 0, borrowing blocks with no time limit while every connection is in
		// use.
		setMaxWait(0); // Block when no resources are ready
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("SMTP Transport pool initialized with a max size of {}", numSmtpConns);
		}
	}

	/**
	 * @see org.apache.commons.pool.impl.GenericObjectPool#borrowObject()
	 */
	@Override
	public Transport borrowObject() throws Exception {
		Transport transport = (Transport) super.borrowObject();
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("SMTP Transport object borrowed. Pool now has {} idle objects, {} active objects", this.getNumIdle(), this.getNumActive());
		}
		return transport;
	}

	/**
	 * @see org.apache.commons.pool.impl.GenericObjectPool#returnObject(java.lang.Object)
	 */
	@Override
	public void returnObject(Object obj) throws Exception {
		String reuse = System.getProperty("com.evtenia.mail.reuseConnection");
		final boolean isDebugEnabled = LOGGER.isDebugEnabled();
		// Connections are reused unless the system property is set to something that parses as
		// false; then each one is destroyed after a single send.
		if (StringUtilities.isEmpty(reuse) || StringUtilities.parseBoolean(reuse.trim())) {
			super.returnObject(obj);
			if (isDebugEnabled) {
				LOGGER.debug("SMTP Transport object returned to the pool. Pool now has {} idle objects, {} active objects", this.getNumIdle(), this.getNumActive());
			}
		} else {
			this.invalidateObject(obj);
			if (isDebugEnabled) {
				LOGGER.debug("SMTP Transport object has been destroyed. Pool now has {} idle objects, {} active objects", this.getNumIdle(), this.getNumActive());
			}
		}
	}

	/**
	 * @see org.apache.commons.pool.impl.GenericObjectPool#close()
	 */
	@Override
	public void close() throws Exception {
		final boolean isDebugEnabled = LOGGER.isDebugEnabled();
		if (isDebugEnabled) {
			LOGGER.debug("Closing SMTP Transport pool");
		}
		super.close();
		if (isDebugEnabled) {
			LOGGER.debug("Closed SMTP Transport pool");
		}

	}
}
