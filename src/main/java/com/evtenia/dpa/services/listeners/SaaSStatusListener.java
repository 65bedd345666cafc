/*
 * Serves a minimal HTTP status endpoint on port 8150 of the address localhost resolves to. The
 * constructor binds the socket, and run accepts one connection at a time on the calling thread.
 * Each request is read until a line containing GET / HTTP appears; then a JSON body is built from
 * every system service, the first gateway client and a database probe, and written back. close
 * sets the stop flag and closes the server socket, which ends the loop.
 */
package com.evtenia.dpa.services.listeners;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evtenia.commons.license.ProductFeature;
import com.evtenia.commons.net.NameValuePair;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.ServiceStatus;
import com.evtenia.dpa.system.workers.GetSystemServicesWorker;
import com.evtenia.ga.core.license.ProductLicenseAPI;
import com.evtenia.ga.core.settings.SettingsAPI;
import com.evtenia.ga.ui.admin.services.config.SystemService;
import com.evtenia.ga.ui.admin.services.config.SystemServices;
import com.evtenia.gag.client.ControllerClient;
import com.evtenia.gag.client.ControllerClientManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//Simple HTTP listener that only responds to GET / and returns JSON with service status
public class SaaSStatusListener implements Runnable {

	private Logger LOGGER = LoggerFactory.getLogger(SaaSStatusListener.class);

	private ServerSocket ss = null;
	private boolean stopping = false;

	public SaaSStatusListener() throws IOException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Instantiating {}", getClass().getName());
		}
		// A backlog of 0 lets ServerSocket use its default queue length; binding fails with an
		// IOException if the port is taken, so construction itself can throw.
		ss = new ServerSocket(8150, 0, InetAddress.getByName("localhost"));
	}

	public void close() {
		stopping = true;

		try {
			ss.close();
		} catch (IOException e) {
			LOGGER.error("Error stopping " + SaaSStatusListener.class.getSimpleName() + ": " + e.getMessage(), e);
		}
	}

	@Override
	public void run() {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("SaaS status listener is started on {}", ss.getLocalSocketAddress());
		}
		// Closing the server socket from close makes a blocked accept throw; the exception is
		// printed, and the next pass sees stopping and returns. Without the check the loop would
		// retry accept on a closed socket forever.
		while (true) {
			Socket so = null;
			try {
				if (stopping) {
					return;
				}
				so = ss.accept();
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("SaaS status listener Received a new connection from {}", so.getRemoteSocketAddress());
				}
				handleRequest(so);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The socket is closed after every request, answered or not, so each connection
				// serves exactly one request.
				if (so != null) {
					try {
						so.close();
					} catch (IOException e) {
						LOGGER.error(e.getMessage(), e);
					}
				}
			}
		}
	}

	private void handleRequest(Socket so) throws IOException {
		// skip the request when the client address is the very same object as the local address
		if (so.getLocalAddress() == so.getInetAddress()) {
			return;
		}

		BufferedReader br = new BufferedReader(new InputStreamReader(so.getInputStream()));
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(so.getOutputStream()));
		if (isHTTPGet(br)) {
			writeStatusResponse(bw);
		}
	}

	private boolean isHTTPGet(BufferedReader br) throws IOException {
		String line = "";

		// Stops at the first blank line, which ends the request headers, or at end of stream; a
		// request for any other path, such as GET /status, gets no reply.
		while ((line = br.readLine()) != null) {
			if (line.contains("GET / HTTP")) {
				return true;
			} else if (line.isEmpty()) {
				break;
			}
		}

		return false;
	}

	private void writeStatusResponse(BufferedWriter bw) throws IOException {
		bw.write("HTTP/1.0 200 OK\r\n");
		bw.write("Date: " + getServerTimeHTTP() + "\r\n");

		String statusJSON = produceStatusJson();
		int contentLength = statusJSON.length();

		bw.write("Content-Type: application/json\r\n");
		bw.write("Content-Length: " + contentLength + "\r\n");

		bw.write("\r\n");
		bw.write(statusJSON);
		// Closing the writer flushes the buffered response and closes the socket's output stream.
		bw.close();
	}

	private String getServerTimeHTTP() {
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		return dateFormat.format(calendar.getTime());
	}

	private String produceStatusJson() {

		// Services come first in their listed order, then Gateway and Database, so the JSON array
		// keeps that order.
		List<NameValuePair> list = ((SystemServices) GetSystemServicesWorker.getInstance().execute(null).getValue()).getServices().stream()
				.map(this::getServiceStatus).collect(Collectors.toList());
		list.add(getGatewayStatus());
		list.add(getDatabaseConnStatus());

		return buildResponseJSON(list);
	}

	private NameValuePair getServiceStatus(SystemService service) {
		// Status codes: -1 for an unlicensed feature, 1 for a started service, 0 otherwise.
		int status = 0;
		if (!ProductLicenseAPI.isFeatureLicensed(ProductFeature.parseServiceCode(service.getServiceCode()))) {
			status = -1;
		} else {
			if (service.getStatus() == ServiceStatus.STARTED) {
				status = 1;
			}
		}
		return new NameValuePair(service.getLabel(), String.valueOf(status));
	}

	private NameValuePair getGatewayStatus() {
		Collection<ControllerClient> clients = ControllerClientManager.getInstance().getClients();
		int status = 0;
		// Only the first client the collection yields is checked; no clients means 0.
		if (!clients.isEmpty() && clients.iterator().next().getStatus() == ControllerClient.Status.CONNECTED) {
			status = 1;
		}

		return new NameValuePair("Gateway", String.valueOf(status));
	}

	private NameValuePair getDatabaseConnStatus() {
		int dbStatus = 0;
		try {
			// Any non-empty result for database.version is taken as a live database connection; a
			// DAOException reports 0.
			List<?> setting = SettingsAPI.getSettings("database.version");

			if (setting != null && !setting.isEmpty()) {
				dbStatus = 1;
			}

		} catch (DAOException e) {
			dbStatus = 0;
		}

		return new NameValuePair("Database", String.valueOf(dbStatus));
	}

	/**
	 * For one pair labeled Mail with value 1 the output is
	 * {"data":[{"service":"Mail","status":"1"}]}; status stays a string.
	 */
	private static String buildResponseJSON(List<NameValuePair> pairs) {

		JsonArray jsonArr = new JsonArray();

		pairs.stream().forEach(p -> {
			JsonObject obj = new JsonObject();
			obj.addProperty("service", p.getName());
			obj.addProperty("status", p.getValue());
			jsonArr.add(obj);
		});

		JsonObject obj = new JsonObject();
		obj.add("data", jsonArr);

		return obj.toString();
	}

}
