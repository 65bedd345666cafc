/*
 * Defines a past-date report that totals files and bytes transferred per service module. The
 * constructor registers the output columns, the title fields and the sum variables, then builds
 * two checkbox inputs whose values the caller sets through setModules and setTransferTypes.
 * getData drops every selected module the running user may not view, turns the transfer-type
 * choices into two flags and passes both, with the date range and the job's domains, to
 * WebUserAPI. getParameterValues turns the same checkbox values into comma-separated labels for
 * the title.
 */
package com.evtenia.ga.report.definition;

import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.ga.core.definitions.DateRangeType;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexModule;
import com.evtenia.ga.report.ReportException;
import com.evtenia.ga.report.ReportInputMessages;
import com.evtenia.ga.report.ReportJob;
import com.evtenia.ga.report.designer.GRHorizontalAlignment;
import com.evtenia.ga.report.designer.GRVariableCalculation;
import com.evtenia.ga.report.input.ReportInputFieldBuilder;
import com.evtenia.ga.report.input.ReportInputMultiCheckboxField;
import com.evtenia.ga.report.list.Reports;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

/**
 * Definition of the Service Activity by Module Report.
 */
public class ServiceActivityByModuleReport extends PastDateReport {
    /**
     * Created by addModules during construction, so it is non-null once the constructor returns;
     * holds the module codes that getData and getParameterValues both read.
     */
    private ReportInputMultiCheckboxField modules = null;
    /**
     * Created by addTransferTypes during construction; its values can only be "upload" or
     * "download", and getData reads them as flags.
     */
    private ReportInputMultiCheckboxField transferType = null;
    
    public ServiceActivityByModuleReport(Locale locale) {
        super(locale);

        setName(Reports.SERVICE_ACTIVITY_BY_MODULE.getName());
        setTitle(Reports.SERVICE_ACTIVITY_BY_MODULE.getTitle(locale));
        // Columns come first because the variables added below sum the "filesTransferred" and
        // "bytesTransferred" fields that these columns declare.
        addOutputColumns();
        addParameter("modules", "java.lang.String");
        addParameter("transferType", "java.lang.String");
        addTitleField(getBundleString("title.modules", locale), "$P{modules}",
                      ReportColumnType.TEXT_FIELD);
        addTitleField(getBundleString("title.transferType", locale),
                      "$P{transferType}", ReportColumnType.TEXT_FIELD);
        addTitleField(getBundleString("title.totalFilesTransferred", locale),
                      "$V{totalFilesTransferred}", ReportColumnType.TEXT_FIELD);
        // Uses the same "filesize" format as the bytesTransferred column, so the grand total reads
        // in the same units as each row.
        addTitleField(getBundleString("title.totalBytesTransferred", locale),
                      "$V{totalBytesTransferred}", ReportColumnType.TEXT_FIELD,
                      "filesize");
        addVariable("totalFilesTransferred", "java.lang.Integer",
                    GRVariableCalculation.SUM, "$F{filesTransferred}", 0);
        // The Long sum gets its initial value as the text "0L", while the Integer sum above gets a
        // plain 0.
        addVariable("totalBytesTransferred", "java.lang.Long",
                    GRVariableCalculation.SUM, "$F{bytesTransferred}", "0L");
        // The checkbox fields must exist before anyone calls setModules or setTransferTypes, which
        // dereference them with no null check.
        addInputFields();
        // Lists one view action for each log type that getData checks below, so the report can be
        // offered to users who hold any of them.
        addAuthorizedAction(IAMAction.AS2LOGS_VIEW);
        addAuthorizedAction(IAMAction.AS4LOGS_VIEW);
        addAuthorizedAction(IAMAction.HTTPSLOGS_VIEW);
        addAuthorizedAction(IAMAction.FTPLOGS_VIEW);
        addAuthorizedAction(IAMAction.FTPSLOGS_VIEW);
        addAuthorizedAction(IAMAction.GOFASTLOGS_VIEW);
        addAuthorizedAction(IAMAction.GODRIVELOGS_VIEW);
        addAuthorizedAction(IAMAction.SFTPLOGS_VIEW);
        addAuthorizedRole("Auditor");
    }
    
