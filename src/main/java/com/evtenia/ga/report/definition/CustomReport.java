/*
 * Builds a report definition at run time from a RowSet and caller-supplied column, title-field and
 * chart descriptions rather than from fixed columns. Each source column index gets a raw-value
 * field named Field:<index>. Columns with a pattern, trim or null substitute are displayed through
 * a Format:<index> String field instead. Title fields with a calculation become variables over the
 * raw fields. An optional chart switches the layout and declares any fields it still needs.
 * getData hands the stored rowset and column descriptions to RowSetDataSource to serve the rows.
 */
package com.evtenia.ga.report.definition;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.dpa.rowset.RowSet;
import com.evtenia.dpa.rowset.RowSetException;
import com.evtenia.ga.projects.tasks.reports.Chart;
import com.evtenia.ga.projects.tasks.reports.RowSetDataSource;
import com.evtenia.ga.report.LogoChoice;
import com.evtenia.ga.report.ReportException;
import com.evtenia.ga.report.ReportJob;
import com.evtenia.ga.report.ReportLayoutType;
import com.evtenia.ga.report.designer.GRBarChart;
import com.evtenia.ga.report.designer.GRBaseColor;
import com.evtenia.ga.report.designer.GRColor;
import com.evtenia.ga.report.designer.GRPieChart;
import com.evtenia.ga.report.designer.GRPlot;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.sf.jasperreports.engine.JRDataSource;

