package com.evtenia.ga.ui.admin.wcbrand;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.TableRows;
import com.evtenia.ga.ui.admin.AdminSession;

import org.junit.jupiter.api.Test;

/**
 * Web client brands through the admin views: a brand is added (a duplicate name refused) and made
 * the default.
 */
class WebClientBrandsIT {

	private static final String LIST = "/admin/wcbrands/ListWebClientBrands.xhtml";

	private static final String CONFIGURE = "/admin/wcbrands/ConfigureWebClientBrand.xhtml";

	@Test
	void brandIsAddedAndMadeTheDefault() throws Exception {
		String name = "WB-IT " + Long.toString(System.currentTimeMillis(), 36);
		Browser browser = AdminSession.signedIn();
		Browser.Page page = browser.post(browser.get(CONFIGURE), "save", "name", name,
			"form:languages:0:clientTitle", "Partner Portal");
		assertTrue(page.text().contains("Brand " + name + " was added."), page.text());
		page = browser.post(browser.get(CONFIGURE), "save", "name", name, "form:languages:0:clientTitle", "Again");
		assertTrue(page.text().contains("A brand with that name already exists."), page.text());

		Browser.Page list = browser.get(LIST);
		page = browser.post(list, TableRows.action(list, name, "setAsDefault"));
		assertEquals("Yes", TableRows.row(page, name).selectFirst("[id$=:defaultBrand]").text(), page.text());
	}

	@Test
	void viewShowsTheLoginPanelAlignment() throws Exception {
		String name = "WB-AL " + Long.toString(System.currentTimeMillis(), 36);
		Browser browser = AdminSession.signedIn();
		browser.post(browser.get(CONFIGURE), "save", "name", name, "form:languages:0:clientTitle", "Aligned");
		Browser.Page list = browser.get(LIST);
		Browser.Page page = browser.post(list, TableRows.action(list, name, "viewWebClientBrand"));
		// a new brand's panel is aligned right; its background image type is Default
		assertEquals("Right", page.document.getElementById("loginPanelAlignment").text(), page.text());
	}
}
