package com.evtenia.startup;

import com.evtenia.commons.XMLUtilities;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.Log4jInitializer;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.core.security.GoAnywhereSecurityContextConfig;
import com.evtenia.ga.core.services.admin.AdminListenerInfo;
import com.evtenia.ga.core.services.admin.AdminListenerInfoCache;
import com.evtenia.ga.core.system.SystemAPI;
import com.evtenia.ga.projects.impl.GoAnywhereProjectContextConfig;
import com.evtenia.ga.ui.admin.common.AdminPageForm;
import com.evtenia.ga.ui.admin.pgp.PGPPreferences;
import com.evtenia.projects.context.ProjectContext;
import com.evtenia.security.context.SecurityContext;
import com.evtenia.tools.ToolsWorker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.instrument.Instrumentation;
import java.net.URI;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarFile;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.bytebuddy.agent.ByteBuddyAgent;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.IntrospectionUtils;
import org.apache.tomcat.util.scan.StandardJarScanner;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Starts the server: embedded Tomcat with the admin web application. The home folder comes from
 * the system property that {@link SystemInfo} reads (the folder "home" under the working
 * directory when it is not set); the admin listeners and the shutdown port come from
 * tomcat/conf/server.xml in the configuration folder, the file the admin server screens edit.
 * Missing files of the home folder are written from the defaults the program ships (server.xml,
 * settings, email templates), and on the first start the embedded database and its
 * config/database.xml are created. The web
 * applications the program ships (adminroot, and ghttpsroot, as2root and as4root that the HTTPS
 * service deploys itself) are written into the home folder at each start.
 */
public final class Startup {

	private static final Logger LOGGER = LoggerFactory.getLogger(Startup.class);

	private static final String SERVER_XML = "tomcat" + File.separator + "conf" + File.separator + "server.xml";

	private static final String DATABASE_XML = "config" + File.separator + "database.xml";

	private static final String LOGS = "userdata" + File.separator + "logs";

	/**
	 * The library folder that the install custom task screen names for the jars of custom tasks.
	 */
	private static final String LIB = "userdata" + File.separator + "lib";

	/**
	 * The engine's name is the JMX domain under which ServerFactory finds the server.
	 */
	private static final String ENGINE_NAME = "admin";

	private static final String[] WEB_APPS = { "adminroot", "ghttpsroot", "as2root", "as4root" };

	private static Tomcat tomcat = null;

	private Startup() {
	}

