package com.evtenia.ga.report.designer;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.report.definition.ReportColumnFieldDefinition;
import com.evtenia.ga.report.definition.ReportColumnHeaderDefinition;
import com.evtenia.ga.report.definition.ReportColumnType;
import com.evtenia.ga.report.definition.ReportDefinition;
import com.evtenia.ga.report.definition.ReportFieldDefinition;

import java.util.HashSet;
import java.util.Set;

/**
 * The whole design of a report, printed as the report design XML that the report engine
 * compiles: page, parameters, fields, variables, the title (with any chart), a header and a
 * detail row for the output columns, and a footer with the footer text and page numbers. The
 * column pixel widths must be calculated before it is printed.
 */
public class GRDesign implements GRElement {

	//height of the column header row in pixels
	private static final int HEADER_HEIGHT = 20;

	//height of a detail row in pixels
	private static final int DETAIL_HEIGHT = 15;

	//height of the page footer in pixels
	private static final int FOOTER_HEIGHT = 20;

	//width of the page number fields in pixels
	private static final int PAGE_NUMBER_WIDTH = 50;

	//the report definition
	private ReportDefinition reportDefinition = null;

	/**
	 * Constructs an instance of this class.
	 * 
	 * @param reportDefinition the report definition
	 */
	public GRDesign(ReportDefinition reportDefinition) {
		this.reportDefinition = reportDefinition;
	}

	@Override
	public String print() {
		GRPageOrientation orientation = this.reportDefinition.getOrientation();
		ReportDesignerSettings settings = this.reportDefinition.getDesignerSettings();
		// An empty or missing name falls back to "report", so the design always has a name.
		String name = StringUtilities.isEmpty(this.reportDefinition.getName()) ? "report" : this.reportDefinition.getName();
		StringBuffer buffer = new StringBuffer();
		buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		// The page size comes from the orientation; the column width comes from the definition and
		// should fit between the margins. With AllSectionsNoDetail, a report with no rows still
		// prints its title, column header and footer.
		buffer.append("<jasperReport xmlns=\"http://jasperreports.sourceforge.net/jasperreports\"")
		      .append(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"")
		      .append(" xsi:schemaLocation=\"http://jasperreports.sourceforge.net/jasperreports http://jasperreports.sourceforge.net/xsd/jasperreport.xsd\"")
		      .append(" name=\"").append(StringUtilities.escapeXMLEntities(name)).append("\"")
		      .append(" pageWidth=\"").append(orientation.getWidth()).append("\"")
		      .append(" pageHeight=\"").append(orientation.getHeight()).append("\"")
		      .append(" orientation=\"").append(orientation.getValue()).append("\"")
		      .append(" columnWidth=\"").append(this.reportDefinition.getColumnWidth()).append("\"")
		      .append(" leftMargin=\"").append(settings.getLeftMargin()).append("\"")
		      .append(" rightMargin=\"").append(settings.getRightMargin()).append("\"")
		      .append(" topMargin=\"").append(settings.getTopMargin()).append("\"")
		      .append(" bottomMargin=\"").append(settings.getBottomMargin()).append("\"")
		      .append(" whenNoDataType=\"AllSectionsNoDetail\">");
		// A logical font that every Java runtime has, printed with the PDF standard Helvetica.
		buffer.append("<style name=\"Sans_Normal\" isDefault=\"true\" fontName=\"SansSerif\" fontSize=\"10\"")
		      .append(" pdfFontName=\"Helvetica\" pdfEncoding=\"Cp1252\" isPdfEmbedded=\"false\"/>");
		for (GRParameter parameter : this.reportDefinition.getParameters()) buffer.append(parameter.print());
		// A field that both a column and a field definition name is declared once.
		Set<String> fieldNames = new HashSet<String>();
		for (ReportColumnFieldDefinition field : this.reportDefinition.getOutputColumnFields()) {
			if (fieldNames.add(field.getFieldName())) buffer.append(field.getFieldDefinition());
		}
		for (ReportFieldDefinition field : this.reportDefinition.getFieldDefinitions()) {
			if (fieldNames.add(field.getFieldName())) buffer.append(field.getFieldDefinition());
		}
		for (GRVariable variable : this.reportDefinition.getVariables()) buffer.append(variable.print());
		// The design schema fixes the order of the sections: parameters, fields, variables, title,
		// column header, detail and then page footer.
		buffer.append(new GRTitle(this.reportDefinition).print());
		printColumnHeader(buffer);
		printDetail(buffer);
		printPageFooter(buffer);
		buffer.append("</jasperReport>");
		return buffer.toString();
	}

