/*
 * Lists each database table with its row count, for users allowed to view the database
 * configuration, using statistics fetched from DBConfigAPI each time the report runs.
 */
package com.evtenia.ga.report.definition;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.ga.core.dbconfig.DBConfigAPI;
import com.evtenia.ga.report.ReportException;
import com.evtenia.ga.report.ReportJob;
import com.evtenia.ga.report.designer.GRHorizontalAlignment;
import com.evtenia.ga.report.list.Reports;

import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

public class DBStatsReport
        extends ReportDefinition {
   
    public DBStatsReport(Locale locale) {
    	super(locale);
        this.setName(Reports.DATABASE_STATS.getName());
        this.setTitle(Reports.DATABASE_STATS.getTitle(locale));
        // Column names match bean properties of the statistics objects, which
        // JRBeanCollectionDataSource reads by name.
        this.addOutputColumn("tableName", "java.lang.String", getBundleString("column.tableName", this.locale), 50);
        this.addOutputColumn("rowCount", "java.lang.Integer", getBundleString("column.rowCount", this.locale), 50,
                GRHorizontalAlignment.RIGHT);
        this.addAuthorizedAction(IAMAction.DATABASECONFIGURATION_VIEW);
        this.addAuthorizedRole("Product Administrator");
    }
    
    @Override
    public JRDataSource getData(ReportJob job) 
            throws ReportException {
        List data;
        try {
            // Statistics are fetched with the run user's session, and DAO failures are rethrown as
            // ReportException with their message kept.
            data = DBConfigAPI.getStatistics(job.getRunUserSession());
            return(new JRBeanCollectionDataSource(data));
        } catch (DAOException e) {
            throw new ReportException(e.getMessage(), e);
        }
    }
    
    /**
     * Headings come from this report's own bundle, and a missing key makes getString throw
     * MissingResourceException.
     */
    private static String getBundleString(String key, Locale locale) {
        ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.reports.DBStatsReport", locale);
        return(bundle.getString(key));
    } 
}
