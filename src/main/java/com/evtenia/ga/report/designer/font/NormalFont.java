/*
 * The report's default JasperReports style, Sans_Normal: plain 12-point DejaVu Sans, exported to
 * PDF as non-embedded Helvetica in Cp1252, with the same face, size and encoding as the bold and
 * italic styles.
 */
package com.evtenia.ga.report.designer.font;

import net.sf.jasperreports.engine.design.JRDesignStyle;

public class NormalFont extends JRDesignStyle {
	private static final long serialVersionUID = 5183451183216694875L;

	public NormalFont() {
		this.setName("Sans_Normal");
		this.setDefault(true);
		this.setFontName("DejaVu Sans");
		this.setFontSize(12f);
		this.setBold(false);
		this.setItalic(false);
		this.setPdfFontName("Helvetica");
		this.setPdfEncoding("Cp1252");
		this.setPdfEmbedded(false);
	}

}
