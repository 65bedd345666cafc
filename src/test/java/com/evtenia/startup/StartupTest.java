package com.evtenia.startup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.ui.admin.common.AdminPageForm;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleState;
import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.Test;

class StartupTest {

	@Test
	void startsTheAdminApplicationOnTheConfiguredPortAndStops() throws Exception {
		// A home set by TestHome or -D is kept. The fallback is stored as an absolute path.
		File home = new File(System.getProperty(SystemInfo.HOME_PROPERTY, "target/test-home"));
		System.setProperty(SystemInfo.HOME_PROPERTY, home.getAbsolutePath());
		File serverXml = new File(home, "tomcat/conf/server.xml");
		serverXml.getParentFile().mkdirs();
		// In Tomcat, shutdown port -1 turns off the shutdown listener and connector port 0 takes a
		// free port, read back below.
		Files.writeString(serverXml.toPath(), "<Server port=\"-1\"><Service name=\"admin\">"
			+ "<Connector port=\"0\" protocol=\"HTTP/1.1\"/></Service></Server>");

		Tomcat tomcat = Startup.start();
		// The port is read before the try block so that it can still be checked after the stop.
		int port = tomcat.getConnector().getLocalPort();
		try {
			String path = new AdminPageForm().getProductContext();
			Context context = (Context) tomcat.getHost().findChild(path);
			assertEquals(LifecycleState.STARTED, context.getState());
			assertTrue(new File(home, "adminroot/WEB-INF/web.xml").isFile());
			HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + path + "/").openConnection();
			// Any HTTP status passes; the check is only that the application answers.
			assertTrue(connection.getResponseCode() > 0);
			connection.disconnect();
		} finally {
			TomcatStopper.stop();
		}
		// After the stop, connecting to that port must fail.
		assertThrows(IOException.class, () -> new Socket("localhost", port).close());
	}
}