	/**
	 * One bold header cell per output column, underlined; a dynamic header shows the value of the
	 * parameter its value names.
	 */
	private void printColumnHeader(StringBuffer buffer) {
		// With no headers, the column header band is left out entirely.
		if (this.reportDefinition.getOutputColumnHeaders().isEmpty()) return;
		buffer.append("<columnHeader><band height=\"").append(HEADER_HEIGHT).append("\" splitType=\"Stretch\">");
		// Each cell starts where the previous one ended. For example, widths 100 and 80 put the
		// cells at x 0 and 100. Headers line up with the detail cells only if they come in the
		// same order with the same widths.
		int x = 0;
		for (ReportColumnHeaderDefinition header : this.reportDefinition.getOutputColumnHeaders()) {
			// Each cell gets a new box, so one cell's box settings never leak into another.
			GRBox box = new GRBox();
			box.setLeftPadding(2);
			box.setBottomPen(new GRBottomPen());
			if (header.isDynamic()) {
				// The header value names a parameter, which must be declared among the report's
				// parameters.
				GRTextField text = new GRTextField("$P{" + header.getValue() + "}");
				setCell(text.getReportElement(), x, header.getPixelWidth(), HEADER_HEIGHT);
				text.getFont().setBold(true);
				text.setBox(box);
				text.setHorizontalAlignment(header.getAlignment());
				buffer.append(text.print());
			}
			else {
				GRStaticText text = new GRStaticText(header.getValue());
				setCell(text.getReportElement(), x, header.getPixelWidth(), HEADER_HEIGHT);
				text.getFont().setBold(true);
				text.setBox(box);
				text.setHorizontalAlignment(header.getAlignment());
				buffer.append(text.print());
			}
			x += header.getPixelWidth();
		}
		buffer.append("</band></columnHeader>");
	}

	/**
	 * One row per record: the column's field as text, passed through its format, or as an image.
	 */
	private void printDetail(StringBuffer buffer) {
		// With no output columns, the detail band is left out.
		if (this.reportDefinition.getOutputColumnFields().isEmpty()) return;
		buffer.append("<detail><band height=\"").append(DETAIL_HEIGHT).append("\" splitType=\"Stretch\">");
		int x = 0;
		for (ReportColumnFieldDefinition field : this.reportDefinition.getOutputColumnFields()) {
			String expression = "$F{" + field.getFieldName() + "}";
			// Only IMAGE columns become images. Every other type is text passed through the
			// column's format.
			if (ReportColumnType.IMAGE.equals(field.getType())) {
				GRImage image = new GRImage(expression);
				setCell(image.getReportElement(), x, field.getPixelWidth(), DETAIL_HEIGHT);
				image.setHorizontalAlignment(field.getAlignment());
				buffer.append(image.print());
			}
			else {
				GRTextField text = new GRTextField(expression);
				setCell(text.getReportElement(), x, field.getPixelWidth(), DETAIL_HEIGHT);
				text.setFormat(field.getFormat());
				GRBox box = new GRBox();
				box.setLeftPadding(2);
				text.setBox(box);
				text.setHorizontalAlignment(field.getAlignment());
				buffer.append(text.print());
			}
			x += field.getPixelWidth();
		}
		buffer.append("</band></detail>");
	}

	/**
	 * The footer text on the left and "page / pages" on the right.
	 */
	private void printPageFooter(StringBuffer buffer) {
		// For example, a width of 555 gives the footer text 455 pixels, "page / " starts at x 455
		// and the page count at x 505.
		int width = this.reportDefinition.getColumnWidth();
		buffer.append("<pageFooter><band height=\"").append(FOOTER_HEIGHT).append("\" splitType=\"Stretch\">");
		if (!StringUtilities.isEmpty(this.reportDefinition.getFooterText())) {
			GRStaticText text = new GRStaticText(this.reportDefinition.getFooterText());
			setCell(text.getReportElement(), 0, width - 2 * PAGE_NUMBER_WIDTH, FOOTER_HEIGHT);
			buffer.append(text.print());
		}
		// Shows the current page, as it is evaluated when the footer band is filled.
		GRTextField page = new GRTextField("$V{PAGE_NUMBER} + \" / \"");
		setCell(page.getReportElement(), width - 2 * PAGE_NUMBER_WIDTH, PAGE_NUMBER_WIDTH, FOOTER_HEIGHT);
		page.setHorizontalAlignment(GRHorizontalAlignment.RIGHT);
		buffer.append(page.print());
		// Evaluated once the report is filled, when the page number is the page count.
		GRTextField pages = new GRTextField("$V{PAGE_NUMBER}");
		setCell(pages.getReportElement(), width - PAGE_NUMBER_WIDTH, PAGE_NUMBER_WIDTH, FOOTER_HEIGHT);
		pages.setHorizontalAlignment(GRHorizontalAlignment.LEFT);
		pages.setEvaluationTime(GREvaluationTime.MASTER);
		buffer.append(pages.print());
		buffer.append("</band></pageFooter>");
	}

	/**
	 * Every cell sits at the top of its band and grows with the tallest cell in the row, so
	 * borders stay level when text wraps.
	 */
	private static void setCell(GRReportElement reportElement, int x, int width, int height) {
		reportElement.setX(x);
		reportElement.setY(0);
		reportElement.setWidth(width);
		reportElement.setHeight(height);
		reportElement.setStretchType(GRReportElementStretchType.RELATIVE_TO_TALLEST_OBJECT);
	}
}
