package com.evtenia.ga.report.designer;

/**
 * CDATA wrapping for the printed report design XML.
 */
final class GRUtilities {

	private GRUtilities() {
	}

	/**
	 * Wraps text in a CDATA section; a "]]>" inside it is split over two sections.
	 */
	static String cdata(String text) {
		// A null text gives an empty section. Splitting "]]>" keeps it from ending the section
		// early.
		return "<![CDATA[" + (text == null ? "" : text.replace("]]>", "]]]]><![CDATA[>")) + "]]>";
	}
}
