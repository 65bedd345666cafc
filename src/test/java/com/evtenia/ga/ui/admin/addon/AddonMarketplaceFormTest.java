package com.evtenia.ga.ui.admin.addon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.ga.core.addon.response.Addon;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The bulk install's progress as the page's poll reads it.
 */
class AddonMarketplaceFormTest {

	@Test
	void lastAddonCountedBeforeTheResponseIsStoredKeepsTheInstallRunning() throws Exception {
		AddonMarketplaceForm form = new AddonMarketplaceForm();
		Map<String, Addon> selection = new HashMap<>();
		selection.put("one", new Addon());
		set(form, "addonInstallMap", selection);
		set(form, "running", true);
		form.setProgress(1);
		assertEquals(100, form.getProgress());
		// the worker thread has not stored its response yet, so a poll must not report the end
		assertTrue(form.isRunning());
	}

	private static void set(Object target, String name, Object value) throws Exception {
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}
}
