package com.evtenia.ga.ui;

import com.evtenia.ga.core.license.LicensedServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.subethamail.wiser.Wiser;
import org.subethamail.wiser.WiserMessage;

/**
 * A mail server of a test on this machine (SubEthaSMTP's Wiser) that takes every mail and keeps
 * it; it starts the program, and while it runs, the program's mail server settings name it with
 * the given sender address.
 */
public final class TestMailServer implements AutoCloseable {

	private final Wiser smtp;

	public TestMailServer(String from) throws Exception {
		// The program must be running before its mail server settings can be set.
		LicensedServer.start();
		int port;
		// Port 0 gets a free port from the system. The socket is closed, so Wiser can bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		smtp = new Wiser(port);
		smtp.setHostname("localhost");
		// Wiser listens on loopback only.
		smtp.getServer().setBindAddress(InetAddress.getLoopbackAddress());
		smtp.start();
		LicensedServer.mailServer(port, from);
	}

	/**
	 * The mails to the address once there are count of them (within a minute and a half).
	 */
	public List<WiserMessage> mailsTo(String address, int count) throws Exception {
		List<WiserMessage> found = new ArrayList<WiserMessage>();
		// 900 tries of 100 ms each make 90 s.
		for (int i = 0; i < 900; i++) {
			// The list is built again on each try from the messages kept so far.
			found.clear();
			for (WiserMessage message : smtp.getMessages()) {
				if (message.getEnvelopeReceiver().equals(address)) {
					found.add(message);
				}
			}
			// At least count mails are needed, and more may be returned.
			if (found.size() >= count) {
				return found;
			}
			Thread.sleep(100);
		}
		throw new AssertionError(found.size() + " mails to " + address + " among " + smtp.getMessages().size());
	}

	/**
	 * The text of a mail as it came, headers and all.
	 */
	public static String text(WiserMessage mail) {
		return new String(mail.getData(), StandardCharsets.UTF_8);
	}

	/**
	 * The mails so far, their quoted-printable text decoded as far as links need.
	 */
	public String text() {
		List<String> mails = new ArrayList<String>();
		for (WiserMessage mail : smtp.getMessages()) {
			mails.add(text(mail));
		}
		// Quoted-printable soft line breaks are joined and "=3D" becomes "=". "&amp;" is undone so
		// links read as a browser follows them. No other escapes are decoded.
		return String.join("\n", mails).replaceAll("=\r?\n", "").replace("=3D", "=").replace("&amp;", "&");
	}

	@Override
	public void close() {
		smtp.stop();
	}
}
