package com.evtenia.ga.report.definition;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.ga.core.license.ProductLicenseAPI;
import com.evtenia.ga.report.ReportException;
import com.evtenia.ga.report.ReportJob;
import com.evtenia.ga.report.list.Reports;
import com.evtenia.ga.report.securityaudit.AbstractAuditCheck;
import com.evtenia.ga.report.securityaudit.SecurityAuditData;
import com.evtenia.ga.report.securityaudit.SecurityAuditException;
import com.evtenia.ga.report.securityaudit.SecurityAuditFactory;
import com.evtenia.ga.report.securityaudit.SecurityAuditStatus;
import com.evtenia.ga.report.securityaudit.SecurityAuditVO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Security Audit report definition. This defines the security audit
 * report, including which security audit will be run when the report
 * is run.
 */
public class SecurityAuditReport extends ReportDefinition {
    /**
     * SLF4J Logger.
     */
    private static Logger LOGGER = LoggerFactory.getLogger(SecurityAuditReport.class);

    /**
     * Total number of security audit checks that have passed.
     */
    private int passCount = 0;

    /**
     * Total number of security audit checks that have failed.
     */
    private int failCount = 0;

    /**
     * Total of the number of security audit checks that have been given a warning.
     */
    private int warnCount = 0;

    /**
     * Total number of security audit checks that resulted in a fatal error.
     */
    private int fatalCount = 0;

    /**
     * Total of the security audit checks that were not applicable.
     */
    private int naCount = 0;

    /**
     * Create the Security Audit.
     * @param locale the report locale.
     */
    public SecurityAuditReport(Locale locale) {
        super(locale);

        setName(Reports.SECURITY_AUDIT.getName());
        setTitle(Reports.SECURITY_AUDIT.getTitle(locale));

        addOutputColumn("securityCheck", "java.lang.String",
                        getBundleString("column.securityCheck", locale), 30);
        addOutputColumn("statusText", "java.lang.String",
                        getBundleString("column.status", locale), 10);
        addOutputColumn("recommendation", "java.lang.String",
                        getBundleString("column.recommendation", locale), 40);
        addOutputColumn("pciSection", "java.lang.String",
                        getBundleString("column.pciSection", locale), 20);
        addParameter("passCount", "java.lang.Integer");
        addParameter("failCount", "java.lang.Integer");
        addParameter("warnCount", "java.lang.Integer");
        addParameter("fatalCount", "java.lang.Integer");
        addParameter("naCount", "java.lang.Integer");
        addParameter("organization", "java.lang.String");
        addParameter("environment", "java.lang.String");
        addTitleField("Organization", "$P{organization}",
                      ReportColumnType.TEXT_FIELD);

        // The Environment title field is only added when an environment name is set, so the header
        // stays free of an empty Environment line; the parameter itself is always declared and
        // always filled.
        if (!StringUtilities.isEmpty(DPASettings.getCurrentSettings()
                .getEnvironmentName())) {
            addTitleField("Environment", "$P{environment}",
                          ReportColumnType.TEXT_FIELD);
        }

        // Status codes label the counters in the header, and each expression must match a
        // parameter name declared above and filled in getParameterValues.
        addTitleField(SecurityAuditStatus.PASSED.getCode(), "$P{passCount}",
                      ReportColumnType.TEXT_FIELD);
        addTitleField(SecurityAuditStatus.WARNING.getCode(), "$P{warnCount}",
                      ReportColumnType.TEXT_FIELD);
        addTitleField(SecurityAuditStatus.FAILED.getCode(), "$P{failCount}",
                      ReportColumnType.TEXT_FIELD);
        addTitleField(SecurityAuditStatus.FATAL.getCode(), "$P{fatalCount}",
                      ReportColumnType.TEXT_FIELD);
        addTitleField(SecurityAuditStatus.NOT_APPLICABLE.getCode(),
                      "$P{naCount}", ReportColumnType.TEXT_FIELD);

        addAuthorizedAction(IAMAction.REPORTS_GENERATE_SECURITY_AUDIT);
        addAuthorizedRole("Security Officer");
    }

