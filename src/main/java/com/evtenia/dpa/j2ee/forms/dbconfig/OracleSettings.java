package com.evtenia.dpa.j2ee.forms.dbconfig;

import com.evtenia.commons.StringUtilities;

/**
 * Connection settings of an Oracle database (thin driver), by service name
 * (jdbc:oracle:thin:@//host:port/serviceName) or, when no service name is given, by SID
 * (jdbc:oracle:thin:@host:port:sid).
 */
public class OracleSettings implements DatabaseSettings {

	private String host = null;
	private int port = 0;
	private String serviceName = null;
	private String sid = null;

	public OracleSettings() {
		// The default is port 1521, Oracle's usual listener port. There is no default service name
		// or SID.
		port = 1521;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	@Override
	public String getUrl() {
		StringBuilder sb = new StringBuilder(128);
		sb.append("jdbc:oracle:thin:@");
		// A non-empty service name wins, and the SID is used only without one. This gives
		// jdbc:oracle:thin:@//db1:1521/svc or jdbc:oracle:thin:@db1:1521:sid1.
		if (!StringUtilities.isEmpty(serviceName)) {
			sb.append("//").append(host);
			// In both forms, port 0 leaves the port out.
			if (port != 0)
				sb.append(":").append(port);
			sb.append("/").append(serviceName);
		} else {
			sb.append(host);
			if (port != 0)
				sb.append(":").append(port);
			sb.append(":").append(sid);
		}
		return sb.toString();
	}

}