    /**
     * Add the output columns for the report.
     */
    private void addOutputColumns() {
        addOutputColumn("module", "java.lang.String",
                        getBundleString("column.module", locale), 23);
        addOutputColumn("filesTransferred", "java.lang.Integer",
                        getBundleString("column.filesTransferred", locale), 38,
                        GRHorizontalAlignment.RIGHT);
        addOutputColumn("bytesTransferred", "java.lang.Long",
                        getBundleString("column.bytesTransferred", locale), 39,
                        GRHorizontalAlignment.RIGHT, ReportColumnType.TEXT_FIELD,
                        "filesize");
    }
    
    /**
     * Configure the input fields for the report.
     */
    private void addInputFields() {
        addModules();
        addTransferTypes();
    }
    
    /**
     * Add the modules field.
     */
    private void addModules() {
        // SECUREFOLDERS and SECUREMAIL are offered here and are later authorised through the HTTPS
        // log permission, not a permission of their own.
        String[] values = new String[] {GlobalIndexModule.AS2.getCode(), 
                                        GlobalIndexModule.AS4.getCode(),
                                        GlobalIndexModule.FTP.getCode(),
                                        GlobalIndexModule.FTPS.getCode(),
                                        GlobalIndexModule.SFTP.getCode(),
                                        GlobalIndexModule.GOFAST.getCode(),
                                        GlobalIndexModule.GODRIVE.getCode(), 
                                        GlobalIndexModule.SECUREFOLDERS.getCode(), 
                                        GlobalIndexModule.SECUREMAIL.getCode()};
        // The codes double as bundle-key suffixes: code "FTP" is shown with the label at
        // "option.module.FTP", which getParameterValues also looks up.
        modules = ReportInputFieldBuilder
                .createMultiCheckBoxInput(this, "module",
                                          ReportInputMessages
                                          .getBundleString("label.modules",
                                              locale),
                                          values, "option.module.", true);
    }
    
    /**
     * Add the transfer types.
     */
    private void addTransferTypes() {
        String values[] = new String[] {"upload", "download"};
        transferType = ReportInputFieldBuilder
                .createMultiCheckBoxInput(this, "transferType",
                                          ReportInputMessages
                                          .getBundleString("label.transferType",
                                              locale), values,
                                          "option.transferType.", true);
    }
    
    /**
     * Set the modules for the report.
     * @param modules the modules for the report.
     */
    public void setModules(String[] modules) {
        // Replaces the whole selection; the codes must match those offered in addModules, since
        // getData parses each one back into a GlobalIndexModule.
        this.modules.setValue(modules);
    }
    
    /**
     * Set the transfer type for the report.
     * @param tt the transfer types that will be included in the report.
     */
    public void setTransferTypes(String[] tt) {
        this.transferType.setValue(tt);
    }

