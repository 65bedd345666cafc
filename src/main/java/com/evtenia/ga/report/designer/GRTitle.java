/*
 * Builds the title band of a generated report layout and renders it as report-design XML. The
 * constructor stacks the band's children from top to bottom: the report title text, a logo in the
 * top right corner, an optional bordered frame holding one label and value row for each title
 * field, and an optional pie or bar chart taken from the report definition. As each piece is
 * placed, the constructor adds its height plus spacing to the height field. print then writes that
 * height as the band height and appends each child's own markup in the order the children were
 * added.
 */
package com.evtenia.ga.report.designer;

import com.evtenia.ga.report.ReportLayoutType;
import com.evtenia.ga.report.definition.ReportColumnType;
import com.evtenia.ga.report.definition.ReportDefinition;
import com.evtenia.ga.report.definition.ReportTitleField;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;

/**
 * Class representing a report title.
 */
public class GRTitle implements GRElement {
	
	//height of the title in pixels
	private int height = 0;
	
	//list of children in the title
	private List<GRElement> children = null;
	
	/**
	 * Constructs an instance of this class.
	 * 
	 * @param reportDefinition the report definition
	 */
	public GRTitle(ReportDefinition reportDefinition) {
		this.children = new ArrayList<GRElement>();
		
		//use static text for the report title
		int yPos = 0;
		int titleHeight = 30;
		GRStaticText title = new GRStaticText(reportDefinition.getTitle());
		title.getFont().setSize(20);
		title.setHorizontalAlignment(GRHorizontalAlignment.LEFT);
		title.getReportElement().setForegroundColor(GRColor.TITLE);
		title.getReportElement().setWidth(reportDefinition.getColumnWidth());
		title.getReportElement().setHeight(titleHeight);
		yPos += titleHeight;
		// The band reserves the 30-pixel title plus a 10-pixel gap, so the height is 40 at this
		// point.
		this.height += (titleHeight + 10);
		
		//indent left 8 pixels
		GRBox titleBox = new GRBox();
		titleBox.setLeftPadding(8);
		title.setBox(titleBox);
		
		this.children.add(title);
		
		//logo image
		GRImage logo = new GRImage("$P{logo}");
		int logoWidth = reportDefinition.getLogoWidth();;
		int logoHeight = reportDefinition.getLogoHeight();
		// Right-aligns the logo 10 pixels inside the column width; for example, a width of 500 and
		// a logo width of 100 put it at x = 390.
		logo.getReportElement().setX(reportDefinition.getColumnWidth() - logoWidth - 10);
		logo.getReportElement().setY(0);
		logo.getReportElement().setHeight(logoHeight);
		// The logo starts at y 0 beside the title, so only the part that extends below the title's
		// 30 pixels is added. A 50-pixel logo adds 20, making the height 60.
		this.height += (logoHeight - yPos);
		logo.getReportElement().setWidth(logoWidth);
		logo.setHorizontalAlignment(GRHorizontalAlignment.LEFT);
		logo.setVerticalAlignment(GRVerticalAlignment.TOP);
		this.children.add(logo);
		
		//use a frame for the rest of the title
		GRFrame titleFrame = new GRFrame();
		titleFrame.getReportElement().setX(0);
		// The field frame starts at the height reached so far, which is logoHeight + 10 (for
		// example, 60).
		titleFrame.getReportElement().setY(this.height);
		titleFrame.getReportElement().setBackgroundColor(reportDefinition.getTitleBackColor());
		titleFrame.getReportElement().setForegroundColor(GRColor.DEFAULT);
		titleFrame.getReportElement().setMode(GRReportElementMode.OPAQUE);
		titleFrame.getReportElement().setWidth(reportDefinition.getColumnWidth());
		
		//calculate the longest field label
		int frameHeight = 5;
		// The label column is at least 80 pixels wide and grows to fit the widest label. Each
		// label is measured with a 10-point plain SansSerif font and rounded up to a whole pixel.
		int longestLabel = 80;
		int rowHeight = 15;
		AffineTransform affinetransform = new AffineTransform();     
		FontRenderContext frc = new FontRenderContext(affinetransform,true,true);
		Font font = new Font("SansSerif", Font.PLAIN, 10);
		for (ReportTitleField targetField : reportDefinition.getTitleFields()) {
			Double valueWidth = Double.valueOf(Math.ceil(font.getStringBounds(targetField.getLabel(), frc).getWidth()));
			if (valueWidth.intValue() > longestLabel) longestLabel = valueWidth.intValue();
		}
		
		//create a frame for each field
		int fieldYPos = 0;
		// The value column takes the width left after the label column, the 10-pixel gap before
		// the value (x = longestLabel + 10) and a further 10 pixels. A width of 500 with 80-pixel
		// labels gives values 400 pixels wide at x = 90.
		int fieldWidth = reportDefinition.getColumnWidth() - longestLabel - 20;
		for (ReportTitleField targetField : reportDefinition.getTitleFields()) {
			//frame for title field
			GRFrame frame = new GRFrame();
			frame.getReportElement().setX(0);
			frame.getReportElement().setY(fieldYPos);
			frame.getReportElement().setBackgroundColor(reportDefinition.getTitleBackColor());
			frame.getReportElement().setForegroundColor(GRColor.DEFAULT);
			frame.getReportElement().setMode(GRReportElementMode.OPAQUE);
			frame.getReportElement().setWidth(reportDefinition.getColumnWidth() - 10);
			// Each row is 15 pixels of text plus the 4-pixel bottom padding set below. Rows stack
			// 19 pixels apart because of the FLOAT position.
			frame.getReportElement().setHeight(rowHeight + 4);
			frame.getReportElement().setPositionType(GRReportPositionType.FLOAT);
			
			//bottom padding
			GRBox topBottomBox = new GRBox();
			topBottomBox.setBottomPadding(4);
			frame.setBox(topBottomBox);
			
			//label for the field
			GRStaticText label = new GRStaticText(targetField.getLabel());
			label.getReportElement().setBackgroundColor(reportDefinition.getTitleBackColor());
			label.getReportElement().setForegroundColor(GRColor.DEFAULT);
			label.getReportElement().setHeight(rowHeight);
			label.getReportElement().setWidth(longestLabel);
			label.getReportElement().setX(0);
			label.getReportElement().setY(0);
			label.getReportElement().setStretchType(GRReportElementStretchType.RELATIVE_TO_TALLEST_OBJECT);
			frame.addChild(label);
			
			// A field whose value type is neither static text nor a text field still gets its
			// label row, but no value element.
			if (ReportColumnType.TEXT_STATIC.equals(targetField.getValueType())) {
				//value for the field
				GRStaticText text = new GRStaticText(targetField.getValue());
				text.getReportElement().setBackgroundColor(reportDefinition.getTitleBackColor());
				text.getReportElement().setForegroundColor(GRColor.DEFAULT);
				text.getReportElement().setHeight(rowHeight);
				text.getReportElement().setWidth(fieldWidth);
				text.getReportElement().setX(longestLabel + 10);
				text.getReportElement().setY(0);
				text.getReportElement().setStretchType(GRReportElementStretchType.RELATIVE_TO_TALLEST_OBJECT);
				frame.addChild(text);
			}
			else if (ReportColumnType.TEXT_FIELD.equals(targetField.getValueType())) {
				//value for the field
				GRTextField text = new GRTextField(targetField.getValue());
				text.getReportElement().setBackgroundColor(reportDefinition.getTitleBackColor());
				text.getReportElement().setForegroundColor(GRColor.DEFAULT);
				text.getReportElement().setHeight(rowHeight);
				text.getReportElement().setWidth(fieldWidth);
				text.getReportElement().setX(longestLabel + 10);
				text.getReportElement().setY(0);
				text.setFormat(targetField.getFormat());
				// Values that start with the "$V{" prefix are given MASTER evaluation time, and
				// all other values are given NOT_SPECIFIED.
				if (!targetField.getValue().startsWith("$V{")) text.setEvaluationTime(GREvaluationTime.NOT_SPECIFIED);
				else text.setEvaluationTime(GREvaluationTime.MASTER);
				text.setPattern(targetField.getPattern());
				text.getReportElement().setStretchType(GRReportElementStretchType.RELATIVE_TO_TALLEST_OBJECT);
				frame.addChild(text);
			}
			
			titleFrame.addChild(frame);
			fieldYPos += rowHeight + 4;
			frameHeight += (rowHeight + 4);
		}
		// frameHeight stays at its starting 5 only when there are no title fields. In that case
		// the frame, its border and its height are all left out; two fields instead give 5 + 2 ×
		// 19 = 43.
		if (frameHeight != 5) {
			titleFrame.getReportElement().setHeight(frameHeight);
			this.height += (frameHeight + 10);
			
			//add a left, right, bottom, and top border
			GRBox titleFrameBox = new GRBox();
			titleFrameBox.setLeftPadding(10);
			titleFrameBox.setTopPadding(5);
			titleFrameBox.setLeftPen(new GRLeftPen());
			titleFrameBox.setRightPen(new GRRightPen());
			titleFrameBox.setTopPen(new GRTopPen());
			titleFrameBox.setBottomPen(new GRBottomPen());
			titleFrame.setBox(titleFrameBox);
			
			this.children.add(titleFrame);
		}
		
		//check for a pie chart
		if (reportDefinition.getLayout() == ReportLayoutType.PIE_CHART) {
			reportDefinition.getPieChart().setWidth(reportDefinition.getColumnWidth());
			// The title height of 30 cancels the -30 in (logoHeight - yPos), so the chart's y
			// works out to logoHeight + frameHeight + 20. That is 10 pixels below the bottom of
			// the field frame, which ends at logoHeight + 10 + frameHeight.
			reportDefinition.getPieChart().setY(title.getReportElement().getHeight() + (logoHeight - yPos) + titleFrame.getReportElement().getHeight() + 20);
			this.children.add(reportDefinition.getPieChart());
			this.height += (reportDefinition.getPieChart().getHeight() + 10);
		}
		
		//check for a bar chart
		else if (reportDefinition.getLayout() == ReportLayoutType.BAR_CHART) {
			reportDefinition.getBarChart().setWidth(reportDefinition.getColumnWidth());
			reportDefinition.getBarChart().setY(title.getReportElement().getHeight() + (logoHeight - yPos) + titleFrame.getReportElement().getHeight() + 20);
			this.children.add(reportDefinition.getBarChart());
			this.height += (reportDefinition.getBarChart().getHeight() + 10);
		}
	}

	@Override
	public String print() {
		// The band height is the total built up in the constructor. The children are written in
		// the order they were added: title, logo, field frame, then chart.
		StringBuffer buffer = new StringBuffer();
		buffer.append("<title>");
		buffer.append("<band height=\"")
		      .append(this.height)
		      .append("\" splitType=\"Stretch\">");
		for (GRElement child : this.children) buffer.append(child.print());
		buffer.append("</band>");
		buffer.append("</title>");
		return buffer.toString();
	}

}
