package com.evtenia.ga.report.definition;

import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.j2ee.forms.AuditLogStatistics;
import com.evtenia.ga.core.definitions.DateRange;
import com.evtenia.ga.core.definitions.DateRangeType;
import com.evtenia.ga.core.logs.GlobalSearchAPI;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexEvent;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexProtocol;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.report.PieDataSet;
import com.evtenia.ga.report.ReportException;
import com.evtenia.ga.report.ReportInputMessages;
import com.evtenia.ga.report.ReportJob;
import com.evtenia.ga.report.ReportLayoutType;
import com.evtenia.ga.report.designer.GRColor;
import com.evtenia.ga.report.designer.GRHorizontalAlignment;
import com.evtenia.ga.report.designer.GRPieChart;
import com.evtenia.ga.report.designer.GRPlot;
import com.evtenia.ga.report.designer.GRSeriesColor;
import com.evtenia.ga.report.input.ReportInputFieldBuilder;
import com.evtenia.ga.report.input.ReportInputMultiCheckboxField;
import com.evtenia.ga.report.list.Reports;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service Activity Summary Report definition.
 */
public class ServiceActivitySummaryReport extends PastDateReport {
    /**
     * SLF4J Logger.
     */
    private static Logger LOGGER = LoggerFactory.getLogger(ServiceActivitySummaryReport.class);
    
    /**
     * Input field for the protocols included in the report.
     */
    private ReportInputMultiCheckboxField protocols = null;
    
    /**
     * Create the report.
     * @param locale the report locale.
     */
    public ServiceActivitySummaryReport(Locale locale) {
        super(locale);
        setName(Reports.SERVICE_ACTIVITY_SUMMARY.getName());
        setTitle(Reports.SERVICE_ACTIVITY_SUMMARY.getTitle(locale));
        setLayout(ReportLayoutType.PIE_CHART);
        addOutputColumn("label", "java.lang.String",
                        getBundleString("column.event", locale), 50);
        addOutputColumn("value", "java.lang.Integer",
                        getBundleString("column.eventCount", locale), 50,
                        GRHorizontalAlignment.RIGHT);
        addParameter("protocols", "java.lang.String");
        addTitleField(getBundleString("title.protocol", locale), "$P{protocols}",
                      ReportColumnType.TEXT_FIELD);
        addPrototocolInput();
        pieChart = new GRPieChart();
        pieChart.setShowLabels(false);
        pieChart.setKeyExpression("$F{label}");
        pieChart.setValueExpression("$F{value}");
        GRPlot plot = new GRPlot();
        
        // Index 0 and 1 follow the order in which getData adds the uploads and downloads slices.
        GRSeriesColor seriesColor = new GRSeriesColor(0, GRColor.UPLOADS);
        plot.addSeriesColor(seriesColor);
        
        seriesColor = new GRSeriesColor(1, GRColor.DOWNLOADS);
        plot.addSeriesColor(seriesColor);
        pieChart.setPlot(plot);
        
        addAuthorizedAction(IAMAction.AS2LOGS_VIEW);
        addAuthorizedAction(IAMAction.AS4LOGS_VIEW);
        addAuthorizedAction(IAMAction.HTTPSLOGS_VIEW);
        addAuthorizedAction(IAMAction.FTPLOGS_VIEW);
        addAuthorizedAction(IAMAction.FTPSLOGS_VIEW);
        addAuthorizedAction(IAMAction.GOFASTLOGS_VIEW);
        addAuthorizedAction(IAMAction.SFTPLOGS_VIEW);
        addAuthorizedRole("Auditor");
    }
    
    /**
     * Add the protocol input field for the report.
     */
    private void addPrototocolInput() {
        String[] values = new String[] {GlobalIndexProtocol.HTTPS.getCode(),
                GlobalIndexProtocol.FTP.getCode(),
                GlobalIndexProtocol.FTPS.getCode(),
                GlobalIndexProtocol.SFTP.getCode(),
                GlobalIndexProtocol.AS2.getCode(),
                GlobalIndexProtocol.AS4.getCode(),
                GlobalIndexProtocol.GOFAST.getCode() };
        protocols = ReportInputFieldBuilder
                .createMultiCheckBoxInput(this, "protocols",
                                          ReportInputMessages
                                          .getBundleString("label.protocol",
                                              locale), values,
                                          "option.protocol.", true);
    }

    /**
     * Run the report.
     * @param rj the report job that was run.
     * @return the data source that will be used to run the report.
     * @exception ReportException if the report fails to run.
     */
    public JRDataSource getData(ReportJob rj)
        throws ReportException {
        AuditLogStatistics als = loadStats(dateRange.getDateRange(), 
                rj.getDomains(), rj);
        PieDataSet pds = new PieDataSet();
        // The slice order here must match the series colour indexes set in the constructor.
        pds.addSlice(getBundleString("label.uploads", locale),
                     als.getUploads());
        pds.addSlice(getBundleString("label.downloads", locale),
                     als.getDownloads());

        return new JRBeanCollectionDataSource(pds.getSlices());
    }
    