	public static void main(String[] args) throws Exception {
		Tomcat server = start();
		// A stop from the terminal (Ctrl-C, kill) ends the program through its own stop, as
		// Tomcat's launcher does with its shutdown hook.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				stop();
			} catch (LifecycleException e) {
				LOGGER.error(e.getMessage(), e);
			}
		}, "shutdown"));
		server.getServer().await();
		stop();
	}

	/**
	 * Starts Tomcat with the admin web application and returns it once it is up.
	 */
	public static synchronized Tomcat start() throws Exception {
		if (System.getProperty(SystemInfo.HOME_PROPERTY) == null) {
			System.setProperty(SystemInfo.HOME_PROPERTY, new File("home").getAbsolutePath());
		}
		File home = new File(System.getProperty(SystemInfo.HOME_PROPERTY));
		for (String webApp : WEB_APPS) {
			copy("/webapps/" + webApp, GAFileUtilities.resolveFile(webApp), true);
		}
		copy("/com/evtenia/startup/home", home, false);
		addLibraries(GAFileUtilities.resolveFile(LIB));
		File serverXml = GAFileUtilities.resolveConfigFile(SERVER_XML);

		SecurityProviders.register();
		GoAnywhereSecurityContextConfig securityConfig = new GoAnywhereSecurityContextConfig();
		SecurityContext.getInstance().setConfiguration(securityConfig);
		ProjectContext.getInstance().setConfiguration(new GoAnywhereProjectContextConfig());
		ToolsWorker.createEmbeddedDatabase();
		File databaseXml = GAFileUtilities.resolveConfigFile(DATABASE_XML);
		if (!databaseXml.exists()) {
			try (OutputStream out = new FileOutputStream(databaseXml)) {
				RDBMSDataSource.getDbConfig().getProperties().storeToXML(out, null);
			}
		}
		GAFileUtilities.resolveFile(LOGS).mkdirs();
		DPASettings.getCurrentSettings().getMonitorsDirectory().mkdirs();
		// the secure mail packages, with the ignored attachments folder that Secure Mail Settings makes in it
		DPASettings.getCurrentSettings().getPackagesDirectory().mkdirs();
		// the folder of the PGP preferences' key rings, which Create Key Ring does not make
		GAFileUtilities.resolveFile(PGPPreferences.getCurrentPreferences().getPubring()).getParentFile().mkdirs();
		Log4jInitializer.reloadFileSystemLogger();
		securityConfig.setDBInitialized(true);
		SecurityContext.getInstance().refresh();
		JVMTrustStore.getInstance().refresh();
		SystemAPI.initEventId();
		ClusterManager.getInstance().start();

		Tomcat server = new Tomcat();
		server.setBaseDir(new File(home, "tomcat").getAbsolutePath());
		server.getService().setName(ENGINE_NAME);
		server.getEngine().setName(ENGINE_NAME);
		Document document = XMLUtilities.parse(serverXml);
		Element serverElement = document.getDocumentElement();
		server.getServer().setPort(Integer.parseInt(serverElement.getAttribute("port")));
		NodeList connectors = serverElement.getElementsByTagName("Connector");
		for (int i = 0; i < connectors.getLength(); i++) {
			server.getService().addConnector(createConnector((Element) connectors.item(i)));
		}
		server.getHost().setAutoDeploy(false);
		Context admin = server.addWebapp(new AdminPageForm().getProductContext(),
			GAFileUtilities.resolveFile("adminroot").getAbsolutePath());
		((StandardJarScanner) admin.getJarScanner()).setScanManifest(false);
		server.start();
		tomcat = server;
		// The sign-in page finds the admin listener of a request (its single sign-on settings) here
		AdminListenerInfoCache listeners = AdminListenerInfoCache.getInstance();
		listeners.startLoading();
		try {
			Connector[] started = server.getService().findConnectors();
			for (int i = 0; i < started.length; i++) {
				Element element = (Element) connectors.item(i);
				AdminListenerInfo listener = new AdminListenerInfo();
				listener.setName(element.getAttribute("name"));
				listener.setAddress(element.hasAttribute("address") ? element.getAttribute("address") : "0.0.0.0");
				listener.setPort(started[i].getLocalPort());
				listeners.addListenerInfo(listener);
				LOGGER.info("Listening on port " + started[i].getLocalPort());
			}
		} finally {
			listeners.finishedLoading();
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
	 * Puts the jars of the library folder on the class path that the program loads classes from
	 * by name (custom tasks), as Tomcat's launcher does for the folders of its class loader.
	 */
	private static void addLibraries(File folder) throws IOException {
		File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));
		if (jars == null || jars.length == 0) {
			return;
		}
		Instrumentation instrumentation = ByteBuddyAgent.install();
		for (File jar : jars) {
			instrumentation.appendToSystemClassLoaderSearch(new JarFile(jar));
			LOGGER.info("Added to the class path: " + jar);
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

	/**
	 * Writes the files of a classpath folder into a folder of the home, each file where it is
	 * missing, or always when replace is set; other files there stay alone.
	 */
	private static void copy(String folder, File target, boolean replace) throws Exception {
		URI uri = Startup.class.getResource(folder).toURI();
		if ("jar".equals(uri.getScheme())) {
			try {
				FileSystems.newFileSystem(uri, Collections.emptyMap());
			} catch (FileSystemAlreadyExistsException e) {
				// already opened by an earlier copy from the same archive
			}
		}
		Path source = Paths.get(uri);
		List<Path> files;
		try (Stream<Path> walk = Files.walk(source)) {
			files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
		}
		for (Path file : files) {
			Path copy = target.toPath().resolve(source.relativize(file).toString());
			if (replace || !Files.exists(copy)) {
				Files.createDirectories(copy.getParent());
				Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
