package com.evtenia.ga.ui.admin;

import com.evtenia.ga.ui.Browser;

import org.jsoup.nodes.Element;

/**
 * The rows of the list views in the tests: the row that shows a name, and the id of one of its row
 * actions.
 */
final class TableRows {

	private TableRows() {
	}

	/**
	 * The first table row with a cell that shows exactly the given text.
	 */
	static Element row(Browser.Page page, String text) {
		for (Element row : page.document.select("tr")) {
			for (Element cell : row.children()) {
				if (cell.text().equals(text)) {
					return row;
				}
			}
		}
		throw new AssertionError("no row " + text + " in " + page.text());
	}

	/**
	 * The id of the row action (a command link whose id ends with ":" + action) in the row of the
	 * given text, or null when the row does not offer it.
	 */
	static String action(Browser.Page page, String text, String action) {
		Element link = row(page, text).selectFirst("[id$=:" + action + "]");
		return link == null ? null : link.id();
	}
}
