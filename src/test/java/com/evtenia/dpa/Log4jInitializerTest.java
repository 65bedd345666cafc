package com.evtenia.dpa;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.dpa.dao.rdbms.SettingDAOImpl;
import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;
import com.evtenia.dpa.logging.SyslogPreferences;
import com.evtenia.dpa.system.SystemUtilities;
import com.evtenia.tools.ToolsWorker;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

/**
 * The log output set up from the log manager settings of the test home's database: the global log
 * file that the server log page reads, and the syslog server of the syslog preferences.
 */
class Log4jInitializerTest {

	@BeforeAll
	static void database() throws Exception {
		// The logger settings are read from this database, so it must exist before any test
		// reloads the logger.
		ToolsWorker.createEmbeddedDatabase();
	}

	@AfterAll
	static void syslogOff() throws Exception {
		// Turns syslog off again so that later reloads in the same JVM no longer point at the
		// test's socket, which is closed by then.
		SettingDAOImpl.getInstance().update(new SettingVO(SyslogPreferences.SYSLOG_ENABLED, "false"));
		SyslogPreferences.getCurrentPreferences().refresh();
		Log4jInitializer.reloadFileSystemLogger();
	}

	/**
	 * Messages of the code's slf4j loggers land in the global log file, named and placed as the
	 * server log page looks for it.
	 */
	@Test
	void globalLogIsWrittenWhereTheServerLogPageReadsIt() throws Exception {
		// Reloaded first, so the file output follows the current settings whatever order the tests
		// run in.
		Log4jInitializer.reloadFileSystemLogger();
		// nanoTime makes the line unique, so text left in the same file by earlier runs cannot
		// pass the check.
		String text = "global log line " + System.nanoTime();

		LoggerFactory.getLogger(Log4jInitializerTest.class).info(text);

		File log = new File(LogManagerSettings.getInstance().getLogsDirectory(), SystemUtilities.getSystemLogFileName(null));
		assertTrue(Files.readString(log.toPath(), StandardCharsets.UTF_8).contains(text));
	}

	/**
	 * With syslog enabled, application messages from the configured severity up are sent to the
	 * configured syslog server, lower ones are not.
	 */
	@Test
	void syslogGetsApplicationMessagesFromTheConfiguredSeverityUp() throws Exception {
		// Port 0 lets the system pick a free port, bound to loopback only.
		try (DatagramSocket server = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			// Caps each receive at 5 seconds; a timeout ends the wait instead of hanging the test.
			server.setSoTimeout(5000);
			SettingDAOImpl.getInstance().update(Arrays.asList(new SettingVO(SyslogPreferences.SYSLOG_ENABLED, "true"),
					new SettingVO(SyslogPreferences.SYSLOG_HOST, "127.0.0.1"),
					new SettingVO(SyslogPreferences.SYSLOG_PORT, String.valueOf(server.getLocalPort())),
					new SettingVO(SyslogPreferences.SYSLOG_PROTOCOL, "UDP"),
					new SettingVO(SyslogPreferences.SYSLOG_APPLICATION_SEVERITY, "ERROR")));
			// The cached settings are refreshed before the logger is rebuilt, so the reload sees
			// the new syslog values.
			LogManagerSettings.getInstance().refresh();
			Log4jInitializer.reloadFileSystemLogger();

			String info = "below the severity " + System.nanoTime();
			String error = "syslog error " + System.nanoTime();
			// The info line is logged before the error line, so if it were sent it would normally
			// arrive before the loop stops at the error.
			LoggerFactory.getLogger(Log4jInitializerTest.class).info(info);
			LoggerFactory.getLogger(Log4jInitializerTest.class).error(error);

			StringBuilder received = new StringBuilder();
			// A datagram longer than 8192 bytes is cut to the buffer's length.
			byte[] buffer = new byte[8192];
			try {
				// Other loggers may send packets too, so reading goes on until the error text is
				// seen or a receive times out.
				while (received.indexOf(error) < 0) {
					DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
					server.receive(packet);
					received.append(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8)).append('\n');
				}
			} catch (SocketTimeoutException e) {
				// nothing more arrived
			}
			assertTrue(received.indexOf(error) >= 0, received.toString());
			assertFalse(received.indexOf(info) >= 0, received.toString());
		}
	}
}
