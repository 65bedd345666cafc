package com.evtenia.ga.ui;

import org.jsoup.nodes.Element;

/**
 * The rows of the list views in the tests: the row that shows a name, and the id of one of its row
 * actions.
 */
public final class TableRows {

	private TableRows() {
	}

	/**
	 * The first table row with a cell that shows exactly the given text.
	 */
	public static Element row(Browser.Page page, String text) {
		for (Element row : page.document.select("tr")) {
			// Only the row's own cells are checked, and the whole text must match.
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
	public static String action(Browser.Page page, String text, String action) {
		// The match is on the id's end, and the first such link in the row is taken.
		Element link = row(page, text).selectFirst("[id$=:" + action + "]");
		return link == null ? null : link.id();
	}

	/**
	 * Whether a table cell of the page shows exactly the given text.
	 */
	public static boolean has(Browser.Page page, String text) {
		for (Element row : page.document.select("tr")) {
			for (Element cell : row.children()) {
				if (cell.text().equals(text)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The id of the row action in the first row whose text contains the given text and that offers
	 * the action; a row that holds a table of its own is passed over for the rows inside it.
	 */
	public static String containing(Browser.Page page, String text, String action) {
		for (Element row : page.document.select("tr")) {
			Element link = row.selectFirst("[id$=:" + action + "]");
			// select includes the row itself, so a size of 1 means no rows are nested inside it.
			if (link != null && row.select("tr").size() == 1 && row.text().contains(text)) {
				return link.id();
			}
		}
		throw new AssertionError("no " + action + " for " + text + " in " + page.text());
	}
}
