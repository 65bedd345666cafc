package com.evtenia.ga.report.designer;

import com.evtenia.ga.report.ReportMessages;
import com.evtenia.ga.report.definition.ReportColumnFieldDefinition;
import com.evtenia.ga.report.definition.ReportColumnHeaderDefinition;
import com.evtenia.ga.report.definition.ReportDefinition;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperReport;

/**
 * Utility methods for generating reports.
 */
public class ReportGeneratorUtilities {

	/**
	 * Builds the layout for the report.
	 * 
	 * @param reportDefinition the report definition instance
	 * @return the jasper report
	 * @throws JRException if an error occurs in building the report
	 */
	public static JasperReport buildReport(ReportDefinition reportDefinition) throws JRException {
		//calculate the column widths
		calculateColumnWidths(reportDefinition);
		
		//generate design
		GRDesign gReport = new GRDesign(reportDefinition);
		// Widths must already be calculated, because the design printed here reads the pixel
		// widths.
		String xml = gReport.print();
		InputStream inputStream = null;
		try {
			// The bytes are encoded as UTF-8, matching the encoding the XML compiler reads by
			// default.
			inputStream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
		}
		catch (UnsupportedEncodingException e) {
			// Fallback to the platform encoding. Every Java platform supports UTF-8, so this
			// branch should not run.
			inputStream = new ByteArrayInputStream(xml.getBytes());
		}
		JasperReport jasperReport = JasperCompileManager.compileReport(inputStream);
		return jasperReport;
	}
	
	/**
	 * Calculates the column widths for the report fields and headers.
	 * 
	 * @param reportDefinition the report definition instance
	 * @throws JRException if an error occurs in calculating a width
	 */
	private static void calculateColumnWidths(ReportDefinition reportDefinition) throws JRException {
		// calculate output column field widths for the report
		int columnWidthPercentFieldsTotal = 0;
		int columnWidthPixelsFieldsTotal = 0;
		double reportWidth = reportDefinition.getColumnWidth();
		for (ReportColumnFieldDefinition columnField : reportDefinition.getOutputColumnFields()) {
			double columnWidth = columnField.getColumnWidth();
			// Percentages are summed as int, so fractional parts are dropped from the total check.
			columnWidthPercentFieldsTotal += columnWidth;

			// calculate the number of pixels wide the column field should be
			Double value = Double.valueOf(Math.round((columnWidth / 100) * reportWidth));
			columnField.setPixelWidth(value.intValue());
			columnWidthPixelsFieldsTotal += value.intValue();
		}
		// The percentages must total exactly 100, or the report is rejected.
		if (columnWidthPercentFieldsTotal != 100) {
			throw new JRException(ReportMessages.getBundleString("error.fieldWidth", reportDefinition.getLocale()));
		}

		// Any rounding difference is absorbed by the first column so the widths add up exactly.
		// For example, three 33/33/34 columns of 555 pixels give 183 + 183 + 189 = 555 with no
		// adjustment needed.
		if (columnWidthPixelsFieldsTotal < reportWidth) {
			ReportColumnFieldDefinition targetColumn = reportDefinition.getOutputColumnFields().get(0);
			targetColumn.setPixelWidth((int) (targetColumn.getPixelWidth() + (reportWidth - columnWidthPixelsFieldsTotal)));
		}
		else if (columnWidthPixelsFieldsTotal > reportWidth) {
			ReportColumnFieldDefinition targetColumn = reportDefinition.getOutputColumnFields().get(0);
			targetColumn.setPixelWidth((int) (targetColumn.getPixelWidth() - (columnWidthPixelsFieldsTotal - reportWidth)));
		}

		// calculate output column header widths
		int columnWidthPercentHeadersTotal = 0;
		int columnWidthPixelsHeadersTotal = 0;
		for (ReportColumnHeaderDefinition columnHeader : reportDefinition.getOutputColumnHeaders()) {
			double headerWidth = columnHeader.getColumnWidth();
			columnWidthPercentHeadersTotal += headerWidth;

			// calculate the number of pixels wide the column header should be
			Double value = Double.valueOf(Math.round((headerWidth / 100) * reportWidth));
			columnHeader.setPixelWidth(value.intValue());
			columnWidthPixelsHeadersTotal += value.intValue();
		}
		// The headers follow the same rule: the percentages must total exactly 100, and the first
		// header absorbs the rounding.
		if (columnWidthPercentHeadersTotal != 100) {
			throw new JRException(ReportMessages.getBundleString("error.headerWidth", reportDefinition.getLocale()));
		}

		if (columnWidthPixelsHeadersTotal < reportWidth) {
			ReportColumnHeaderDefinition targetHeader = reportDefinition.getOutputColumnHeaders().get(0);
			targetHeader.setPixelWidth((int) (targetHeader.getPixelWidth() + (reportWidth - columnWidthPixelsHeadersTotal)));
		}
		else if (columnWidthPixelsHeadersTotal > reportWidth) {
			ReportColumnHeaderDefinition targetHeader = reportDefinition.getOutputColumnHeaders().get(0);
			targetHeader.setPixelWidth((int) (targetHeader.getPixelWidth() - (columnWidthPixelsHeadersTotal - reportWidth)));
		}
	}
}