    /**
     * Run the report.
     * @param rj the report job that was run.
     * @return the data source to run the report.
     * @exception ReportException if the report fails to run.
     */
    public JRDataSource getData(ReportJob rj)
        throws ReportException {
        // The check list is fetched before the try block, so only the data load and the checks
        // themselves are covered by the DAOException handler.
        List checks = SecurityAuditFactory.getInstance().getChecks();

        try {
            SecurityAuditData data = new SecurityAuditData();
            // Shared audit data is loaded once and passed to every check; a DAOException here
            // aborts the whole report as a ReportException.
            data.loadData(rj.getRunUserSession());

            List list = new ArrayList();

            for (Iterator it = checks.iterator(); it.hasNext();) {
                AbstractAuditCheck aac = (AbstractAuditCheck)it.next();

                try {
                    // Each check is initialised before it runs so that state from an earlier run
                    // does not carry into this result.
                    aac.init();
                    aac.execute(rj.getRunUserSession(), data);
                    SecurityAuditVO sav = aac.getAuditCheck();
                    countStatus(sav);
                    list.add(sav);
                } catch (SecurityAuditException x) {
                    aac.checkFailed();

                    SecurityAuditVO sav = aac.getAuditCheck();
                    countStatus(sav);
                    list.add(sav);
                } catch (Exception x) {
                    LOGGER.error(x.getMessage(), x);

                    SecurityAuditVO sav = aac.getAuditCheck();
                    sav.setStatus(SecurityAuditStatus.FATAL);
                    countStatus(sav);
                    list.add(sav);
                }
            }

            // Rows keep the order of the factory's check list, one row per check whether it
            // passed, failed or errored.
            return new JRBeanCollectionDataSource(list);
        } catch (DAOException x) {
            throw new ReportException(x.getMessage(), x);
        }
    }

    /**
     * Count the security audit status.
     * @param sav the security audit check.
     */
    private void countStatus(SecurityAuditVO sav) {
        // Statuses outside these five are added to the rows but counted nowhere. The counters are
        // instance fields that are never reset, so running the same instance twice adds to the
        // previous totals.
        if (SecurityAuditStatus.PASSED.equals(sav.getStatus())) {
            ++passCount;
        } else if (SecurityAuditStatus.FAILED.equals(sav.getStatus())) {
            ++failCount;
        } else if (SecurityAuditStatus.NOT_APPLICABLE.equals(sav.getStatus())) {
            ++naCount;
        } else if (SecurityAuditStatus.FATAL.equals(sav.getStatus())) {
            ++fatalCount;
        } else if (SecurityAuditStatus.WARNING.equals(sav.getStatus())) {
            ++warnCount;
        }
    }

    /**
     * Set the report parameters with the correct values.
     * @param rj the report job that will be run.
     */
    public void getParameterValues(ReportJob rj) {
        // These values feed the parameters declared in the constructor. The counts are only
        // complete after getData has run, so this must be called after it.
        rj.addParameter("organization",
                        ProductLicenseAPI.getLicense().getOrganization());
        rj.addParameter("environment",
                        DPASettings.getCurrentSettings().getEnvironmentName());
        rj.addParameter("passCount", passCount);
        rj.addParameter("failCount", failCount);
        rj.addParameter("warnCount", warnCount);
        rj.addParameter("fatalCount", fatalCount);
        rj.addParameter("naCount", naCount);
    }

    /**
     * Retrieve a value from the resource bundle for this report.
     *
     * @param key the key in the resource bundle.
     * @param locale the locale to get the resource bundle for.
     *
     * @return the key from the resource bundle.
     */
    private static String getBundleString(String key, Locale locale) {
        return ResourceBundle.getBundle(
            "com.evtenia.ga.ui.admin.reports.SecurityAuditReport", locale)
            .getString(key);
    }
}
