package com.evtenia.dpa.j2ee;

import org.apache.catalina.valves.ErrorReportValve;

/**
 * The error report valve of the HTTPS service's host (GHTTPSService): Tomcat's error page without
 * the server's name and version and without the exception report, so that an error answered to a
 * client tells nothing about the server.
 */
public class CustomErrorReportValve extends ErrorReportValve {

	public CustomErrorReportValve() {
		super();
		// These settings change only the content of the error page. The response status is left as
		// it is.
		setShowServerInfo(false);
		setShowReport(false);
	}
}
