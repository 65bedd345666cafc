/*
 * Decides whether a service event should be written to the audit log, first by service bitmask,
 * then by filter type and the event's remote address checked against a list of CIDR ranges. Any
 * rejection, including an address that cannot be resolved, returns false.
 */
package com.evtenia.dpa.services.listeners;

import com.evtenia.commons.Filter;
import com.evtenia.commons.net.CIDR;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.services.events.AfterEvent;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuditLogFilter implements Filter {

	private static final Logger LOGGER = LoggerFactory.getLogger(AuditLogFilter.class);

	private String filterName = null;
	private int serviceCode = 0;
	private AuditLogFilterType filterType;
	private List<CIDR> cidrs = null;

	public AuditLogFilter(String filterName, int serviceCode, AuditLogFilterType filterType, List<CIDR> cidrs) {

		this.filterName = filterName;
		this.serviceCode = serviceCode;
		this.filterType = filterType;
		this.cidrs = cidrs;
	}

	/**
	 * Accepts the incoming event for filter processing and logging.
	 */
	@Override
	public boolean accept(Object object) {

		// Objects other than AfterEvent fail this cast with ClassCastException.
		AfterEvent event = (AfterEvent) object;
		try {
			// check the service code
			if (serviceCode != 0 && (event.getService().getServiceCode() & serviceCode) <= 0) {
				return false;
			}

			if (filterType == AuditLogFilterType.ALL_IP_ADDRESSES) {
				// pass all events
				return true;
			} else if (filterType == AuditLogFilterType.SPECIFY_IP_ADDRESSES && cidrs != null && !cidrs.isEmpty()) {
				InetAddress inetAddr = InetAddress.getByName(event.getRemoteAddress().trim());
				for (CIDR cidr : cidrs) {
					if (cidr.accept(inetAddr)) {
						return true;
					}
				}
			}

		} catch (UnknownHostException e) {
			String s = MessageFormat.format(getBundleString("error.resolvingUnknownHost"), event.getRemoteAddress(), e.getMessage());
			LOGGER.error(s, e);
		}
		return false;
	}

	public String getFilterName() {
		return filterName;
	}

	private static String getBundleString(String key) {
		return ResourceBundle.getBundle("com.evtenia.ga.core.log.AuditLogFilterMessages"
				, DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
	}

}
