package com.evtenia.dpa.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.dpa.scheduler.JVMMemoryMonitor;
import com.evtenia.ga.core.license.LicensedServer;
import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.admin.AdminSession;

import java.net.ServerSocket;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.subethamail.wiser.Wiser;
import org.subethamail.wiser.WiserMessage;

/**
 * System alerts mailed through the program's mail server settings and the email templates of
 * its home folder, to an SMTP server of the test on this machine.
 */
class MailAlertsIT {

	private static Wiser smtp;

	@BeforeAll
	static void start() throws Exception {
		LicensedServer.start();
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		smtp = new Wiser(port);
		smtp.setHostname("localhost");
		smtp.start();
		LicensedServer.mailServer(port, "mft@localhost");
	}

	@AfterAll
	static void stop() {
		smtp.stop();
	}

	private static WiserMessage mailTo(String address) throws Exception {
		for (int i = 0; i < 100; i++) {
			List<WiserMessage> messages = smtp.getMessages();
			for (WiserMessage message : messages) {
				if (message.getEnvelopeReceiver().equals(address)) {
					return message;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no mail to " + address + " among " + smtp.getMessages().size());
	}

	@Test
	void startAndMemoryAlertsAreMailed() throws Exception {
		Browser admin = AdminSession.signedIn();
		Browser.Page alerts = admin.post(admin.get("/admin/SystemAlerts.xhtml"), "save", "systemAlertsEnabled", "on",
			"addEmailOptGoAnywhereStarted", "on", "addEmailsGoAnywhereStarted", "started@localhost",
			"addEmailOptJVMMemory", "on", "addEmailsJVMMemory", "memory@localhost", "JVMMemoryThreshold", "99999");
		assertEquals(200, alerts.status, alerts.text());

		SystemAlertWorker.getInstance().alertGoAnywhereStarted();
		WiserMessage started = mailTo("started@localhost");
		assertEquals("mft@localhost", started.getEnvelopeSender());
		assertTrue(started.getMimeMessage().getSubject().length() > 0);

		// the memory monitor's scheduled check: less memory available than the threshold
		JVMMemoryMonitor.getInstance().run();
		String body = new String(mailTo("memory@localhost").getData(), "UTF-8");
		assertTrue(body.contains(String.valueOf(Runtime.getRuntime().maxMemory() / (1024 * 1024))), body);
	}
}
