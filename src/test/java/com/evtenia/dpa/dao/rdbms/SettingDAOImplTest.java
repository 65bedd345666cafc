package com.evtenia.dpa.dao.rdbms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.tools.ToolsWorker;

/**
 * Settings are kept as name/value rows of dpa_setting: what is saved is read back, an empty value
 * included, and saving a name again replaces its value. Runs on the embedded database of the test
 * home, created the way the server creates it on its first start.
 */
class SettingDAOImplTest
{
	@BeforeAll
	static void database() throws Exception
	{
		ToolsWorker.createEmbeddedDatabase();
	}

	@Test
	void savedSettingsAreReadBack() throws Exception
	{
		SettingDAOImpl dao = (SettingDAOImpl) SettingDAOImpl.getInstance();

		// The settingdaotest. prefix keeps these rows apart from other settings in the shared test
		// database. The empty value must be stored and read back as an empty string, not dropped.
		dao.update(Arrays.asList(new SettingVO("settingdaotest.scheduler.enabled", "false"), new SettingVO("settingdaotest.smtp.host", "mail.example.com"),
			new SettingVO("settingdaotest.empty", "")));
		// In the LIKE pattern "settingdaotest.%" the dot is literal, so this name must not match
		// it.
		dao.update(new SettingVO("settingdaotestother.value", "x"));

		List<SettingVO> read = dao.getSettings("settingdaotest.%");
		// Three rows, not four: the setting saved with the other prefix is left out.
		assertEquals(3, read.size());
		Map<String, String> map = dao.getSettingsAsMap("settingdaotest.%");
		assertEquals("false", map.get("settingdaotest.scheduler.enabled"));
		assertEquals("mail.example.com", map.get("settingdaotest.smtp.host"));
		assertEquals("", map.get("settingdaotest.empty"));
		assertFalse(map.containsKey("settingdaotestother.value"));

		// saving again replaces the value
		dao.update(new SettingVO("settingdaotest.smtp.host", "smtp.example.org"));
		assertEquals("smtp.example.org", dao.getSettingsAsMap().get("settingdaotest.smtp.host"));
		// Without a pattern, the map holds settings of every prefix.
		assertEquals("x", dao.getSettingsAsMap().get("settingdaotestother.value"));
	}
}
