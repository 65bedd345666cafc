package com.evtenia.ga.core.license;

import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.SettingDAO;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.dpa.email.DefaultMailer;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.ui.admin.common.AdminPageForm;
import com.evtenia.license.gen2.Feature;
import com.evtenia.license.gen2.FeatureType;
import com.evtenia.license.gen2.License;
import com.evtenia.license.gen2.LicenseOperationMode;
import com.evtenia.license.gen2.LicenseType;
import com.evtenia.license.gen2.ModeType;
import com.evtenia.license.gen2.ProductType;
import com.evtenia.startup.Startup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.tools.ToolProvider;

import org.apache.catalina.startup.Tomcat;

/**
 * The program's start behind the licence check, for the integration tests (*IT, run by failsafe
 * in one JVM): an in-memory licence with every feature goes into the licence state, then the
 * program's own start runs once, on the home folder target/it-home. The services' settings files
 * are written from the shipped ones with a free port for every listener, so that several
 * checkouts can run their tests at once.
 */
public final class LicensedServer {

	private static final String[] CONFIG_FILES = { "config/https.xml", "config/ftp.xml", "config/ftps.xml",
		"config/sftp.xml", "config/agent.xml", "config/pesit.xml", "config/gofast.xml" };

	private static final Pattern PORT = Pattern.compile("((?:p|controlP)ort)=\"(\\d+)\"");

	private static Tomcat tomcat;

	private static final Set<Integer> PORTS = new HashSet<>();

	private LicensedServer() {
	}

	/**
	 * Starts the program once in this JVM, licensed; later calls return at once.
	 */
	public static synchronized void start() throws Exception {
		if (tomcat != null) {
			return;
		}
		File home = new File(System.getProperty(SystemInfo.HOME_PROPERTY));
		File serverXml = new File(home, "tomcat/conf/server.xml");
		serverXml.getParentFile().mkdirs();
		Files.writeString(serverXml.toPath(), "<Server port=\"-1\"><Service name=\"admin\">"
			+ "<Connector port=\"0\" protocol=\"HTTP/1.1\"/></Service></Server>");
		for (String name : CONFIG_FILES) {
			File file = new File(home, name);
			String xml;
			try (InputStream in = Startup.class.getResourceAsStream("home/" + name)) {
				xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			Matcher m = PORT.matcher(xml);
			StringBuilder out = new StringBuilder();
			while (m.find()) {
				m.appendReplacement(out, m.group(1) + "=\"" + freePort() + "\"");
			}
			m.appendTail(out);
			file.getParentFile().mkdirs();
			Files.writeString(file.toPath(), out.toString());
		}
		writeCustomTaskJar(new File(home, "userdata/lib/stamp-task.jar"));
		GoAnywhereLicense.getInstance().setLicense(license(), "test");
		tomcat = Startup.start();
	}

	/**
	 * The admin app's URL of a path under its context, such as "/Dashboard.xhtml".
	 */
	public static String adminUrl(String path) {
		return "http://localhost:" + tomcat.getConnector().getLocalPort() + new AdminPageForm().getProductContext() + path;
	}

	/**
	 * The port of the first listener in a settings file of the home, such as "config/ftp.xml".
	 */
	public static int port(String configFile) throws Exception {
		String xml = Files.readString(new File(System.getProperty(SystemInfo.HOME_PROPERTY), configFile).toPath());
		Matcher m = PORT.matcher(xml);
		m.find();
		return Integer.parseInt(m.group(2));
	}

	/**
	 * Points the program's mail server settings at an SMTP server of a test on this machine, as the
	 * global settings page saves them, and builds the mailer anew, as a restart would: the mailer
	 * reads the settings once, when it is first used.
	 */
	public static void mailServer(int port, String from) throws Exception {
		SettingDAO settings = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSettingDAO();
		settings.update(new SettingVO("smtp.host", "localhost"));
		settings.update(new SettingVO("smtp.port", String.valueOf(port)));
		settings.update(new SettingVO("smtp.fromEmail", from));
		DPASettings.getCurrentSettings().refresh();
		Field instance = DefaultMailer.class.getDeclaredField("instance");
		instance.setAccessible(true);
		synchronized (DefaultMailer.class) {
			instance.set(null, null);
		}
	}

	/**
	 * A custom task in a jar of the library folder, which the start puts on the class path (see
	 * CustomTasksIT): com.example.stamp.StampTask writes "stamped" into the file its attribute
	 * names. It is compiled here, so that no other class path holds it.
	 */
	private static void writeCustomTaskJar(File jar) throws Exception {
		Path sources = Files.createTempDirectory("stamp-task");
		Path source = sources.resolve("StampTask.java");
		Files.writeString(source, "package com.example.stamp;\n"
			+ "public class StampTask extends com.evtenia.ga.projects.CustomTask {\n"
			+ "	private String file;\n"
			+ "	public StampTask(com.evtenia.ga.projects.TaskContainer parent) { super(parent); }\n"
			+ "	public String getTagName() { return \"example:stamp\"; }\n"
			+ "	public String getFriendlyName() { return \"Stamp\"; }\n"
			+ "	public String getVendor() { return \"Example\"; }\n"
			+ "	public void setFileAttribute(String file) { this.file = file; }\n"
			+ "	public String getFileAttribute() { return file; }\n"
			+ "	public void execute() throws com.evtenia.dpa.ExecutionException {\n"
			+ "		try { java.nio.file.Files.writeString(java.nio.file.Path.of(file), \"stamped\"); }\n"
			+ "		catch (java.io.IOException e) { throw new com.evtenia.dpa.ExecutionException(e); }\n"
			+ "	}\n"
			+ "}\n");
		String classes = new File(Startup.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		if (ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", classes, "-d", sources.toString(),
			source.toString()) != 0) {
			throw new IllegalStateException("the custom task does not compile");
		}
		jar.getParentFile().mkdirs();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			out.putNextEntry(new JarEntry("com/example/stamp/StampTask.class"));
			out.write(Files.readAllBytes(sources.resolve("com/example/stamp/StampTask.class")));
		}
	}

	/**
	 * A free port not handed out before: a port just closed can come back at the next call.
	 */
	private static int freePort() throws Exception {
		while (true) {
			try (ServerSocket socket = new ServerSocket(0)) {
				if (PORTS.add(socket.getLocalPort())) {
					return socket.getLocalPort();
				}
			}
		}
	}

	private static License license() throws Exception {
		Constructor<License> c = License.class.getDeclaredConstructor();
		c.setAccessible(true);
		License license = c.newInstance();
		set(license, "id", "test");
		set(license, "organization", "Test Org");
		set(license, "accountId", "test");
		set(license, "creationDate", new java.util.Date());
		set(license, "licenseType", LicenseType.PERM);
		set(license, "licenseMode", ModeType.values()[0]);
		set(license, "productType", ProductType.GOANYWHEREMFT);
		Constructor<Feature> fc = Feature.class.getDeclaredConstructor(FeatureType.class, Integer.class, java.util.Date.class);
		fc.setAccessible(true);
		List<Feature> features = new ArrayList<Feature>();
		for (FeatureType t : FeatureType.values()) {
			// Without limited disaster recovery: the licence page's validation (this licence was
			// activated for no server) would put the program in limited mode for the later tests.
			if (t != FeatureType.LIMITED_DR) {
				features.add(fc.newInstance(t, Integer.valueOf(-1), null));
			}
		}
		set(license, "features", features);
		license.setOperationMode(LicenseOperationMode.FULL);
		return license;
	}

	private static void set(Object o, String name, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}
}
