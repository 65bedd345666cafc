package com.evtenia.ga.ui.admin.webusers;

import com.evtenia.ga.ui.Browser;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Element;

/**
 * Web users made through the admin app's screens, as an administrator makes them: a web user
 * template first (adding a web user needs one), then the add web user screen from it. Fields are
 * name/value pairs as Browser.post takes them.
 */
public final class WebUserScreens {

	public static final String LIST = "/security/webusers/ListWebUsers.xhtml";

	public static final String TEMPLATES = "/security/webusers/ListWebUserTemplates.xhtml";

	private WebUserScreens() {
	}

	/**
	 * Adds a web user template of the name with the fields given and returns the page the save
	 * led to.
	 */
	public static Browser.Page template(Browser admin, String name, String... fields) throws Exception {
		Browser.Page page = admin.post(admin.get(TEMPLATES), "addWebUserTemplate");
		// The name goes in first, before the caller's fields. A caller's own "name" field
		// therefore replaces it.
		return admin.post(page, "addWebUserTemplate", with(fields, "name", name));
	}

	/**
	 * The add web user screen from the template named (the only one when the list offers no
	 * choice).
	 */
	public static Browser.Page addScreen(Browser admin, String template) throws Exception {
		Browser.Page list = admin.get(LIST);
		// The first option whose text contains the template name is taken.
		Element option = list.document.selectFirst("select[name=form:selectedTemplate] option:contains(" + template + ")");
		// With no template select on the list, the add starts from the single template there.
		return option == null ? admin.post(list, "addWebUser") : admin.post(list, "addWebUser", "selectedTemplate", option.attr("value"));
	}

	/**
	 * Adds a web user of the name and password from the template named, with the fields given, and
	 * returns the page the save led to.
	 */
	public static Browser.Page add(Browser admin, String template, String name, String password, String... fields) throws Exception {
		// "generatePassword" set to "0" makes the typed passwords count. A caller's "password2"
		// replaces the default one, which is how a mismatch is set up.
		return admin.post(addScreen(admin, template), "addWebUser",
			with(fields, "name", name, "generatePassword", "0", "password", password, "password2", password));
	}

	/**
	 * The home folder that the page the add led to says was made.
	 */
	public static File home(Browser.Page added) {
		// The reluctant group stops at the first " of web user ", so the folder path is everything
		// before it.
		Matcher home = Pattern.compile("The home folder (.+?) of web user ").matcher(added.text());
		if (!home.find()) {
			throw new IllegalStateException("no home folder made: " + added.text());
		}
		return new File(home.group(1));
	}

	/**
	 * The fields given after the first ones, which they replace where they name the same field.
	 */
	private static String[] with(String[] fields, String... first) {
		List<String> all = new ArrayList<String>();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < fields.length; i += 2) {
			names.add(fields[i]);
		}
		for (int i = 0; i < first.length; i += 2) {
			if (!names.contains(first[i])) {
				all.add(first[i]);
				all.add(first[i + 1]);
			}
		}
		all.addAll(Arrays.asList(fields));
		return all.toArray(new String[0]);
	}
}
