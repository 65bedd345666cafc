/*
 * A JasperReports design style named Sans_Italic that is not the report default: 12-point italic,
 * non-bold DejaVu Sans, exported to PDF as non-embedded Helvetica-Oblique in Cp1252.
 */
package com.evtenia.ga.report.designer.font;

import net.sf.jasperreports.engine.design.JRDesignStyle;

public class ItalicFont extends JRDesignStyle {
	private static final long serialVersionUID = -3239440565472248903L;

	public ItalicFont(){
		this.setName("Sans_Italic");
		this.setDefault(false);
		this.setFontName("DejaVu Sans");
		this.setFontSize(12f);
		this.setBold(false);
		this.setItalic(true);
		this.setPdfFontName("Helvetica-Oblique");
		this.setPdfEncoding("Cp1252");
		this.setPdfEmbedded(false);
	}
}
