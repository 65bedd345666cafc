package com.evtenia.dpa.dao.rdbms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.evtenia.dpa.dao.SettingVO;

/**
 * Settings are kept as name/value rows of dpa_setting: what is saved is read back, an empty value
 * included, and saving a name again replaces its value. Runs on an in-memory embedded Derby
 * database configured the way the server is (config/database.xml under the configuration
 * directory).
 */
class SettingDAOImplTest
{
	@BeforeAll
	static void database() throws Exception
	{
		File dir = Files.createTempDirectory("settings-test").toFile();
		File config = new File(dir, "config");
		config.mkdirs();
		Properties p = new Properties();
		p.setProperty("driver", "org.apache.derby.iapi.jdbc.AutoloadedDriver");
		p.setProperty("url", "jdbc:derby:memory:settingsTest;create=true");
		p.setProperty("initialSize", "1");
		try (OutputStream out = new FileOutputStream(new File(config, "database.xml")))
		{
			p.storeToXML(out, null);
		}
		System.setProperty("com.evtenia.configDirectory", dir.getAbsolutePath());

		// Another test of the same JVM may have opened the pools on its own database first (the
		// configuration is read once); then the settings table is that database's.
		try (Connection c = RDBMSDataSource.getConnection(); Statement s = c.createStatement())
		{
			s.executeUpdate("CREATE TABLE dpa_setting (setting_name VARCHAR(255) NOT NULL, "
				+ "setting_value VARCHAR(32672), PRIMARY KEY (setting_name))");
		}
		catch (SQLException e)
		{
			// the table exists already
		}
	}

	@Test
	void savedSettingsAreReadBack() throws Exception
	{
		SettingDAOImpl dao = (SettingDAOImpl) SettingDAOImpl.getInstance();

		dao.update(Arrays.asList(new SettingVO("test.scheduler.enabled", "false"), new SettingVO("test.smtp.host", "mail.example.com"),
			new SettingVO("test.empty", "")));
		dao.update(new SettingVO("testother.value", "x"));

		List<SettingVO> read = dao.getSettings("test.%");
		assertEquals(3, read.size());
		Map<String, String> map = dao.getSettingsAsMap("test.%");
		assertEquals("false", map.get("test.scheduler.enabled"));
		assertEquals("mail.example.com", map.get("test.smtp.host"));
		assertEquals("", map.get("test.empty"));
		assertFalse(map.containsKey("testother.value"));

		// saving again replaces the value
		dao.update(new SettingVO("test.smtp.host", "smtp.example.org"));
		assertEquals("smtp.example.org", dao.getSettingsAsMap().get("test.smtp.host"));
		assertEquals("x", dao.getSettingsAsMap().get("testother.value"));
	}
}
