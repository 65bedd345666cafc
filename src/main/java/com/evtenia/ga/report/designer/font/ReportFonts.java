/*
 * Creates one instance each of the bold, normal and italic styles when the class loads, and
 * exposes them as constants that reports can share.
 */
package com.evtenia.ga.report.designer.font;

import net.sf.jasperreports.engine.design.JRDesignStyle;

public class ReportFonts {
	public static final JRDesignStyle BOLD = new BoldFont();
	public static final JRDesignStyle NORMAL = new NormalFont();
	public static final JRDesignStyle ITALIC = new ItalicFont();
}