    /**
     * Get the data source for the report.
     * @param rj the report job that was run.
     * @return the data source for the report.
     * @exception ReportException if the report cannot be run.
     */
    public JRDataSource getData(ReportJob rj)
        throws ReportException {
        List modInput = new ArrayList(10);
        // Authorisation is checked against the user who ran the job, so two users who run the same
        // definition can get different modules.
        AuthorizationContext ctx = new AuthorizationContext(rj.getRunUser().getId());
        
        String[] mods = modules.getValue();
        // Each selected code is kept only if the run user holds that module's log permission. If
        // the selection is AS2 and SFTP but the user holds only AS2LOGS_VIEW, modInput ends up
        // holding AS2 alone. A module with no case below is never added.
        for(String mod: mods) {
            GlobalIndexModule module = GlobalIndexModule.parse(mod);
            switch (module) {
                case AS2: 
                    if(AuthorizationAPI.isActionAllowed(IAMAction.AS2LOGS_VIEW, ctx))
                        modInput.add(module);
                    break;
                case AS4:
                    if(AuthorizationAPI.isActionAllowed(IAMAction.AS4LOGS_VIEW, ctx))
                        modInput.add(module);
                    break;
                case FTP:
                    if(AuthorizationAPI.isActionAllowed(IAMAction.FTPLOGS_VIEW, ctx))
                        modInput.add(module);
                    break;
                case FTPS:
                    if(AuthorizationAPI.isActionAllowed(IAMAction.FTPSLOGS_VIEW, ctx))
                        modInput.add(module);
                    break;
                case GOFAST:
                    if(AuthorizationAPI.isActionAllowed(IAMAction.GOFASTLOGS_VIEW, ctx))
                        modInput.add(module);
                    break;
                case SFTP:
                    if(AuthorizationAPI.isActionAllowed(IAMAction.SFTPLOGS_VIEW, ctx))
                        modInput.add(module);
                    break;
                case GODRIVE:
                    if(AuthorizationAPI.isActionAllowed(IAMAction.GODRIVELOGS_VIEW, ctx))
                        modInput.add(module);
                    break;
                // The three web modules share HTTPSLOGS_VIEW, so that one permission admits all of
                // them at once.
                case SECUREFOLDERS:
                    if(AuthorizationAPI.isActionAllowed(IAMAction.HTTPSLOGS_VIEW, ctx))
                        modInput.add(module);
                    break;
                case SECUREFORMS:
                    if(AuthorizationAPI.isActionAllowed(IAMAction.HTTPSLOGS_VIEW, ctx))
                        modInput.add(module);
                    break;
                case SECUREMAIL:
                    if(AuthorizationAPI.isActionAllowed(IAMAction.HTTPSLOGS_VIEW, ctx))
                        modInput.add(module);
                    break;
            }
        }
        
        
        boolean upload = false;
        boolean download = false;
        
        String[] tt = transferType.getValue();
        // Any value other than the two exact strings is ignored, and a repeat leaves its flag
        // true. If nothing is checked, both flags stay false and both are passed as false.
        for (int i = 0; i < tt.length; ++i) {
            if ("upload".equals(tt[i])) {
                upload = true;
            }

            if ("download".equals(tt[i])) {
                download = true;
            }
        }

        try {
            // The search covers only the domains attached to the job and the concrete range
            // resolved from the inherited date range.
            return new JRBeanCollectionDataSource(WebUserAPI
                    .getServiceActivityByModule(dateRange
                            .getDateRange(), modInput,
                            upload, download, rj.getDomains(), locale));
        } catch (Throwable t) {
            // Any failure in the search, unchecked errors included, is rethrown as a
            // ReportException that keeps the original message and cause.
            throw new ReportException(t.getMessage(), t);
        }
    }

    /**
     * Retrieve the parameter values for the report.
     * @param job the report job that will be run.
     */
    public void getParameterValues(ReportJob job) {
        super.getParameterValues(job);

        StringBuilder buf = new StringBuilder();
        // The title lists the modules as selected, not the authorised subset that getData queries,
        // so it can name modules whose rows were dropped.
        String[] mods = modules.getValue();
        int i = 1;
        for (String mod : mods) {
            buf.append(ReportInputMessages
                       .getBundleString("option.module." + mod, locale));

            // The separator goes after every label but the last. With three modules, i is 1 and
            // then 2 when compared with 3, so two separators are added, giving "A, B, C". An empty
            // selection yields an empty string.
            if (i++ < mods.length) {
                buf.append(", ");
            }
        }

        job.addParameter("modules", buf.toString());

        buf = new StringBuilder();

        String[] transferTypes = transferType.getValue();
        int j = 1;
        // Uses the same separator rule as the module labels, with its own counter starting at 1.
        for (String type : transferTypes) {
            buf.append(ReportInputMessages
                       .getBundleString("option.transferType." + type,
                                        locale));

            if (j++ < transferTypes.length) {
                buf.append(", ");
            }
        }

        job.addParameter("transferType", buf.toString());
    }

    /**
     * Return the default date range to be used when the report is run.
     * @return the default date range.
     */
    public DateRangeType getDefaultRange() {
        // A run with no range supplied falls back to the last seven days.
        return DateRangeType.LAST_7_DAYS;
    }

    /**
     * Retrieve a value from the resource bundle for this report.
     * @param key the key in the resource bundle.
     * @param locale the locale to get the resource bundle for.
     * @return the key from the resource bundle.
     */
    private static String getBundleString(String key, Locale locale) {
        // The bundle is looked up on every call, and a key missing from it makes ResourceBundle
        // throw MissingResourceException, which fails report construction.
        return ResourceBundle.getBundle(
            "com.evtenia.ga.ui.admin.reports.ServiceActivityByModuleReport",
            locale).getString(key);
    }

}