public class CustomReport
        extends ReportDefinition {
   
    private RowSet rowset = null;
    /**
     * Column descriptions that are also passed to RowSetDataSource; the constructor resets the
     * class string of formatted columns.
     */
    private List<DynamicColumn> columns = null;
    
    public CustomReport(RowSet rowSet, String title, List<ReportTitleField> titleFields, 
                List<DynamicColumn> columns,
                GRBaseColor titleBackColor, Chart chart, String password,
                LogoChoice logoChoice, LogoChoice footerChoice, String footerText,
                BaseFile logoFile, Integer logoHeight, Integer logoWidth,
                Locale locale)
            throws ReportException {
    	super(locale);
        this.setTitle(title);
        this.columns = columns;
        this.rowset = rowSet;
        this.password = password;
        this.setLogoChoice(logoChoice);
        this.setFooterChoice(footerChoice);
        //Custom footer text is used only when given; no footer means empty text
        if (LogoChoice.CUSTOM.equals(footerChoice) && footerText != null) {
            this.setFooterText(footerText);
        }
        else if (LogoChoice.NONE.equals(footerChoice)) {
            // Footer choices other than CUSTOM and NONE, like CUSTOM with null text, leave the
            // footer text as inherited.
            this.setFooterText("");
        }
        
        // Only a CUSTOM logo applies the given file and size; NONE sets a 1 by 20 size without a
        // file, and any other choice keeps the inherited logo settings.
        if (LogoChoice.CUSTOM.equals(logoChoice)) {
            this.setLogo(logoFile);
            this.setLogoWidth(logoWidth);
            this.setLogoHeight(logoHeight);
        }
        else if (LogoChoice.NONE.equals(logoChoice)) {
            this.setLogoWidth(1);
            this.setLogoHeight(20);
        }
        // Records every column index that already has a field, so that the title fields and chart
        // below declare each Field:<index> only once.
        List<Integer> colList = new ArrayList(columns.size());
        for (DynamicColumn col : columns) {
            String column = String.valueOf(col.getColIndex());
            final String field;
            //If the column properties have been defined, then the field
            //will need to be preformated to a form the designer can use
            //this is the formatted column.
            if (col.getPattern() == null && col.getTrim() == null && col.getNullSubstitute() == null) {
                // An unformatted column binds its output straight to the raw field; for example,
                // index 2 becomes Field:2 with its own class.
                field = "Field:" + column;
            } 
            else {
                //This is the unformatted column
                this.addFieldDefinition("Field:" + column, col.getClassString()); 
                // For a formatted column such as index 5, Field:5 keeps the source class for
                // calculations, and Format:5 is the displayed value.
                field = "Format:" + column;
                //Reset class to string because formatted columns always return a string
                col.setClassString("java.lang.String");
            }
            // Because the class string was reset above, a formatted column is declared here as
            // String.
            this.addOutputColumn(field, col.getClassString(), col.getHeading(), col.getWidth(), col.getAlignment()
                    , ReportColumnType.TEXT_FIELD, null, false, col.getHeadingAlignment());
            colList.add(col.getColIndex());
        }
        
        for (ReportTitleField titleField : titleFields) {
            // Static title fields are kept as given and need no variable.
            if (titleField.getValueType() == ReportColumnType.TEXT_STATIC) {
                this.titleFields.add(titleField);
                continue;
            }
            
            int col = titleField.getColumnIndex();
            //Variable name is the calculation code followed by the column index
            String name = titleField.getCalculation().getCode() + col;
            // The title shows the variable, which computes over the raw Field:<col> value as a
            // BigDecimal starting at 0.
            String value = "$V{" + name + "}";
            titleField.setValue(value);
            this.titleFields.add(titleField);
            value = "$F{Field:" + col + "}";
            
            // A title field may target a column that is not displayed; that field is then declared
            // with the title field's own class.
            if (!colList.contains(col)) {
                this.addFieldDefinition("Field:" + col, titleField.getFieldClass());
                colList.add(col);
            }
            this.addVariable(name, "java.math.BigDecimal", titleField.getCalculation(), value, new BigDecimal(0));
        }

        this.titleBackColor = titleBackColor;
        // Without a chart, the layout stays as inherited and no chart object is created.
        if (chart != null) {
            try {
                int key = chart.getKeyIndex();
                int value = chart.getValueIndex();
                int label = chart.getLabelIndex();
                String classString;
                if (!colList.contains(key)) {
                    // A missing key or value field takes its class from the chart task's mapping
                    // of the rowset's column type.
                    classString = chart.getTask().getClassString(this.rowset.getMetaData().getColumnType(key));
                    this.addFieldDefinition("Field:" + key, classString);
                    colList.add(key);
                }
                if (!colList.contains(value)) {
                    classString = chart.getTask().getClassString(this.rowset.getMetaData().getColumnType(value));
                    this.addFieldDefinition("Field:" + value, classString);
                    colList.add(value);
                }
                // A label index of 0 or less means no label; otherwise its Format:<index> String
                // field is declared without consulting colList.
                if (label > 0) {
                    this.addFieldDefinition("Format:" + label, "java.lang.String");
                }
            } 
            catch (RowSetException ex) {
                // A metadata lookup that fails with RowSetException aborts construction as a
                // ReportException.
                throw new ReportException(ex);
            }
            // Chart types other than bar and pie leave both the layout and the chart unset.
            switch (chart.getChartType()) {
                case BAR_CHART:
                    this.layout = ReportLayoutType.BAR_CHART;
                    this.createBarChart(chart);
                    break;
                case PIE_CHART:
                    this.layout = ReportLayoutType.PIE_CHART;
                    this.createPieChart(chart);
                    break;
            }
        }
    }
    
    /**
     * Bars use the raw key and value fields, plus the formatted label text when a label column is
     * set; a single series is drawn in one repeated colour.
     */
    private void createBarChart(Chart chartData) {
        this.barChart = new GRBarChart();
        this.barChart.setShowLabels(chartData.isShowLabels());
        this.barChart.setCategoryExpression("$F{Field:" + chartData.getKeyIndex() + "}");
        this.barChart.setValueExpression("$F{Field:" + chartData.getValueIndex() + "}");
        this.barChart.setShowLegend(chartData.isShowLegend());
        if (chartData.getLabelIndex() > 0) {
            this.barChart.setLabelExpression("$F{Format:" + chartData.getLabelIndex() + "}");
        }
        GRPlot plot = new GRPlot();
        plot.setRepeatSeriesColor(true);
        plot.setRepeatingColor(GRColor.BAR_CHART_BLUE);
        plot.setRepeatSeriesCount(1);
        this.barChart.setPlot(plot);
    }
    
    /**
     * The pie chart uses the same field naming as the bar chart, with a default plot.
     */
    private void createPieChart(Chart chartData) {
        this.pieChart = new GRPieChart();
        this.pieChart.setShowLabels(chartData.isShowLabels());
        this.pieChart.setKeyExpression("$F{Field:" + chartData.getKeyIndex() + "}");
        this.pieChart.setValueExpression("$F{Field:" + chartData.getValueIndex() + "}");
        this.pieChart.setShowLegend(chartData.isShowLegend());
        if (chartData.getLabelIndex() > 0) {
            this.pieChart.setLabelExpression("$F{Format:" + chartData.getLabelIndex() + "}");
        }
        GRPlot plot = new GRPlot();
        this.pieChart.setPlot(plot);
    }
    
    @Override
    public JRDataSource getData(ReportJob job)
            throws ReportException {
        // Wraps whichever rowset is current, together with the column descriptions.
        return(new RowSetDataSource(this.rowset, this.columns));
    }
    
    /**
     * Replaces the rowset that getData reads; field classes that the constructor took from the
     * earlier rowset's metadata are not recomputed.
     */
    public void setRowset(RowSet rs) {
        this.rowset = rs;
    }
}
