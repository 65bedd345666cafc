/*
 * A JasperReports design style named Sans_Bold that is not the report default: 12-point bold
 * DejaVu Sans, exported to PDF as non-embedded Helvetica-Bold with Cp1252 encoding.
 */
package com.evtenia.ga.report.designer.font;

import net.sf.jasperreports.engine.design.JRDesignStyle;

public class BoldFont extends JRDesignStyle {
	private static final long serialVersionUID = 6657606629957734368L;
	
	public BoldFont(){
		this.setName("Sans_Bold");
		this.setDefault(false);
		this.setFontName("DejaVu Sans");
		this.setFontSize(12f);
		this.setBold(true);
		this.setPdfFontName("Helvetica-Bold");
		this.setPdfEncoding("Cp1252");
		this.setPdfEmbedded(false);
	}

}
