package com.evtenia.ga.ui.wc;

import com.evtenia.ga.core.license.LicensedServer;


import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A mail server of a test on this machine that takes every mail and keeps its envelope and text;
 * while it runs, the program's mail server settings name it.
 */
final class TestMailServer implements AutoCloseable {

	final List<String> mails = Collections.synchronizedList(new ArrayList<String>());

	private final ServerSocket smtp;

	TestMailServer() throws Exception {
		smtp = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread server = new Thread(this::receiveMail);
		server.setDaemon(true);
		server.start();
		WebClientSession.browser();
		LicensedServer.mailServer(smtp.getLocalPort(), "webclient@localhost");
	}

	/**
	 * The mails so far, their quoted-printable text decoded as far as links need.
	 */
	String text() {
		return String.join("\n", mails).replaceAll("=\r?\n", "").replace("=3D", "=").replace("&amp;", "&");
	}

	@Override
	public void close() throws Exception {
		smtp.close();
	}

	private void receiveMail() {
		while (!smtp.isClosed()) {
			try (Socket socket = smtp.accept();
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
				OutputStream out = socket.getOutputStream();
				out.write("220 localhost\r\n".getBytes(StandardCharsets.US_ASCII));
				StringBuilder mail = new StringBuilder();
				boolean data = false;
				String line;
				while ((line = in.readLine()) != null) {
					mail.append(line).append('\n');
					if (data) {
						if (line.equals(".")) {
							data = false;
							mails.add(mail.toString());
							mail.setLength(0);
							out.write("250 OK\r\n".getBytes(StandardCharsets.US_ASCII));
						}
					} else if (line.toUpperCase().startsWith("DATA")) {
						data = true;
						out.write("354 go ahead\r\n".getBytes(StandardCharsets.US_ASCII));
					} else if (line.toUpperCase().startsWith("QUIT")) {
						out.write("221 bye\r\n".getBytes(StandardCharsets.US_ASCII));
						break;
					} else if (line.toUpperCase().startsWith("EHLO")) {
						out.write("250 localhost\r\n".getBytes(StandardCharsets.US_ASCII));
					} else {
						out.write("250 OK\r\n".getBytes(StandardCharsets.US_ASCII));
					}
					out.flush();
				}
			} catch (Exception e) {
				// the test closed the server
			}
		}
	}
}