    /**
     * Load the statistics for the report.
     * @param dr the range of dates to load.
     * @param domains the domains to search logs.
     * @param rj the report job that was run.
     * @return the statistics for the report.
     * @exception ReportException if there is an error getting the audit log statistics.
     */
    private AuditLogStatistics loadStats(DateRange dr, List<DomainVO> domains, ReportJob rj) throws ReportException {
        AuditLogStatistics als = null;
        // Protocols the run user may not view are left out, so the counts can cover fewer
        // protocols than the title lists.
        List selectedProtocols = new ArrayList();
        AuthorizationContext ctx = new AuthorizationContext(rj.getRunUser().getId());
        
        String[] prot = protocols.getValue();
        for (String protocol: prot) {
            GlobalIndexProtocol prt = GlobalIndexProtocol.parse(protocol);
            // A protocol without a case here is never queried.
            switch(prt) {
                case HTTPS: 
                    if(AuthorizationAPI.isActionAllowed(IAMAction.HTTPSLOGS_VIEW, ctx))
                        selectedProtocols.add(prt);
                    break;
                case AS2:
                    if(AuthorizationAPI.isActionAllowed(IAMAction.AS2LOGS_VIEW, ctx))
                        selectedProtocols.add(prt);
                    break;
                case AS4:
                    if(AuthorizationAPI.isActionAllowed(IAMAction.AS4LOGS_VIEW, ctx))
                        selectedProtocols.add(prt);
                    break;
                case FTP:
                    if(AuthorizationAPI.isActionAllowed(IAMAction.FTPLOGS_VIEW, ctx))
                        selectedProtocols.add(prt);
                    break;
                case FTPS:
                    if(AuthorizationAPI.isActionAllowed(IAMAction.FTPSLOGS_VIEW, ctx))
                        selectedProtocols.add(prt);
                    break;
                case GOFAST:
                    if(AuthorizationAPI.isActionAllowed(IAMAction.GOFASTLOGS_VIEW, ctx))
                        selectedProtocols.add(prt);
                    break;
                case SFTP:
                    if(AuthorizationAPI.isActionAllowed(IAMAction.SFTPLOGS_VIEW, ctx))
                        selectedProtocols.add(prt);
                    break;
            }
        }
        try {

            Map events = GlobalSearchAPI.getEventCount(dr.getStartTime(), dr
                    .getEndTime(), selectedProtocols, domains);

            int uploads = 0;
            int downloads = 0;

            // Upload and push events both count as uploads, while download and pull events count
            // as downloads. Matching ignores case, and any other event type is left out.
            for(String event: (Set<String>)events.keySet()) {
                if (event.equalsIgnoreCase(GlobalIndexEvent.UPLOAD.getCode()))
                    uploads += (Integer)events.get(event);
                if (event.equalsIgnoreCase(GlobalIndexEvent.DOWNLOAD.getCode()))
                        downloads += (Integer)events.get(event);
                if (event.equalsIgnoreCase(GlobalIndexEvent.PULL.getCode()))
                    downloads += (Integer)events.get(event);
                if (event.equalsIgnoreCase(GlobalIndexEvent.PUSH.getCode()))
                    uploads += (Integer)events.get(event);
            }

            // The last two statistics are passed as zero because this report only charts uploads
            // and downloads.
            als = new AuditLogStatistics(uploads, downloads, 0, 0);
        } catch (Exception x) {
            LOGGER.error(x.getMessage(), x);
            throw new ReportException(x);
        }

        return als;
    }
    
    /**
     * Set the protocols included in the report.
     * @param p the protocols.
     */
    public void setProtocols(String[] p) {
        protocols.setValue(p);
    }

    /**
     * Retrieve the report parameters for the report.
     * @param job the report job that will be run.
     */
    public void getParameterValues(ReportJob job) {
        super.getParameterValues(job);

        StringBuilder buf = new StringBuilder();
        String[] prot = protocols.getValue();
        // Builds a comma separated list, for example "FTP, SFTP", with no separator after the last
        // entry; an empty selection gives an empty string.
        int i = 1;
        for (String protocol : prot) {
            buf.append(ReportInputMessages
                       .getBundleString("option.protocol." + protocol, locale));

            if (i++ < prot.length) {
                buf.append(", ");
            }
        }

        job.addParameter("protocols", buf.toString());
    }

    /**
     * Return the default date range for the report.
     * @return the default date range for the report.
     */
    public DateRangeType getDefaultRange() {
        return DateRangeType.LAST_30_DAYS;
    }

    /**
     * Retrieve a value from the resource bundle for this report.
     * @param key the key in the resource bundle.
     * @param locale the locale to get the resource bundle for.
     * @return the key from the resource bundle.
     */
    private static String getBundleString(String key, Locale locale) {
        return ResourceBundle.getBundle(
            "com.evtenia.ga.ui.admin.reports.ServiceActivitySummaryReport",
            locale).getString(key);
    }

}
