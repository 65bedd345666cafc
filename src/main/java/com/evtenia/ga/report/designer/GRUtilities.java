package com.evtenia.ga.report.designer;

/**
 * Text escaping for the printed report design XML.
 */
final class GRUtilities {

	private GRUtilities() {
	}

	/**
	 * Wraps text in a CDATA section; a "]]>" inside it is split over two sections.
	 */
	static String cdata(String text) {
		return "<![CDATA[" + (text == null ? "" : text.replace("]]>", "]]]]><![CDATA[>")) + "]]>";
	}

	/**
	 * Escapes text for use inside a double quoted attribute value.
	 */
	static String attribute(String text) {
		StringBuilder buffer = new StringBuilder();
		for (char c : text.toCharArray()) {
			switch (c) {
				case '&': buffer.append("&amp;"); break;
				case '<': buffer.append("&lt;"); break;
				case '>': buffer.append("&gt;"); break;
				case '"': buffer.append("&quot;"); break;
				default: buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
