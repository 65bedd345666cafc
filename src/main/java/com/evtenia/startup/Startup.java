package com.evtenia.startup;

import com.evtenia.commons.XMLUtilities;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.ui.admin.common.AdminPageForm;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.apache.catalina.LifecycleException;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.IntrospectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Starts the server: embedded Tomcat with the admin web application and the web client. The home
 * folder comes from the system property that {@link SystemInfo} reads (the folder "home" under
 * the working directory when it is not set); the listeners and the shutdown port come from
 * tomcat/conf/server.xml in the configuration folder, the file the admin server screens edit. On
 * the first start a default server.xml is written there.
 */
public final class Startup {

	private static final Logger LOGGER = LoggerFactory.getLogger(Startup.class);

	private static final String SERVER_XML = "tomcat" + File.separator + "conf" + File.separator + "server.xml";

	private static final String WEB_CLIENT_CONTEXT = "/webclient";

	private static Tomcat tomcat = null;

	private Startup() {
	}

	public static void main(String[] args) throws Exception {
		Tomcat server = start();
		server.getServer().await();
		stop();
	}

	/**
	 * Starts Tomcat with both web applications and returns it once they are up.
	 */
	public static synchronized Tomcat start() throws Exception {
		if (System.getProperty(SystemInfo.HOME_PROPERTY) == null) {
			System.setProperty(SystemInfo.HOME_PROPERTY, new File("home").getAbsolutePath());
		}
		File home = new File(System.getProperty(SystemInfo.HOME_PROPERTY));
		File serverXml = GAFileUtilities.resolveConfigFile(SERVER_XML);
		if (!serverXml.exists()) {
			serverXml.getParentFile().mkdirs();
			try (InputStream in = Startup.class.getResourceAsStream("server.xml")) {
				Files.copy(in, serverXml.toPath());
			}
		}

		Tomcat server = new Tomcat();
		server.setBaseDir(new File(home, "tomcat").getAbsolutePath());
		Document document = XMLUtilities.parse(serverXml);
		Element serverElement = document.getDocumentElement();
		server.getServer().setPort(Integer.parseInt(serverElement.getAttribute("port")));
		NodeList connectors = serverElement.getElementsByTagName("Connector");
		for (int i = 0; i < connectors.getLength(); i++) {
			server.getService().addConnector(createConnector((Element) connectors.item(i)));
		}
		server.getHost().setAutoDeploy(false);
		server.addWebapp(new AdminPageForm().getProductContext(), webAppFolder("admin"));
		server.addWebapp(WEB_CLIENT_CONTEXT, webAppFolder("webclient"));
		server.start();
		tomcat = server;
		for (Connector connector : server.getService().findConnectors()) {
			LOGGER.info("Listening on port " + connector.getLocalPort());
		}
		return server;
	}

	/**
	 * Stops and destroys the server that {@link #start()} started, if it runs.
	 */
	static synchronized void stop() throws LifecycleException {
		if (tomcat != null) {
			Tomcat server = tomcat;
			tomcat = null;
			server.stop();
			server.destroy();
		}
	}

	/**
	 * A connector with every attribute of the element set on it, as Tomcat does for server.xml.
	 */
	private static Connector createConnector(Element element) {
		String protocol = element.getAttribute("protocol");
		Connector connector = new Connector(protocol.isEmpty() ? "HTTP/1.1" : protocol);
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			String name = attributes.item(i).getNodeName();
			if (!"protocol".equals(name)) {
				IntrospectionUtils.setProperty(connector, name, attributes.item(i).getNodeValue());
			}
		}
		return connector;
	}

	private static String webAppFolder(String name) throws Exception {
		URL url = Startup.class.getResource("/webapps/" + name);
		return new File(url.toURI()).getAbsolutePath();
	}
}
