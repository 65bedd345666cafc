/*
 * Builds an ordered catalogue of table names, each with its column names, once when the class is
 * first initialized, and answers two lookups against it. The static block calls
 * buildTableDefinitions. That method invokes one private builder per table and stores each result
 * in TABLE_DEFINITIONS under the name the builder set. Every builder follows one shape: create a
 * TableDefinition, call setTableName, call addColumn once per column, return it. TABLE_DEFINITIONS
 * is the only shared state. Because it is a LinkedHashMap, getTables reports names in the order
 * the puts run, not the order the builders appear in the file. getColumns reads the same map and
 * falls back to an empty list.
 */
package com.evtenia.ga.data.db.dbconfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Definitions of the database tables and their columns, keyed by table name
 * in registration order.
 */

public class TableDefs {

    /**
     * A LinkedHashMap is what makes getTables deterministic; a plain HashMap would return table
     * names in hash order. The raw LinkedHashMap is assigned to a typed field, which compiles with
     * an unchecked warning; every value put into it comes from a builder declared to return
     * TableDefinition. Java runs this initializer before the static block below because it appears
     * earlier in the class text.
     */
    public final static Map<String, TableDefinition> TABLE_DEFINITIONS = new LinkedHashMap();

    static {
        // This runs once, during class initialization and after TABLE_DEFINITIONS has been
        // assigned. If this block were moved above the field declaration, buildTableDefinitions
        // would call put on a null map and class initialization would fail. Because the catalogue
        // is filled here, the first call to getTables or getColumns, or the first read of the
        // public field, triggers the whole build.
        TableDefs.buildTableDefinitions();
    }
    /**
     * Returns a new list of every registered table name in registration order. For example, the
     * list starts with dpa_sequence, dpa_setting and dpa_setting_obj, because those three puts run
     * first in buildTableDefinitions. The result is a separate ArrayList filled by copying.
     * Callers may add to it or remove from it without touching TABLE_DEFINITIONS, and it does not
     * reflect later changes to the map.
     */
    protected static List<String> getTables(){
        final Set<String> keys = TABLE_DEFINITIONS.keySet();
        // The list is presized to the key count, so the copy loop never has to grow the backing
        // array.
        final List<String> tables = new ArrayList(keys.size());
        // Iterating the keySet of a LinkedHashMap follows insertion order. Each name therefore
        // lands at the index matching its registration position.
        for (final String key : keys) {
            tables.add(key);
        }
        return tables;         
    }
    /**
     * Looks forTable up by exact, case-sensitive String equality against the names passed to
     * setTableName. "dpa_user" finds the user table, while "DPA_USER" or "dpa_user " finds
     * nothing. A null forTable also takes the empty branch, since LinkedHashMap.get accepts null
     * and no builder registers a null name.
     */
    protected static List<String> getColumns(final String forTable) {
        final TableDefinition tableDef = TABLE_DEFINITIONS.get(forTable);
        // An unknown name yields a fresh empty list instead of null, so callers can loop over the
        // result without a null check. The cost is that an unknown table and a table with no
        // columns look the same to the caller.
        if (tableDef == null) {
            return new ArrayList(0);
        } else {
            // Unlike the empty branch, this returns the list obtained from the stored definition
            // rather than one built here.
            return tableDef.getColumns();
        }
    }
    /**
     * Fills TABLE_DEFINITIONS by calling each builder in turn and storing its result under the
     * name that builder set, one put per table. The order of these pairs is the registration order
     * that getTables reports. A new table therefore needs both a builder and a pair of lines here,
     * placed where the name should appear in that list. If two builders ever produced the same
     * name, the later put would replace the earlier definition. The entry would keep its original
     * position, because re-inserting an existing key does not move it in a LinkedHashMap.
     */
    private static void buildTableDefinitions() {
        // One local is reused for every step. Each builder returns a new TableDefinition, so
        // reassigning tableDef never alters a definition already stored in the map.
        TableDefinition tableDef;
        
        // dpa_sequence is registered first, so it heads the list from getTables.
        tableDef = TableDefs.buildSequenceDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildSettingDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildSettingObjectDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        // The five protocol audit-log tables are registered back to back, with
        // dpa_ghttps_audit_log first and dpa_gsftp_audit_log last.
        tableDef = TableDefs.buildGHTTPSAuditLogDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildGFTPAuditLogDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildGFTPSAuditLogDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildGoFastAuditLogDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildGSFTPAuditLogDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        // dpa_user comes after the audit logs and before dpa_group and dpa_role. The link tables
        // dpa_user_role, dpa_user_group and dpa_group_role follow, so the tables whose id names
        // each link table carries already appear earlier in getTables.
        tableDef = TableDefs.buildUserDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildGroupDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildRoleDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildUserRoleDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildUserGroupDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildGroupRoleDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        // dpa_web_user, dpa_web_group and dpa_web_user_group register in that order. They are
        // separate from dpa_user and dpa_group above, even though their builders share many column
        // names with those tables.
        tableDef = TableDefs.buildWebUserDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildWebGroupDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildWebUserGroupDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildResTypeDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildResourceDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildResObjDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        // The trigger-related tables register together. dpa_event_type precedes dpa_trigger, and
        // dpa_trigger precedes its log, log detail, action and condition tables. The attribute and
        // expression tables come between the action and condition entries.
        tableDef = TableDefs.buildEventTypeDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildTriggerDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildTriggerLogDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildTriggerLogDetailDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildTriggerActionDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildAttDataTypeDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildAttributeDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildExpressionDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildTriggerConditionDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildAttEvtMapDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildTypeExpMapDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildIPFilterDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildIPFilterCIDRDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildWebUserIPFilterDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildWebUserCIDRDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        // dpa_login_method registers before dpa_login_method_setting. The SAML filter table that
        // also carries method_id is registered much later, near the partner tables.
        tableDef = TableDefs.buildLoginMethodDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildLoginMethodSettingDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildWebUserTemplateDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildWebUserTemplateGroupDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildWebUserTemplateIPFltrDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        // dpa_wu_pass_hist registers here. dpa_pass_hist, which has the same five columns, is
        // registered far below, after the brand tables.
        tableDef = TableDefs.buildWebUserPassHistDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildWebUserHttpsFPDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildWebUserFPReqDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildUserPrefs();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildAS2AuditLogDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildAS2AuditLogFileDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildAS2AuditLogHeaderDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildAS2AuditLogMDNDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildRegistrationRuleDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildWebUserRegReqDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        // The package tables follow the registration tables. dpa_package_cc_address and
        // dpa_package_bcc_address do not join this group; they register near the end, after the
        // AS4 tables.
        tableDef=TableDefs.buildPackageDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);
        
        tableDef=TableDefs.buildPackageToAddressDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);
        
        tableDef=TableDefs.buildPackageMessageDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);
        
        tableDef=TableDefs.buildPackageFileDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);
        
        tableDef=TableDefs.buildPackageRecipientDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);
        
        tableDef=TableDefs.buildPackageRecipientFldwnldDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);
        
        tableDef = TableDefs.buildSystemBlacklistDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);   
        
        tableDef=TableDefs.buildVirtualFileDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef); 

        tableDef=TableDefs.buildVirtualFileUserDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef); 

        tableDef=TableDefs.buildVirtualFileGroupDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef); 

        tableDef=TableDefs.buildVirtualFileTemplateDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef); 

        tableDef=TableDefs.buildActiveSystemDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef); 

        tableDef=TableDefs.buildAuditLogEventFilterDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef); 
        
        tableDef=TableDefs.buildSMAddressRuleDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef); 
        
        tableDef=TableDefs.buildEncryptedFolderDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef); 
        
        tableDef=TableDefs.buildWebUserRecentContactDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(),tableDef);

        // The dpa_gd_* tables register as a block, with dpa_big_sequence placed between
        // dpa_gd_notification and dpa_gd_audit_log.
        tableDef = TableDefs.buildGDItemDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildGDIUserDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildGDRevisionDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildGDCommentDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildGDDeviceDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);
        
        tableDef = TableDefs.buildGDIThumbDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildGDNotificationDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        // dpa_big_sequence registers far from dpa_sequence, even though both builders define the
        // same two columns.
        tableDef = TableDefs.buildBigSequenceDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildGDAuditLogDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildGDVolumeDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);
        
        tableDef = TableDefs.buildEmailTokenDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildTokenKeyValueDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        // The job and scheduling tables run from dpa_category through dpa_job_queue. The monitor
        // tables and dpa_active_job sit inside this run.
        tableDef = TableDefs.buildCategoryDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildProjectDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);
        
        tableDef = TableDefs.buildTaskDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildJobDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildQueuedJobDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildHolidayCalendarDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildHolidayDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildScheduleDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildFTPTypeDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildMonitorTypeDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildMonitorDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildMonitorDefinitionDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildMonitorActionDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildActionJobDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildCategoryVarDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildJobQueueDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        // The dashboard tables register in builder order: dashboard, gadget, gadget setting,
        // dashboard column, dashboard user.
        tableDef = TableDefs.buildDashboardDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildGadgetDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildGadgetSettingDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildDashboardColumnDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildDashboardUserDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildGlobalLogDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildGlobalLogValueDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);
        
        tableDef = TableDefs.buildJobFileLogDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);
        
        tableDef = TableDefs.buildAdminLogDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);
        
        tableDef = TableDefs.buildAdminLogDetailDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        // The domain tables register as a group: dpa_domain, its folder table, the user and group
        // link tables, then the setting table.
        tableDef = TableDefs.buildDomainDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildDomainFolderDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildUserDomainDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildGroupDomainDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildDomainSettingDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);
        
        // The secure-form tables register next. The dpa_sf_comp_* component tables come first,
        // then the web user and group links, then the payload table and the dpa_sfp_* tables.
        tableDef = TableDefs.buildSecureFormDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);
        
        tableDef = TableDefs.buildSFCompDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);
        
        tableDef = TableDefs.buildSFCompSettingDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildSFCompLayoutDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);
        
        tableDef = TableDefs.buildSFCompOptionsDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildSFCompParamsDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildSFWebUserDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildSFWebGroupDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildSFProjectVariableDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildSFPayloadDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildSFPVariableDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildSFPFileDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildSFPOptionsDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);
        
        // The four dpa_template tables register here, late in the sequence, although
        // buildTemplateDef and its link builders sit next to the user and group builders in the
        // file. The position of this call, not the position of the method, decides where they
        // appear in getTables.
        tableDef = TableDefs.buildTemplateDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);
        
        tableDef = TableDefs.buildTemplateGroupDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);
        
        tableDef = TableDefs.buildTemplateDomainDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);
        
        tableDef = TableDefs.buildTemplateRoleDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildPreferenceDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildWCBrandDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildWCBrandSettingDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);
        
        // dpa_pass_hist registers here, well after dpa_wu_pass_hist, even though the two builders
        // are adjacent in the file.
        tableDef=TableDefs.buildAdminUserPassHistDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);
 
        // The agent tables register as a block from dpa_agent to dpa_agent_group_job. The
        // location, contact, country and state tables follow them.
        tableDef=TableDefs.buildAgentDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildAgentAuthDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildAgentGroupDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildGroupAgentMapDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildAgentRegRuleDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildAgentNameSequenceDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildAgentTemplateDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);
        
        tableDef=TableDefs.buildAgentTemplateGroupDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildAgentUserPermDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildAgentGroupPermDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildAgentNotificationDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildAgentGroupJobDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildCompLocationDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildCompContactDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildCountryDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildStateProvinceDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);
        
        tableDef=TableDefs.buildStateCountryMapDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildSoftwareLibraryDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);
        
        tableDef=TableDefs.buildAS2RecipientDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        // The dpa_kms_* key vault tables register in this order: vault, vault domain, SSH keys,
        // web user SSH keys, PGP keys, PGP key types, certificates.
        tableDef=TableDefs.buildKeyVaultDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildKeyVaultDomainDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);
        
        tableDef=TableDefs.buildKeyVaultSSHKeysDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildKeyVaultSSHWebUserKeysDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildKeyVaultPGPKeysDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildKeyVaultPGPKeyTypesDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildKeyVaultCertificateDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildAlertNotificationTable();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildAgentLogTable();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildAgentAlertTable();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildAddonTable();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildMekTable();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildWCLinkDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildIgnoredPackageFile();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildSharedFile();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef = TableDefs.buildSharedFileUser();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildSMSCountryCodesTable();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildDeviceAuthTable();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildUserFilterTable();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);
        
        // The four dpa_sla* tables register together, starting with dpa_sla.
        tableDef=TableDefs.buildServiceLevelAgreement();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildServiceLevelAgreementAction();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildServiceLevelAgreementDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildServiceLevelAgreementEventLog();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildWebUserExtension();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildAddressBook();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildAddressBookContacts();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildAddressBookContactGroups();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildAddressBookContactGroupMap();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);
        
        tableDef=TableDefs.buildAddressBookWebUserMap();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildAddressBookWebGroupMap();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildSystemEventMap();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildAdminUserFPDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        // The dpa_as4_* tables register here as one run, ending with dpa_as4_usermsg.
        tableDef=TableDefs.buildAS4AuditLogDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildAS4AuditLogFileDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildAS4AuditLogMessageDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildAS4MPCDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildAS4SubcDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildAS4MPCEntriesDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildAS4MessagePropertiesDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildAS4SubchannelEntriesDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildAS4MPCAttachmentsDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildAS4PartnerIdDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildAS4FingerprintDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildAS4PullPModeDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildAS4PushPModeDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildAS4MPCNamesDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildAS4UserMessageDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        // The CC and BCC address tables for packages register here, far from
        // dpa_package_to_address. getTables therefore does not list them next to the other package
        // tables.
        tableDef=TableDefs.buildPackageCCAddressDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildPackageBCCAddressDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        // The PeSIT partner, file template, template-partner and audit log tables register here.
        // dpa_pesit_identification comes later, after the partner tables.
        tableDef=TableDefs.buildPesitPartnerDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildPesitFileTemplateDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildPesitFileTemplatePartnerDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildPesitAuditLogDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildSAMLFilterDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildPartnerDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildPartnerMetadataDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildPartnerDomainDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildPesitIdentificationDef();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildUsernameTable();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildAdminAPIKeyTable();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildUserKeyTable();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildPartnerDocumentTable();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildContentScanLogTable();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        tableDef=TableDefs.buildProcessedEDIDataTable();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);

        // dpa_edi_control_number is registered last, so it ends the getTables list. A table meant
        // to appear after it must be added below these two lines.
        tableDef=TableDefs.buildEDIControlNumberTable();
        TABLE_DEFINITIONS.put(tableDef.getTableName(), tableDef);
    }
    /**
     * Defines dpa_sequence with two columns, sequence_name then next_value. buildBigSequenceDef
     * defines the same two columns under dpa_big_sequence, so a column change meant for both
     * tables has to be made in both builders.
     */
    private static TableDefinition buildSequenceDef(){
        TableDefinition def = new TableDefinition();
        def.setTableName("dpa_sequence");
        def.addColumn("sequence_name");
        def.addColumn("next_value");
        return def;
    }
    /**
     * Defines dpa_setting as a two-column name and value table, setting_name followed by
     * setting_value. The same pair of names also ends dpa_login_method_setting,
     * dpa_domain_setting, dpa_wc_brand_setting, dpa_gadget_setting and dpa_sf_comp_setting, where
     * it follows each table's own id columns.
     */
    private static TableDefinition buildSettingDef() {
        final TableDefinition settingDef = new TableDefinition();
        settingDef.setTableName("dpa_setting");
        settingDef.addColumn("setting_name");
        settingDef.addColumn("setting_value");
        return settingDef;
    }
    /**
     * Defines dpa_setting_obj. Its first column name matches dpa_setting's; only the second column
     * differs, setting_obj instead of setting_value.
     */
    private static TableDefinition buildSettingObjectDef() {
        final TableDefinition settingObjDef = new TableDefinition();
        settingObjDef.setTableName("dpa_setting_obj");
        settingObjDef.addColumn("setting_name");
        settingObjDef.addColumn("setting_obj");
        return settingObjDef;
    }
    /**
     * Defines dpa_ghttps_audit_log with 26 columns. The first sixteen, event_id through remarks,
     * match the four audit-log builders that follow. This table then adds package_id and
     * recipient_email, and places payload_id and sms_phone before checksum. As a result, every
     * column after remarks sits at a different position here than in the other four tables.
     */
    private static TableDefinition buildGHTTPSAuditLogDef() {
        final TableDefinition auditLogDef = new TableDefinition();
        auditLogDef.setTableName("dpa_ghttps_audit_log");
        auditLogDef.addColumn("event_id");
        auditLogDef.addColumn("start_time");
        auditLogDef.addColumn("end_time");
        auditLogDef.addColumn("severity");
        auditLogDef.addColumn("local_ip");
        auditLogDef.addColumn("local_port");
        auditLogDef.addColumn("remote_ip");
        auditLogDef.addColumn("remote_port");
        auditLogDef.addColumn("session_id");
        auditLogDef.addColumn("user_name");
        auditLogDef.addColumn("command");
        auditLogDef.addColumn("event_type");
        auditLogDef.addColumn("time_taken");
        auditLogDef.addColumn("file_path");
        auditLogDef.addColumn("file_size");
        auditLogDef.addColumn("remarks");
        // These two columns have no counterpart in dpa_gftp_audit_log and its sibling tables. They
        // push system_name from position 17 there to position 19 here.
        auditLogDef.addColumn("package_id");
        auditLogDef.addColumn("recipient_email");
        auditLogDef.addColumn("system_name");
        auditLogDef.addColumn("user_id");
        auditLogDef.addColumn("virtual_path");
        auditLogDef.addColumn("indexed");
        auditLogDef.addColumn("domain_id");
        // payload_id and sms_phone sit between domain_id and checksum, so checksum stays the last
        // column, as in the other protocol audit logs.
        auditLogDef.addColumn("payload_id");
        auditLogDef.addColumn("sms_phone");
        auditLogDef.addColumn("checksum");
        return auditLogDef;
    }
    /**
     * Defines dpa_gftp_audit_log with 22 columns, in the same order as dpa_gftps_audit_log,
     * dpa_gofast_audit_log and dpa_gsftp_audit_log. The four builders differ only in the name
     * passed to setTableName. A column added to one for consistency needs the same addColumn line
     * in each of the others.
     */
    private static TableDefinition buildGFTPAuditLogDef() {
        final TableDefinition auditLogDef = new TableDefinition();
        auditLogDef.setTableName("dpa_gftp_audit_log");
        auditLogDef.addColumn("event_id");
        auditLogDef.addColumn("start_time");
        auditLogDef.addColumn("end_time");
        auditLogDef.addColumn("severity");
        auditLogDef.addColumn("local_ip");
        auditLogDef.addColumn("local_port");
        auditLogDef.addColumn("remote_ip");
        auditLogDef.addColumn("remote_port");
        auditLogDef.addColumn("session_id");
        auditLogDef.addColumn("user_name");
        auditLogDef.addColumn("command");
        auditLogDef.addColumn("event_type");
        auditLogDef.addColumn("time_taken");
        auditLogDef.addColumn("file_path");
        auditLogDef.addColumn("file_size");
        auditLogDef.addColumn("remarks");
        auditLogDef.addColumn("system_name");
        auditLogDef.addColumn("user_id");
        auditLogDef.addColumn("virtual_path");
        auditLogDef.addColumn("indexed");
        auditLogDef.addColumn("domain_id");
        auditLogDef.addColumn("checksum");
        return auditLogDef;
    }
    /**
     * Defines dpa_gftps_audit_log with the same 22 columns, in the same order, as
     * buildGFTPAuditLogDef.
     */
    private static TableDefinition buildGFTPSAuditLogDef() {
        final TableDefinition auditLogDef = new TableDefinition();
        auditLogDef.setTableName("dpa_gftps_audit_log");
        auditLogDef.addColumn("event_id");
        auditLogDef.addColumn("start_time");
        auditLogDef.addColumn("end_time");
        auditLogDef.addColumn("severity");
        auditLogDef.addColumn("local_ip");
        auditLogDef.addColumn("local_port");
        auditLogDef.addColumn("remote_ip");
        auditLogDef.addColumn("remote_port");
        auditLogDef.addColumn("session_id");
        auditLogDef.addColumn("user_name");
        auditLogDef.addColumn("command");
        auditLogDef.addColumn("event_type");
        auditLogDef.addColumn("time_taken");
        auditLogDef.addColumn("file_path");
        auditLogDef.addColumn("file_size");
        auditLogDef.addColumn("remarks");
        auditLogDef.addColumn("system_name");
        auditLogDef.addColumn("user_id");
        auditLogDef.addColumn("virtual_path");
        auditLogDef.addColumn("indexed");
        auditLogDef.addColumn("domain_id");
        auditLogDef.addColumn("checksum");
        return auditLogDef;
    }
    /**
     * Defines dpa_gofast_audit_log with the 22-column audit layout shared with the gftp, gftps and
     * gsftp tables. It lacks the four extra columns of dpa_ghttps_audit_log.
     */
    private static TableDefinition buildGoFastAuditLogDef() {
        final TableDefinition auditLogDef = new TableDefinition();
        auditLogDef.setTableName("dpa_gofast_audit_log");
        auditLogDef.addColumn("event_id");
        auditLogDef.addColumn("start_time");
        auditLogDef.addColumn("end_time");
        auditLogDef.addColumn("severity");
        auditLogDef.addColumn("local_ip");
        auditLogDef.addColumn("local_port");
        auditLogDef.addColumn("remote_ip");
        auditLogDef.addColumn("remote_port");
        auditLogDef.addColumn("session_id");
        auditLogDef.addColumn("user_name");
        auditLogDef.addColumn("command");
        auditLogDef.addColumn("event_type");
        auditLogDef.addColumn("time_taken");
        auditLogDef.addColumn("file_path");
        auditLogDef.addColumn("file_size");
        auditLogDef.addColumn("remarks");
        auditLogDef.addColumn("system_name");
        auditLogDef.addColumn("user_id");
        auditLogDef.addColumn("virtual_path");
        auditLogDef.addColumn("indexed");
        auditLogDef.addColumn("domain_id");
        auditLogDef.addColumn("checksum");
        return auditLogDef;
    }
    /**
     * Defines dpa_gsftp_audit_log with the same 22-column layout as the three builders above,
     * ending with indexed, domain_id and checksum.
     */
    private static TableDefinition buildGSFTPAuditLogDef() {
        final TableDefinition auditLogDef = new TableDefinition();
        auditLogDef.setTableName("dpa_gsftp_audit_log");
        auditLogDef.addColumn("event_id");
        auditLogDef.addColumn("start_time");
        auditLogDef.addColumn("end_time");
        auditLogDef.addColumn("severity");
        auditLogDef.addColumn("local_ip");
        auditLogDef.addColumn("local_port");
        auditLogDef.addColumn("remote_ip");
        auditLogDef.addColumn("remote_port");
        auditLogDef.addColumn("session_id");
        auditLogDef.addColumn("user_name");
        auditLogDef.addColumn("command");
        auditLogDef.addColumn("event_type");
        auditLogDef.addColumn("time_taken");
        auditLogDef.addColumn("file_path");
        auditLogDef.addColumn("file_size");
        auditLogDef.addColumn("remarks");
        auditLogDef.addColumn("system_name");
        auditLogDef.addColumn("user_id");
        auditLogDef.addColumn("virtual_path");
        auditLogDef.addColumn("indexed");
        auditLogDef.addColumn("domain_id");
        auditLogDef.addColumn("checksum");
        return auditLogDef;
    }
    /**
     * Defines dpa_user with 27 columns, starting with user_id, user_name and its user_name_lc
     * companion. Several names recur in dpa_web_user, such as user_pass, user_pass_alg,
     * pwd_changed_on, totp_secret, sms_country_name and mobile_phone. The two builders are
     * independent, and a shared column does not sit at the same position in both tables.
     */
    private static TableDefinition buildUserDef() {
        final TableDefinition userDef = new TableDefinition();
        userDef.setTableName("dpa_user");
        userDef.addColumn("user_id");
        userDef.addColumn("user_name");
        userDef.addColumn("user_name_lc");
        userDef.addColumn("user_desc");
        userDef.addColumn("user_pass");
        userDef.addColumn("user_email");
        userDef.addColumn("enabled");
        userDef.addColumn("sys_user");
        userDef.addColumn("last_login_date");
        userDef.addColumn("home_dir");
        userDef.addColumn("restrict_to_home");
        userDef.addColumn("file_permissions");
        userDef.addColumn("created_by");
        userDef.addColumn("created_on");
        userDef.addColumn("modified_by");
        userDef.addColumn("modified_on");
        // This table spells the column login_method, while dpa_group and dpa_web_group use
        // login_method_id. getColumns reports whichever exact string is passed here.
        userDef.addColumn("login_method");
        userDef.addColumn("user_pass_alg");
        userDef.addColumn("pwd_changed_on");
        userDef.addColumn("pwd_exp_sent_on");
        userDef.addColumn("two_factor_type");
        userDef.addColumn("totp_secret");
        userDef.addColumn("user_phone");
        userDef.addColumn("sms_country_name");
        userDef.addColumn("mobile_phone");
        userDef.addColumn("auth_type");
        userDef.addColumn("san_dn_validations");
        return userDef;
    }
    /**
     * Defines dpa_template with 14 columns. Apart from the template_id, template_name,
     * template_name_lc and template_desc header, every column name also appears in dpa_user:
     * home_dir, restrict_to_home, file_permissions, login_method, the created and modified
     * columns, two_factor_type and auth_type. The method sits beside the user builders, but its
     * registration comes late in buildTableDefinitions.
     */
    private static TableDefinition buildTemplateDef() {
        final TableDefinition userDef = new TableDefinition();
        userDef.setTableName("dpa_template");
        userDef.addColumn("template_id");
        userDef.addColumn("template_name");
        userDef.addColumn("template_name_lc");
        userDef.addColumn("template_desc");
        userDef.addColumn("home_dir");
        userDef.addColumn("restrict_to_home");
        userDef.addColumn("file_permissions");
        userDef.addColumn("login_method");
        userDef.addColumn("created_by");
        userDef.addColumn("created_on");
        userDef.addColumn("modified_by");
        userDef.addColumn("modified_on");
        userDef.addColumn("two_factor_type");
        userDef.addColumn("auth_type");
        return userDef;
    }
    /**
     * Defines dpa_group with 11 columns. login_method_id and ldap_group_dn are its last two
     * columns, and dpa_web_group carries both names as well.
     */
    private static TableDefinition buildGroupDef() {
        final TableDefinition groupDef = new TableDefinition();
        groupDef.setTableName("dpa_group");
        groupDef.addColumn("group_id");
        groupDef.addColumn("group_name");
        groupDef.addColumn("group_name_lc");
        groupDef.addColumn("group_desc");
        groupDef.addColumn("sys_group");
        groupDef.addColumn("created_by");
        groupDef.addColumn("created_on");
        groupDef.addColumn("modified_by");
        groupDef.addColumn("modified_on");
        groupDef.addColumn("login_method_id");
        groupDef.addColumn("ldap_group_dn");
        return groupDef;
    }
    /**
     * Defines dpa_role with 10 columns: the role_id, role_name and role_desc header, the four
     * created and modified columns, then iam_policy, role_type and object_id last.
     */
    private static TableDefinition buildRoleDef() {
        final TableDefinition roleDef = new TableDefinition();
        roleDef.setTableName("dpa_role");
        roleDef.addColumn("role_id");
        roleDef.addColumn("role_name");
        roleDef.addColumn("role_desc");
        roleDef.addColumn("created_by");
        roleDef.addColumn("created_on");
        roleDef.addColumn("modified_by");
        roleDef.addColumn("modified_on");
        roleDef.addColumn("iam_policy");
        roleDef.addColumn("role_type");
        roleDef.addColumn("object_id");
        return roleDef;
    }
    /**
     * Defines dpa_user_role as two columns, user_id then role_id. These match the first column
     * names of dpa_user and dpa_role.
     */
    private static TableDefinition buildUserRoleDef() {
        final TableDefinition userRoleDef = new TableDefinition();
        userRoleDef.setTableName("dpa_user_role");
        userRoleDef.addColumn("user_id");
        userRoleDef.addColumn("role_id");
        return userRoleDef;
    }
    /**
     * Defines dpa_user_group with user_id then group_id. dpa_web_user_group uses the same two
     * names in the same order under a different table name.
     */
    private static TableDefinition buildUserGroupDef() {
        final TableDefinition userGroupDef = new TableDefinition();
        userGroupDef.setTableName("dpa_user_group");
        userGroupDef.addColumn("user_id");
        userGroupDef.addColumn("group_id");
        return userGroupDef;
    }
    /**
     * Defines dpa_template_group with template_id then group_id. buildWebUserTemplateGroupDef and
     * buildAgentTemplateGroupDef produce the same pair of names for their own tables.
     */
    private static TableDefinition buildTemplateGroupDef() {
        final TableDefinition templateGroupDef = new TableDefinition();
        templateGroupDef.setTableName("dpa_template_group");
        templateGroupDef.addColumn("template_id");
        templateGroupDef.addColumn("group_id");
        return templateGroupDef;
    }
    /**
     * Defines dpa_template_domain with template_id then domain_id. domain_id is also the first
     * column of dpa_domain.
     */
    private static TableDefinition buildTemplateDomainDef() {
        final TableDefinition templateDomainDef = new TableDefinition();
        templateDomainDef.setTableName("dpa_template_domain");
        templateDomainDef.addColumn("template_id");
        templateDomainDef.addColumn("domain_id");
        return templateDomainDef;
    }
    /**
     * Defines dpa_template_role with template_id then role_id, the template counterpart of
     * dpa_user_role.
     */
    private static TableDefinition buildTemplateRoleDef() {
        final TableDefinition templateRoleDef = new TableDefinition();
        templateRoleDef.setTableName("dpa_template_role");
        templateRoleDef.addColumn("template_id");
        templateRoleDef.addColumn("role_id");
        return templateRoleDef;
    }
    /**
     * Defines dpa_group_role with group_id then role_id. It completes the three role and group
     * link tables registered together.
     */
    private static TableDefinition buildGroupRoleDef() {
        final TableDefinition groupRoleDef = new TableDefinition();
        groupRoleDef.setTableName("dpa_group_role");
        groupRoleDef.addColumn("group_id");
        groupRoleDef.addColumn("role_id");
        return groupRoleDef;
    }
    /**
     * Defines dpa_web_user with 90 columns, the largest column list of any builder here. It starts
     * with identity and contact columns, then per-service auth type columns, password policy, the
     * created and modified block and IP filter flags. A long run of service-specific settings
     * follows. Most names also appear in dpa_web_user_template, but in a different order. For
     * example, certificate_key_location comes after the as2_signature_key columns here and before
     * them in the template.
     */
    private static TableDefinition buildWebUserDef() {
        final TableDefinition userDef = new TableDefinition();
        userDef.setTableName("dpa_web_user");
        userDef.addColumn("user_id");
        userDef.addColumn("user_name");
        userDef.addColumn("user_name_lc");
        userDef.addColumn("user_fname");
        userDef.addColumn("user_lname");
        userDef.addColumn("user_desc");
        userDef.addColumn("user_email");
        userDef.addColumn("user_org");
        userDef.addColumn("user_phone");
        userDef.addColumn("user_pass");
        // Only three service auth types are listed here. gftpes_auth_type, gas2_auth_type,
        // gofast_auth_type and pesit_auth_type are added further down, so column position does not
        // group the auth types together.
        userDef.addColumn("ghttps_auth_type");
        userDef.addColumn("gftps_auth_type");
        userDef.addColumn("gsftp_auth_type");
        userDef.addColumn("enabled");
        userDef.addColumn("expires_on");
        userDef.addColumn("pwd_exp_interval");
        userDef.addColumn("pwd_changed_on");
        userDef.addColumn("force_pwd_change");
        userDef.addColumn("service_permissions");
        userDef.addColumn("last_login_date");
        userDef.addColumn("login_attempts");
        userDef.addColumn("created_by");
        userDef.addColumn("created_on");
        userDef.addColumn("modified_by");
        userDef.addColumn("modified_on");
        userDef.addColumn("ip_filter_enabled");
        userDef.addColumn("ip_filter_type");
        userDef.addColumn("login_method");
        userDef.addColumn("inactive_days");
        userDef.addColumn("gftpes_auth_type");
        userDef.addColumn("ftpes_fingerprint");
        userDef.addColumn("ftps_fingerprint");
        userDef.addColumn("change_password_permission");
        // The as2_* columns start here. Later AS2 settings, such as as2_require_authentication and
        // the signature key location columns, are added further down rather than beside these.
        userDef.addColumn("as2_id");
        userDef.addColumn("as2_signature_alias");
        userDef.addColumn("as2_upload_dir");
        userDef.addColumn("as2_when_file_exist");
        userDef.addColumn("as2_require_encryption");
        userDef.addColumn("as2_require_signature");
        userDef.addColumn("as2_mdn_approval");
        userDef.addColumn("secure_mail_permission");    
        userDef.addColumn("approved");
        userDef.addColumn("approved_by");
        userDef.addColumn("approved_on");
        userDef.addColumn("pwd_exp_sent_on");
        userDef.addColumn("max_sessions");
        userDef.addColumn("invite_user_permission");
        userDef.addColumn("invited_by");
        userDef.addColumn("invited_on");
        userDef.addColumn("limit_time");
        userDef.addColumn("limit_time_start");
        userDef.addColumn("limit_time_end");
        userDef.addColumn("limit_days");
        userDef.addColumn("limit_days_of_week");
        userDef.addColumn("view_activity_permission");
        userDef.addColumn("user_pass_alg");
        userDef.addColumn("uek");
        userDef.addColumn("uek_iv");
        userDef.addColumn("go_drive_permission");
        userDef.addColumn("gd_access");
        userDef.addColumn("secure_folder_permission");
        userDef.addColumn("gd_limit_space");
        userDef.addColumn("gd_disk_quota");
        userDef.addColumn("gd_disk_quota_unit");
        userDef.addColumn("gd_lic_activation");
        userDef.addColumn("as2_require_authentication");
        userDef.addColumn("gas2_auth_type");
        userDef.addColumn("as2_fingerprint");
        userDef.addColumn("past_expiration");
        userDef.addColumn("as2_mdn_signature_alg_format");
        userDef.addColumn("ghttps_two_factor_type");
        userDef.addColumn("gofast_auth_type");
        userDef.addColumn("gofast_fingerprint");
        // domain_id appears here, near the end of this table. In the protocol audit logs it comes
        // just before checksum.
        userDef.addColumn("domain_id");
        userDef.addColumn("secure_form_permission");
        userDef.addColumn("as2_signature_key_location");
        userDef.addColumn("as2_signature_key_vault_name");
        userDef.addColumn("as2_signature_key_name");
        userDef.addColumn("certificate_key_location");
        userDef.addColumn("certificate_key_vault_name");
        userDef.addColumn("gd_link_permission");
        userDef.addColumn("totp_secret");
        userDef.addColumn("sms_country_name");
        userDef.addColumn("mobile_phone");
        userDef.addColumn("personal_address_book");
        userDef.addColumn("address_book_restriction");
        userDef.addColumn("sm_lic_activation");
        userDef.addColumn("pesit_auth_type");
        userDef.addColumn("pesit_fingerprint");
        // pesit_enabled is the last column. dpa_web_user_template carries pesit_auth_type but
        // neither pesit_fingerprint nor pesit_enabled.
        userDef.addColumn("pesit_enabled");
        return userDef;
    }
    /**
     * Defines dpa_web_group with 27 columns. Each column after the created and modified block also
     * appears by name in dpa_web_user or dpa_group. Examples are the permission columns, the gd_*
     * quota columns, login_method_id, ldap_group_dn and the address book columns.
     */
    private static TableDefinition buildWebGroupDef() {
        final TableDefinition groupDef = new TableDefinition();
        groupDef.setTableName("dpa_web_group");
        groupDef.addColumn("group_id");
        groupDef.addColumn("group_name");
        groupDef.addColumn("group_name_lc");
        groupDef.addColumn("group_desc");
        groupDef.addColumn("sys_group");
        groupDef.addColumn("service_permissions");
        groupDef.addColumn("created_by");
        groupDef.addColumn("created_on");
        groupDef.addColumn("modified_by");
        groupDef.addColumn("modified_on");
        groupDef.addColumn("change_password_permission");
        groupDef.addColumn("secure_mail_permission");    
        groupDef.addColumn("invite_user_permission");
        groupDef.addColumn("view_activity_permission");
        groupDef.addColumn("login_method_id");
        groupDef.addColumn("ldap_group_dn");
        groupDef.addColumn("go_drive_permission");
        groupDef.addColumn("gd_access");
        groupDef.addColumn("secure_folder_permission");
        groupDef.addColumn("gd_limit_space");
        groupDef.addColumn("gd_disk_quota");
        groupDef.addColumn("gd_disk_quota_unit");
        groupDef.addColumn("domain_id");
        groupDef.addColumn("secure_form_permission");
        groupDef.addColumn("gd_link_permission");
        groupDef.addColumn("personal_address_book");
        groupDef.addColumn("address_book_restriction");
        return groupDef;
    }
    /**
     * Defines dpa_web_user_group with user_id then group_id, the same pair of names that
     * dpa_user_group uses.
     */
    private static TableDefinition buildWebUserGroupDef() {
        final TableDefinition userGroupDef = new TableDefinition();
        userGroupDef.setTableName("dpa_web_user_group");
        userGroupDef.addColumn("user_id");
        userGroupDef.addColumn("group_id");
        return userGroupDef;
    }
    /**
     * Defines dpa_res_type with 8 columns, keyed by name on type_code. dpa_resource names its type
     * column res_type rather than type_code.
     */
    private static TableDefinition buildResTypeDef() {
        final TableDefinition resTypeDef = new TableDefinition();
        resTypeDef.setTableName("dpa_res_type");
        resTypeDef.addColumn("type_code");
        resTypeDef.addColumn("type_name");
        resTypeDef.addColumn("type_desc");
        resTypeDef.addColumn("display_order");
        resTypeDef.addColumn("bean_class");
        resTypeDef.addColumn("small_icon");
        resTypeDef.addColumn("large_icon");
        resTypeDef.addColumn("agent_type");
        return resTypeDef;
    }
    /**
     * Defines dpa_resource with 13 columns. After the usual header and the created and modified
     * block, it ends with domain_id, agent_id, agent_group_id and res_addon_uuid. The last of
     * these shares its suffix with the addon_uuid column of dpa_addon.
     */
    private static TableDefinition buildResourceDef() {
        final TableDefinition resourceDef = new TableDefinition();
        resourceDef.setTableName("dpa_resource");
        resourceDef.addColumn("res_id");
        resourceDef.addColumn("res_type");
        resourceDef.addColumn("res_name");
        resourceDef.addColumn("res_name_lc");
        resourceDef.addColumn("res_desc");
        resourceDef.addColumn("created_by");
        resourceDef.addColumn("created_on");
        resourceDef.addColumn("modified_by");
        resourceDef.addColumn("modified_on");
        resourceDef.addColumn("domain_id");
        resourceDef.addColumn("agent_id");
        resourceDef.addColumn("agent_group_id");
        resourceDef.addColumn("res_addon_uuid");
        return resourceDef;
    }
    /**
     * Defines dpa_res_obj with res_id and res_obj. res_id is also the first column of
     * dpa_resource.
     */
    private static TableDefinition buildResObjDef() {
        final TableDefinition resObjDef = new TableDefinition();
        resObjDef.setTableName("dpa_res_obj");
        resObjDef.addColumn("res_id");
        resObjDef.addColumn("res_obj");
        return resObjDef;
    }
    /**
     * Defines dpa_event_type with 4 columns, ending in triggers_allowed. event_type_id is also a
     * column of dpa_trigger, dpa_trigger_log and dpa_att_evt_map.
     */
    private static TableDefinition buildEventTypeDef() {
        final TableDefinition eventTypeDef = new TableDefinition();
        eventTypeDef.setTableName("dpa_event_type");
        eventTypeDef.addColumn("event_type_id");
        eventTypeDef.addColumn("event_type_name");
        eventTypeDef.addColumn("event_type_desc");
        eventTypeDef.addColumn("triggers_allowed");
        return eventTypeDef;
    }
    /**
     * Defines dpa_trigger with 17 columns. The last three, proj_loc, run_user and user_password,
     * recur consecutively in dpa_queued_job, dpa_schedule, dpa_monitor, dpa_secure_form and
     * dpa_sla.
     */
    private static TableDefinition buildTriggerDef() {
        final TableDefinition triggerDef = new TableDefinition();
        triggerDef.setTableName("dpa_trigger");
        triggerDef.addColumn("trg_id");
        triggerDef.addColumn("trg_name");
        triggerDef.addColumn("trg_name_lc");
        triggerDef.addColumn("trg_desc");
        triggerDef.addColumn("trg_status");
        triggerDef.addColumn("trg_stop_processing");
        triggerDef.addColumn("event_type_id");
        triggerDef.addColumn("priority");
        triggerDef.addColumn("service");
        triggerDef.addColumn("created_by");
        triggerDef.addColumn("created_on");
        triggerDef.addColumn("modified_by");
        triggerDef.addColumn("modified_on");
        triggerDef.addColumn("domain_id");
        triggerDef.addColumn("proj_loc");
        triggerDef.addColumn("run_user");
        triggerDef.addColumn("user_password");
        return triggerDef;
    }
    /**
     * Defines dpa_trigger_log with 12 columns, keyed by name on trg_event_id. It ends with
     * indexed, domain_id and checksum, the same final three as the 22-column protocol audit logs.
     */
    private static TableDefinition buildTriggerLogDef() {
        TableDefinition triggerLogDef = new TableDefinition();
        triggerLogDef.setTableName("dpa_trigger_log");
        triggerLogDef.addColumn("trg_event_id");
        triggerLogDef.addColumn("trg_id");
        triggerLogDef.addColumn("service");
        triggerLogDef.addColumn("trg_name");
        triggerLogDef.addColumn("event_type_id");
        triggerLogDef.addColumn("status");
        triggerLogDef.addColumn("start_time");
        triggerLogDef.addColumn("end_time");
        triggerLogDef.addColumn("time_taken");
        triggerLogDef.addColumn("indexed");
        triggerLogDef.addColumn("domain_id");
        triggerLogDef.addColumn("checksum");
        return triggerLogDef;
    }
    /**
     * Defines dpa_trigger_log_detail with 6 columns. It repeats trg_event_id and trg_id from
     * dpa_trigger_log and ends with checksum.
     */
    private static TableDefinition buildTriggerLogDetailDef() {
        TableDefinition triggerLogDetailDef = new TableDefinition();
        triggerLogDetailDef.setTableName("dpa_trigger_log_detail");
        triggerLogDetailDef.addColumn("trg_event_id");
        triggerLogDetailDef.addColumn("trg_id");
        triggerLogDetailDef.addColumn("log_time");
        triggerLogDetailDef.addColumn("severity");
        triggerLogDetailDef.addColumn("remarks");
        triggerLogDetailDef.addColumn("checksum");
        return triggerLogDetailDef;
    }
    /**
     * Defines dpa_trigger_action with 3 columns: trg_id, action_type and action_obj.
     * dpa_monitor_action and dpa_sla_action use action_type with action_def instead.
     */
    private static TableDefinition buildTriggerActionDef() {
        final TableDefinition triggerActionDef = new TableDefinition();
        triggerActionDef.setTableName("dpa_trigger_action");
        triggerActionDef.addColumn("trg_id");
        triggerActionDef.addColumn("action_type");
        triggerActionDef.addColumn("action_obj");
        return triggerActionDef;
    }
    /**
     * Defines dpa_att_data_type with type_name and type_desc. type_name is also the first column
     * of dpa_type_exp_map.
     */
    private static TableDefinition buildAttDataTypeDef() {
        final TableDefinition attDataTypeDef = new TableDefinition();
        attDataTypeDef.setTableName("dpa_att_data_type");
        attDataTypeDef.addColumn("type_name");
        attDataTypeDef.addColumn("type_desc");
        return attDataTypeDef;
    }
    /**
     * Defines dpa_attribute with 5 columns. att_id is reused by dpa_trigger_condition and
     * dpa_att_evt_map.
     */
    private static TableDefinition buildAttributeDef() {
        final TableDefinition attributeDef = new TableDefinition();
        attributeDef.setTableName("dpa_attribute");
        attributeDef.addColumn("att_id");
        attributeDef.addColumn("att_name");
        attributeDef.addColumn("data_type");
        attributeDef.addColumn("att_desc");
        attributeDef.addColumn("sort_order");
        return attributeDef;
    }
    /**
     * Defines dpa_expression with 3 columns. exp_id appears again in dpa_trigger_condition and
     * dpa_type_exp_map.
     */
    private static TableDefinition buildExpressionDef() {
        final TableDefinition expressionDef = new TableDefinition();
        expressionDef.setTableName("dpa_expression");
        expressionDef.addColumn("exp_id");
        expressionDef.addColumn("exp_name");
        expressionDef.addColumn("exp_desc");
        return expressionDef;
    }
    /**
     * Defines dpa_trigger_condition with 8 columns. The trg_id, att_id and exp_id names match
     * first columns elsewhere in the catalogue, and priority comes last.
     */
    private static TableDefinition buildTriggerConditionDef() {
        final TableDefinition triggerCondDef = new TableDefinition();
        triggerCondDef.setTableName("dpa_trigger_condition");
        triggerCondDef.addColumn("trg_id");
        triggerCondDef.addColumn("att_id");
        triggerCondDef.addColumn("exp_id");
        triggerCondDef.addColumn("cond_value");
        triggerCondDef.addColumn("open_paren");
        triggerCondDef.addColumn("close_paren");
        triggerCondDef.addColumn("operand");
        triggerCondDef.addColumn("priority");
        return triggerCondDef;
    }
    /**
     * Defines dpa_att_evt_map with event_type_id first and att_id second.
     */
    private static TableDefinition buildAttEvtMapDef() {
        final TableDefinition attEvtDef = new TableDefinition();
        attEvtDef.setTableName("dpa_att_evt_map");
        attEvtDef.addColumn("event_type_id");
        attEvtDef.addColumn("att_id");
        return attEvtDef;
    }
    /**
     * Defines dpa_type_exp_map with type_name then exp_id, pairing the first columns of
     * dpa_att_data_type and dpa_expression.
     */
    private static TableDefinition buildTypeExpMapDef() {
        final TableDefinition typeExpDef = new TableDefinition();
        typeExpDef.setTableName("dpa_type_exp_map");
        typeExpDef.addColumn("type_name");
        typeExpDef.addColumn("exp_id");
        return typeExpDef;
    }
    /**
     * Defines dpa_ip_filter with 8 columns. Here the created and modified block comes right after
     * entry_id, before entry_label, entry_def and entry_type.
     */
    private static TableDefinition buildIPFilterDef() {
        final TableDefinition ipFilterDef = new TableDefinition();
        ipFilterDef.setTableName("dpa_ip_filter");
        ipFilterDef.addColumn("entry_id");
        ipFilterDef.addColumn("created_by");
        ipFilterDef.addColumn("created_on");
        ipFilterDef.addColumn("modified_by");
        ipFilterDef.addColumn("modified_on");
        ipFilterDef.addColumn("entry_label");
        ipFilterDef.addColumn("entry_def");
        ipFilterDef.addColumn("entry_type");
        return ipFilterDef;
    }
    /**
     * Defines dpa_ip_filter_cidr with entry_id and cidr.
     */
    private static TableDefinition buildIPFilterCIDRDef() {
        final TableDefinition ipFilterCIDRDef = new TableDefinition();
        ipFilterCIDRDef.setTableName("dpa_ip_filter_cidr");
        ipFilterCIDRDef.addColumn("entry_id");
        ipFilterCIDRDef.addColumn("cidr");
        return ipFilterCIDRDef;
    }
    /**
     * Defines dpa_web_user_ip_filter. Its second column is entry_def, not entry_id.
     */
    private static TableDefinition buildWebUserIPFilterDef() {
        final TableDefinition userIPFilterDef = new TableDefinition();
        userIPFilterDef.setTableName("dpa_web_user_ip_filter");
        userIPFilterDef.addColumn("user_id");
        userIPFilterDef.addColumn("entry_def");
        return userIPFilterDef;
    }
    /**
     * Defines dpa_web_user_cidr with user_id and cidr. It has the same shape as
     * dpa_ip_filter_cidr, with user_id in place of entry_id.
     */
    private static TableDefinition buildWebUserCIDRDef() {
        final TableDefinition userCIDRDef = new TableDefinition();
        userCIDRDef.setTableName("dpa_web_user_cidr");
        userCIDRDef.addColumn("user_id");
        userCIDRDef.addColumn("cidr");
        return userCIDRDef;
    }
    /**
     * Defines dpa_login_method with 14 columns. Here created_on precedes created_by and
     * modified_on precedes modified_by, the reverse of builders such as dpa_user. dpa_partner,
     * dpa_as4_mpc and dpa_user_filter share this reversed order.
     */
    private static TableDefinition buildLoginMethodDef() {
        final TableDefinition loginMethodDef = new TableDefinition();
        loginMethodDef.setTableName("dpa_login_method");
        loginMethodDef.addColumn("method_id");
        loginMethodDef.addColumn("method_name");
        loginMethodDef.addColumn("method_name_lc");
        loginMethodDef.addColumn("method_desc");
        loginMethodDef.addColumn("method_type");
        loginMethodDef.addColumn("editable");
        loginMethodDef.addColumn("created_on");
        loginMethodDef.addColumn("created_by");
        loginMethodDef.addColumn("modified_on");
        loginMethodDef.addColumn("modified_by");
        loginMethodDef.addColumn("visible");
        loginMethodDef.addColumn("last_sync_on");
        loginMethodDef.addColumn("next_sync_on");
        loginMethodDef.addColumn("user_type");
        return loginMethodDef;
    }
    /**
     * Defines dpa_login_method_setting as method_id followed by the setting_name and setting_value
     * pair used by dpa_setting.
     */
    private static TableDefinition buildLoginMethodSettingDef() {
        final TableDefinition loginMethodSettingDef = new TableDefinition();
        loginMethodSettingDef.setTableName("dpa_login_method_setting");
        loginMethodSettingDef.addColumn("method_id");
        loginMethodSettingDef.addColumn("setting_name");
        loginMethodSettingDef.addColumn("setting_value");
        return loginMethodSettingDef;
    }
    /**
     * Defines dpa_web_user_template with 59 columns. Apart from the template_* header and the
     * generate_pwd, display_pwd, email_pwd and expires_after columns, every column name also
     * appears in dpa_web_user. Their relative order differs, so positions cannot be copied from
     * one table to the other.
     */
    private static TableDefinition buildWebUserTemplateDef() {
        final TableDefinition userTemplateDef = new TableDefinition();
        userTemplateDef.setTableName("dpa_web_user_template");
        userTemplateDef.addColumn("template_id");
        userTemplateDef.addColumn("template_name");
        userTemplateDef.addColumn("template_name_lc");
        userTemplateDef.addColumn("template_desc");
        userTemplateDef.addColumn("ghttps_auth_type");
        userTemplateDef.addColumn("gftps_auth_type");
        userTemplateDef.addColumn("gsftp_auth_type");
        userTemplateDef.addColumn("pwd_exp_interval");
        userTemplateDef.addColumn("force_pwd_change");
        userTemplateDef.addColumn("service_permissions");
        userTemplateDef.addColumn("created_by");
        userTemplateDef.addColumn("created_on");
        userTemplateDef.addColumn("modified_by");
        userTemplateDef.addColumn("modified_on");
        userTemplateDef.addColumn("ip_filter_enabled");
        userTemplateDef.addColumn("ip_filter_type");
        // These four columns exist only in this table. They sit between the IP filter columns and
        // login_method.
        userTemplateDef.addColumn("generate_pwd");
        userTemplateDef.addColumn("display_pwd");
        userTemplateDef.addColumn("email_pwd");
        userTemplateDef.addColumn("expires_after");
        userTemplateDef.addColumn("login_method");
        userTemplateDef.addColumn("inactive_days");
        userTemplateDef.addColumn("gftpes_auth_type");
        userTemplateDef.addColumn("change_password_permission");
        userTemplateDef.addColumn("as2_upload_dir");
        userTemplateDef.addColumn("as2_when_file_exist");
        userTemplateDef.addColumn("as2_require_encryption");
        userTemplateDef.addColumn("as2_require_signature");
        userTemplateDef.addColumn("as2_mdn_approval");    
        userTemplateDef.addColumn("secure_mail_permission");    
        userTemplateDef.addColumn("max_sessions");    
        userTemplateDef.addColumn("invite_user_permission");    
        userTemplateDef.addColumn("limit_time");
        userTemplateDef.addColumn("limit_time_start");
        userTemplateDef.addColumn("limit_time_end");
        userTemplateDef.addColumn("limit_days");
        userTemplateDef.addColumn("limit_days_of_week");
        userTemplateDef.addColumn("view_activity_permission");    
        userTemplateDef.addColumn("go_drive_permission");    
        userTemplateDef.addColumn("gd_access");    
        userTemplateDef.addColumn("secure_folder_permission");
        userTemplateDef.addColumn("gd_limit_space");    
        userTemplateDef.addColumn("gd_disk_quota");    
        userTemplateDef.addColumn("gd_disk_quota_unit");    
        userTemplateDef.addColumn("as2_require_authentication");
        userTemplateDef.addColumn("gas2_auth_type");
        userTemplateDef.addColumn("as2_mdn_signature_alg_format");
        userTemplateDef.addColumn("ghttps_two_factor_type");
        userTemplateDef.addColumn("gofast_auth_type");
        userTemplateDef.addColumn("domain_id");
        userTemplateDef.addColumn("secure_form_permission");
        userTemplateDef.addColumn("certificate_key_location");    
        userTemplateDef.addColumn("certificate_key_vault_name");    
        userTemplateDef.addColumn("as2_signature_key_location");    
        userTemplateDef.addColumn("as2_signature_key_vault_name");
        userTemplateDef.addColumn("gd_link_permission");
        userTemplateDef.addColumn("personal_address_book");
        userTemplateDef.addColumn("address_book_restriction");
        userTemplateDef.addColumn("pesit_auth_type");
        return userTemplateDef;
    }
    /**
     * Defines dpa_web_user_template_group with template_id then group_id.
     */
    private static TableDefinition buildWebUserTemplateGroupDef() {
        final TableDefinition templateGroupDef = new TableDefinition();
        templateGroupDef.setTableName("dpa_web_user_template_group");
        templateGroupDef.addColumn("template_id");
        templateGroupDef.addColumn("group_id");
        return templateGroupDef;
    }
    /**
     * Defines dpa_web_user_template_ip_fltr. It mirrors dpa_web_user_ip_filter, with template_id
     * in place of user_id.
     */
    private static TableDefinition buildWebUserTemplateIPFltrDef() {
        final TableDefinition templateIPFltrDef = new TableDefinition();
        templateIPFltrDef.setTableName("dpa_web_user_template_ip_fltr");
        templateIPFltrDef.addColumn("template_id");
        templateIPFltrDef.addColumn("entry_def");
        return templateIPFltrDef;
    }
    /**
     * Defines dpa_wu_pass_hist with 5 columns. Their names and order are identical to
     * dpa_pass_hist from buildAdminUserPassHistDef, so a change meant for both must be made in
     * both methods.
     */
    private static TableDefinition buildWebUserPassHistDef() {
        final TableDefinition passHistoryDef = new TableDefinition();
        passHistoryDef.setTableName("dpa_wu_pass_hist");
        passHistoryDef.addColumn("hist_id");
        passHistoryDef.addColumn("user_id");
        passHistoryDef.addColumn("pass_val");
        passHistoryDef.addColumn("created_on");
        passHistoryDef.addColumn("pass_val_alg");
        return passHistoryDef;
    }
    /**
     * Defines dpa_pass_hist with the same five columns, in the same order, as dpa_wu_pass_hist.
     * The builders differ only in the table name.
     */
    private static TableDefinition buildAdminUserPassHistDef() {
        final TableDefinition adminPassHistoryDef = new TableDefinition();
        adminPassHistoryDef.setTableName("dpa_pass_hist");
        adminPassHistoryDef.addColumn("hist_id");
        adminPassHistoryDef.addColumn("user_id");
        adminPassHistoryDef.addColumn("pass_val");
        adminPassHistoryDef.addColumn("created_on");
        adminPassHistoryDef.addColumn("pass_val_alg");
        return adminPassHistoryDef;
    }
    /**
     * Defines dpa_wu_https_fp with user_id and https_fingerprint.
     */
    private static TableDefinition buildWebUserHttpsFPDef() {
        final TableDefinition webUserHttpsFPDef = new TableDefinition();
        webUserHttpsFPDef.setTableName("dpa_wu_https_fp");
        webUserHttpsFPDef.addColumn("user_id");
        webUserHttpsFPDef.addColumn("https_fingerprint");
        return webUserHttpsFPDef;
    }
    /**
     * Defines dpa_wu_fp_req with user_id, token and created_on.
     */
    private static TableDefinition buildWebUserFPReqDef() {
        final TableDefinition webUserFPReqDef = new TableDefinition();
        webUserFPReqDef.setTableName("dpa_wu_fp_req");
        webUserFPReqDef.addColumn("user_id");
        webUserFPReqDef.addColumn("token");
        webUserFPReqDef.addColumn("created_on");
        return webUserFPReqDef;
    }
    /**
     * Defines dpa_user_prefs with user_id and prefs_obj. This builder's name lacks the Def suffix,
     * but it follows the same pattern as the others.
     */
    private static TableDefinition buildUserPrefs() {
        final TableDefinition userPrefsDef = new TableDefinition();
        userPrefsDef.setTableName("dpa_user_prefs");
        userPrefsDef.addColumn("user_id");
        userPrefsDef.addColumn("prefs_obj");
        return userPrefsDef;
    }
    /**
     * Defines dpa_as2_audit_log with 31 columns. The first thirteen, event_id through time_taken,
     * match the protocol audit logs, and remarks follows. There are no file_path or file_size
     * columns here. dpa_as2_audit_log_file carries those along with event_id.
     */
    private static TableDefinition buildAS2AuditLogDef() {
        final TableDefinition auditLogDef = new TableDefinition();
        auditLogDef.setTableName("dpa_as2_audit_log");
        auditLogDef.addColumn("event_id");
        auditLogDef.addColumn("start_time");
        auditLogDef.addColumn("end_time");
        auditLogDef.addColumn("severity");
        auditLogDef.addColumn("local_ip");
        auditLogDef.addColumn("local_port");
        auditLogDef.addColumn("remote_ip");
        auditLogDef.addColumn("remote_port");
        auditLogDef.addColumn("session_id");
        auditLogDef.addColumn("user_name");
        auditLogDef.addColumn("command");
        auditLogDef.addColumn("event_type");
        auditLogDef.addColumn("time_taken");
        auditLogDef.addColumn("remarks");
        auditLogDef.addColumn("message_id");
        auditLogDef.addColumn("mic");
        auditLogDef.addColumn("mic_algorithm");
        auditLogDef.addColumn("signature_algorithm");
        auditLogDef.addColumn("encryption_algorithm");
        auditLogDef.addColumn("compressed");
        auditLogDef.addColumn("mdn_type");
        auditLogDef.addColumn("mdn_signed");
        auditLogDef.addColumn("mdn_sent");
        auditLogDef.addColumn("subject");
        auditLogDef.addColumn("from_id");
        auditLogDef.addColumn("to_id");
        auditLogDef.addColumn("system_name");
        auditLogDef.addColumn("user_id");
        auditLogDef.addColumn("indexed");
        auditLogDef.addColumn("domain_id");
        auditLogDef.addColumn("checksum");
        return auditLogDef;
    }
    /**
     * Defines dpa_as2_audit_log_file with 5 columns. dpa_as4_audit_log_file repeats the same names
     * in the same order.
     */
    private static TableDefinition buildAS2AuditLogFileDef() {
        final TableDefinition auditLogFileDef = new TableDefinition();
        auditLogFileDef.setTableName("dpa_as2_audit_log_file");
        auditLogFileDef.addColumn("event_id");
        auditLogFileDef.addColumn("file_path");
        auditLogFileDef.addColumn("file_size");
        auditLogFileDef.addColumn("virtual_path");
        auditLogFileDef.addColumn("checksum");
        return auditLogFileDef;
    }
    /**
     * Defines dpa_as2_audit_log_header with event_id, header_name, header_value and checksum.
     */
    private static TableDefinition buildAS2AuditLogHeaderDef() {
        final TableDefinition auditLogHeaderDef = new TableDefinition();
        auditLogHeaderDef.setTableName("dpa_as2_audit_log_header");
        auditLogHeaderDef.addColumn("event_id");
        auditLogHeaderDef.addColumn("header_name");
        auditLogHeaderDef.addColumn("header_value");
        auditLogHeaderDef.addColumn("checksum");
        return auditLogHeaderDef;
    }
    /**
     * Defines dpa_as2_audit_log_mdn with 3 columns. Like the other two dpa_as2_audit_log_* tables,
     * it starts with event_id and ends with checksum.
     */
    private static TableDefinition buildAS2AuditLogMDNDef() {
        final TableDefinition auditLogMDNDef = new TableDefinition();
        auditLogMDNDef.setTableName("dpa_as2_audit_log_mdn");
        auditLogMDNDef.addColumn("event_id");
        auditLogMDNDef.addColumn("mdn_data");
        auditLogMDNDef.addColumn("checksum");
        return auditLogMDNDef;
    }
    /**
     * Defines dpa_registration_rule with 8 columns, starting with rule_order. dpa_sm_address_rule
     * also starts with rule_order and also has a sys_rule column.
     */
    private static TableDefinition buildRegistrationRuleDef() {
        final TableDefinition ruleDef = new TableDefinition();
        ruleDef.setTableName("dpa_registration_rule");
        ruleDef.addColumn("rule_order");
        ruleDef.addColumn("rule_domain");
        ruleDef.addColumn("allowed");
        ruleDef.addColumn("template_id");
        ruleDef.addColumn("requires_approval");
        ruleDef.addColumn("notify_managers");
        ruleDef.addColumn("sys_rule");
        ruleDef.addColumn("email_as_user_name");
        return ruleDef;
    }
    /**
     * Defines dpa_wu_reg_req with 16 columns. The gdi_* columns reuse the gdi_id name that is
     * first in dpa_gd_item. sf_id is the first column of both dpa_secure_form and dpa_shared_file,
     * so the name alone does not say which table a value belongs to.
     */
    private static TableDefinition buildWebUserRegReqDef() {
        final TableDefinition userRegDef = new TableDefinition();
        userRegDef.setTableName("dpa_wu_reg_req");
        userRegDef.addColumn("token");
        userRegDef.addColumn("email");
        userRegDef.addColumn("created_on");
        userRegDef.addColumn("invited_by");
        userRegDef.addColumn("virtual_file_id");
        userRegDef.addColumn("recipient_id");
        userRegDef.addColumn("user_id");
        userRegDef.addColumn("verification_code");
        userRegDef.addColumn("invited_by_id");
        userRegDef.addColumn("gdi_id");
        userRegDef.addColumn("gdi_role_id");
        userRegDef.addColumn("gdi_shared_name");
        userRegDef.addColumn("sf_id");
        userRegDef.addColumn("sf_permissions");
        userRegDef.addColumn("sf_name");
        userRegDef.addColumn("sf_subfolder_access");
        return userRegDef;
    }
    /**
     * Defines dpa_package with 32 columns. It holds single to_address_abbr, cc_address_abbr and
     * bcc_address_abbr columns. dpa_package_to_address, dpa_package_cc_address and
     * dpa_package_bcc_address each pair package_id with one address column.
     */
    private static TableDefinition buildPackageDef() {
        final TableDefinition packageDef = new TableDefinition();
        packageDef.setTableName("dpa_package");
        packageDef.addColumn("package_id");
        packageDef.addColumn("package_status");
        packageDef.addColumn("send_status");
        packageDef.addColumn("from_address");
        packageDef.addColumn("to_address_abbr");
        packageDef.addColumn("subject");
        packageDef.addColumn("protection_level");
        packageDef.addColumn("password_generation");
        packageDef.addColumn("package_password");
        packageDef.addColumn("send_password");
        packageDef.addColumn("max_downloads");
        packageDef.addColumn("expires_after_days");
        packageDef.addColumn("expires_on");
        packageDef.addColumn("send_copy");
        packageDef.addColumn("notify_when_read");
        packageDef.addColumn("package_size");
        packageDef.addColumn("files_purged");
        packageDef.addColumn("created_by");
        packageDef.addColumn("created_on");
        packageDef.addColumn("modified_on");
        packageDef.addColumn("sent_on");
        packageDef.addColumn("inactivated_on");
        packageDef.addColumn("enc_key");
        packageDef.addColumn("reply_allowed");
        packageDef.addColumn("parent_package_id");
        packageDef.addColumn("ran_before_triggers");
        packageDef.addColumn("denial_reason");
        packageDef.addColumn("domain_id");
        packageDef.addColumn("template_name");
        packageDef.addColumn("package_type");
        packageDef.addColumn("cc_address_abbr");
        packageDef.addColumn("bcc_address_abbr");
        return packageDef;
    } 
    /**
     * Defines dpa_package_to_address with package_id and to_address.
     */
    private static TableDefinition buildPackageToAddressDef() {
        final TableDefinition packageToAddressDef=new TableDefinition();
        packageToAddressDef.setTableName("dpa_package_to_address");
        packageToAddressDef.addColumn("package_id");
        packageToAddressDef.addColumn("to_address");
        return packageToAddressDef;
    }
    /**
     * Defines dpa_package_message with package_id and message.
     */
    private static TableDefinition buildPackageMessageDef() {
        final TableDefinition packageMessageDef=new TableDefinition();
        packageMessageDef.setTableName("dpa_package_message");
        packageMessageDef.addColumn("package_id");
        packageMessageDef.addColumn("message");
        return packageMessageDef;
    }
    /**
     * Defines dpa_package_file with 6 columns, starting with file_id and package_id and ending
     * with stubbed.
     */
    private static TableDefinition buildPackageFileDef(){
     final TableDefinition packageFileDef=new TableDefinition();
     packageFileDef.setTableName("dpa_package_file");
     packageFileDef.addColumn("file_id");
     packageFileDef.addColumn("package_id");
     packageFileDef.addColumn("file_name");
     packageFileDef.addColumn("file_size");
     packageFileDef.addColumn("created_on");
     packageFileDef.addColumn("stubbed");
        return packageFileDef;
    }
    /**
     * Defines dpa_package_recipient with 12 columns, starting with recipient_id. package_id is the
     * fourth column here, not the first.
     */
    private static TableDefinition buildPackageRecipientDef() {
        final TableDefinition packageRecipientDef=new TableDefinition();
        packageRecipientDef.setTableName("dpa_package_recipient");
        packageRecipientDef.addColumn("recipient_id");
        packageRecipientDef.addColumn("email_address");
        packageRecipientDef.addColumn("recipient_name");
        packageRecipientDef.addColumn("package_id");
        packageRecipientDef.addColumn("status");
        packageRecipientDef.addColumn("send_attempts");
        packageRecipientDef.addColumn("sent_on");
        packageRecipientDef.addColumn("read_notification_sent_on");
        packageRecipientDef.addColumn("user_id");
        packageRecipientDef.addColumn("inbox_status");
        packageRecipientDef.addColumn("sms_phone");
        packageRecipientDef.addColumn("recipient_type");
        return packageRecipientDef;
    }
    /**
     * Defines dpa_package_recipient_fldwnld with recipient_id, file_id and download_count. Its
     * first two names match the first columns of dpa_package_recipient and dpa_package_file.
     */
    private static TableDefinition buildPackageRecipientFldwnldDef(){
     final TableDefinition packageRecipientFldwnldDef=new TableDefinition();
     packageRecipientFldwnldDef.setTableName("dpa_package_recipient_fldwnld");
     packageRecipientFldwnldDef.addColumn("recipient_id");
     packageRecipientFldwnldDef.addColumn("file_id");
     packageRecipientFldwnldDef.addColumn("download_count");
        return packageRecipientFldwnldDef;
    }
    /**
     * Defines dpa_system_blacklist with 5 columns, keyed by name on ip_address and ending with
     * created_on and expires_on.
     */
    private static TableDefinition buildSystemBlacklistDef(){
       final TableDefinition systemBlacklistDef=new TableDefinition();
       systemBlacklistDef.setTableName("dpa_system_blacklist");
       systemBlacklistDef.addColumn("ip_address");
       systemBlacklistDef.addColumn("reason_code");
       systemBlacklistDef.addColumn("remarks");
       systemBlacklistDef.addColumn("created_on");
       systemBlacklistDef.addColumn("expires_on");
       return systemBlacklistDef;
    }
    /**
     * Defines dpa_virtual_file with 12 columns. Every column name carries the vf_ prefix.
     */
    private static TableDefinition buildVirtualFileDef(){
      final TableDefinition virtualFileDef = new TableDefinition();
      virtualFileDef.setTableName("dpa_virtual_file");
      virtualFileDef.addColumn("vf_id");
      virtualFileDef.addColumn("vf_parent_id");
      virtualFileDef.addColumn("vf_alias");
      virtualFileDef.addColumn("vf_path");
      virtualFileDef.addColumn("vf_desc");
      virtualFileDef.addColumn("vf_type");
      virtualFileDef.addColumn("vf_file_permissions");
      virtualFileDef.addColumn("vf_folder_permissions");
      virtualFileDef.addColumn("vf_apply_to_subfolders");
      virtualFileDef.addColumn("vf_disk_quota_option");
      virtualFileDef.addColumn("vf_disk_quota_size");
      virtualFileDef.addColumn("vf_disk_quota_unit");
      return virtualFileDef;
    }
    /**
     * Defines dpa_virtual_file_user with user_id before vf_id. dpa_virtual_file_group and
     * dpa_virtual_file_template also put their own id first and vf_id second.
     */
    private static TableDefinition buildVirtualFileUserDef(){
     final TableDefinition virtualFileUserDef=new TableDefinition();
     virtualFileUserDef.setTableName("dpa_virtual_file_user");
     virtualFileUserDef.addColumn("user_id");
     virtualFileUserDef.addColumn("vf_id");
     return virtualFileUserDef;
    }
    /**
     * Defines dpa_virtual_file_group with group_id then vf_id.
     */
    private static TableDefinition buildVirtualFileGroupDef(){
     final TableDefinition virtualFileGroupDef=new TableDefinition();
     virtualFileGroupDef.setTableName("dpa_virtual_file_group");
     virtualFileGroupDef.addColumn("group_id");
     virtualFileGroupDef.addColumn("vf_id");
     return virtualFileGroupDef;
    }
    /**
     * Defines dpa_virtual_file_template with template_id then vf_id.
     */
    private static TableDefinition buildVirtualFileTemplateDef(){
     final TableDefinition virtualFileTemplateDef=new TableDefinition();
     virtualFileTemplateDef.setTableName("dpa_virtual_file_template");
     virtualFileTemplateDef.addColumn("template_id");
     virtualFileTemplateDef.addColumn("vf_id");
     return virtualFileTemplateDef;
    }
    /**
     * Defines dpa_active_system with 7 columns. system_name_lc follows system_name, and
     * job_ready_status is last.
     */
    private static TableDefinition buildActiveSystemDef(){
      final TableDefinition activeSystemDef=new TableDefinition();
      activeSystemDef.setTableName("dpa_active_system");
      activeSystemDef.addColumn("system_name");
      activeSystemDef.addColumn("system_name_lc");
      activeSystemDef.addColumn("system_address");
      activeSystemDef.addColumn("system_port");
      activeSystemDef.addColumn("system_updated_on");
      activeSystemDef.addColumn("system_role");
      activeSystemDef.addColumn("job_ready_status");

      return activeSystemDef;
  }
    /**
     * Defines dpa_audit_log_event_filter with 10 columns, ending with the created and modified
     * block.
     */
    private static TableDefinition buildAuditLogEventFilterDef(){
      final TableDefinition auditLogEventFilter=new TableDefinition();
      auditLogEventFilter.setTableName("dpa_audit_log_event_filter");
      auditLogEventFilter.addColumn("filter_id");
      auditLogEventFilter.addColumn("filter_name");
      auditLogEventFilter.addColumn("service_code");
      auditLogEventFilter.addColumn("event_type_id");
      auditLogEventFilter.addColumn("filter_type");
      auditLogEventFilter.addColumn("ip_addr");
      auditLogEventFilter.addColumn("created_by");
      auditLogEventFilter.addColumn("created_on");      
      auditLogEventFilter.addColumn("modified_by");
      auditLogEventFilter.addColumn("modified_on");
      return auditLogEventFilter;
    }
    /**
     * Defines dpa_sm_address_rule with 5 columns: rule_order, the to and from patterns,
     * rule_permission and sys_rule.
     */
    private static TableDefinition buildSMAddressRuleDef(){
        final TableDefinition smAddRuleDef=new TableDefinition();
        smAddRuleDef.setTableName("dpa_sm_address_rule");
        smAddRuleDef.addColumn("rule_order");
        smAddRuleDef.addColumn("rule_to_pattern");
        smAddRuleDef.addColumn("rule_from_pattern");
        smAddRuleDef.addColumn("rule_permission");
        smAddRuleDef.addColumn("sys_rule");
        return smAddRuleDef;
    }
    /**
     * Defines dpa_encrypted_folder with 6 columns. enc_key also appears in dpa_package and
     * dpa_sf_payload.
     */
    private static TableDefinition buildEncryptedFolderDef(){
        final TableDefinition encFolderDef=new TableDefinition();
        encFolderDef.setTableName("dpa_encrypted_folder");
        encFolderDef.addColumn("folder_id");
        encFolderDef.addColumn("folder_path");
        encFolderDef.addColumn("enc_key");
        encFolderDef.addColumn("uuid");
        encFolderDef.addColumn("created_by");
        encFolderDef.addColumn("created_on");
        return encFolderDef;
}
    /**
     * Defines dpa_wu_recent_contact with 5 columns. The two recent_sms_* columns come after
     * last_used.
     */
    private static TableDefinition buildWebUserRecentContactDef(){
        final TableDefinition webUserReContactDef=new TableDefinition();
        webUserReContactDef.setTableName("dpa_wu_recent_contact");
        webUserReContactDef.addColumn("user_id");
        webUserReContactDef.addColumn("recent_email");
        webUserReContactDef.addColumn("last_used");
        webUserReContactDef.addColumn("recent_sms_country_name");
        webUserReContactDef.addColumn("recent_sms_phone");
        return webUserReContactDef;
    }
    /**
     * Defines dpa_gd_item with 24 columns. The current_* group (volume, relative path, file size,
     * revision id and number) sits in the middle. The lock columns follow, and linked is last.
     */
    private static TableDefinition buildGDItemDef(){
        final TableDefinition gdItemDef=new TableDefinition();
        gdItemDef.setTableName("dpa_gd_item");
        gdItemDef.addColumn("gdi_id");
        gdItemDef.addColumn("gdi_type");
        gdItemDef.addColumn("gdi_name");
        gdItemDef.addColumn("created_by");
        gdItemDef.addColumn("created_on");
        gdItemDef.addColumn("modified_by");
        gdItemDef.addColumn("modified_on");
        gdItemDef.addColumn("stubbed");
        gdItemDef.addColumn("shared");
        gdItemDef.addColumn("trashed");
        gdItemDef.addColumn("trashed_on");
        gdItemDef.addColumn("trashed_by");
        gdItemDef.addColumn("current_volume_id");
        gdItemDef.addColumn("current_relative_path");
        gdItemDef.addColumn("current_file_size");
        gdItemDef.addColumn("current_rev_id");
        gdItemDef.addColumn("current_rev_num");
        gdItemDef.addColumn("locked");
        gdItemDef.addColumn("locked_by");
        gdItemDef.addColumn("locked_on");
        gdItemDef.addColumn("locked_read");
        gdItemDef.addColumn("has_comments");
        gdItemDef.addColumn("expires_on");
        gdItemDef.addColumn("linked");
        return gdItemDef;
    }
    /**
     * Defines dpa_gdi_user with 13 columns. It names its item columns item_id, parent_item_id and
     * share_item_id rather than gdi_id.
     */
    private static TableDefinition buildGDIUserDef(){
        final TableDefinition gdiUserDef=new TableDefinition();
        gdiUserDef.setTableName("dpa_gdi_user");
        gdiUserDef.addColumn("gdiu_id");
        gdiUserDef.addColumn("item_id");
        gdiUserDef.addColumn("user_id");
        gdiUserDef.addColumn("parent_item_id");
        gdiUserDef.addColumn("share_item_id");
        gdiUserDef.addColumn("role_id");
        gdiUserDef.addColumn("share_pending");
        gdiUserDef.addColumn("shared_name");
        gdiUserDef.addColumn("shared_on");
        gdiUserDef.addColumn("shared_by");
        gdiUserDef.addColumn("dek");
        gdiUserDef.addColumn("dek_iv");
        gdiUserDef.addColumn("subscription");
        return gdiUserDef;
    }
    /**
     * Defines dpa_gd_revision with 9 columns. volume_id, relative_path and file_size repeat names
     * from the current_* group of dpa_gd_item, without the prefix.
     */
    private static TableDefinition buildGDRevisionDef(){
        final TableDefinition gdRevDef=new TableDefinition();
        gdRevDef.setTableName("dpa_gd_revision");
        gdRevDef.addColumn("rev_id");
        gdRevDef.addColumn("gdi_id");
        gdRevDef.addColumn("rev_num");
        gdRevDef.addColumn("created_by");
        gdRevDef.addColumn("created_on");
        gdRevDef.addColumn("volume_id");
        gdRevDef.addColumn("relative_path");
        gdRevDef.addColumn("file_size");
        gdRevDef.addColumn("purged");
        return gdRevDef;
    }
    /**
     * Defines dpa_gd_comment with 8 columns. parent_comment_id sits between comment_text and the
     * created and modified block.
     */
    private static TableDefinition buildGDCommentDef(){
        final TableDefinition gdCommentDef=new TableDefinition();
        gdCommentDef.setTableName("dpa_gd_comment");
        gdCommentDef.addColumn("comment_id");
        gdCommentDef.addColumn("gdi_id");
        gdCommentDef.addColumn("comment_text");
        gdCommentDef.addColumn("parent_comment_id");
        gdCommentDef.addColumn("created_by");
        gdCommentDef.addColumn("created_on");
        gdCommentDef.addColumn("modified_by");
        gdCommentDef.addColumn("modified_on");
        return gdCommentDef;
    }
    /**
     * Defines dpa_gd_device with 23 columns. Here modified_on precedes created_on near the end,
     * and domain_id is the last column.
     */
    private static TableDefinition buildGDDeviceDef(){
        final TableDefinition gdDeviceDef=new TableDefinition();
        gdDeviceDef.setTableName("dpa_gd_device");
        gdDeviceDef.addColumn("device_id");
        gdDeviceDef.addColumn("user_id");
        gdDeviceDef.addColumn("user_name");
        gdDeviceDef.addColumn("os_name");
        gdDeviceDef.addColumn("client_type");
        gdDeviceDef.addColumn("status");
        gdDeviceDef.addColumn("client_system_name");
        gdDeviceDef.addColumn("folder");
        gdDeviceDef.addColumn("deactivated_from");
        gdDeviceDef.addColumn("deactivated_on");
        gdDeviceDef.addColumn("activated_on");
        gdDeviceDef.addColumn("verification_pin");
        gdDeviceDef.addColumn("pin_emailed");
        gdDeviceDef.addColumn("approved_on");
        gdDeviceDef.addColumn("approved_by");
        gdDeviceDef.addColumn("lost_stolen");
        gdDeviceDef.addColumn("lost_stolen_on");
        gdDeviceDef.addColumn("locale_lang_cde");
        gdDeviceDef.addColumn("modified_on");
        gdDeviceDef.addColumn("created_on");
        gdDeviceDef.addColumn("last_connected_on");
        gdDeviceDef.addColumn("dek");
        gdDeviceDef.addColumn("domain_id");
        return gdDeviceDef;
    }
    /**
     * Defines dpa_gdi_thumb with 8 columns, keyed by name on gdi_id and rev_num, the same names
     * dpa_gd_revision uses.
     */
    private static TableDefinition buildGDIThumbDef(){
      final TableDefinition gdiThumbDef= new TableDefinition();
      gdiThumbDef.setTableName("dpa_gdi_thumb");
      gdiThumbDef.addColumn("gdi_id");
      gdiThumbDef.addColumn("rev_num");
      gdiThumbDef.addColumn("target_size");
      gdiThumbDef.addColumn("volume_id");
      gdiThumbDef.addColumn("relative_path");
      gdiThumbDef.addColumn("thumb_size");
      gdiThumbDef.addColumn("thumb_valid");
      gdiThumbDef.addColumn("use_source");
      return gdiThumbDef;
    }
    /**
     * Defines dpa_gd_notification with 6 columns: id, sender, recipient, item, type and data.
     */
    private static TableDefinition buildGDNotificationDef(){
      final TableDefinition gdNotificationDef=new TableDefinition();
      gdNotificationDef.setTableName("dpa_gd_notification");
      gdNotificationDef.addColumn("notification_id");
      gdNotificationDef.addColumn("sender_id");
      gdNotificationDef.addColumn("recipient_id");
      gdNotificationDef.addColumn("gdi_id");
      gdNotificationDef.addColumn("notification_type");
      gdNotificationDef.addColumn("notification_data");
      return gdNotificationDef;
    }
    /**
     * Defines dpa_big_sequence with the same two columns as dpa_sequence, sequence_name then
     * next_value.
     */
    private static TableDefinition buildBigSequenceDef(){
     final TableDefinition bigSequenceDef=new TableDefinition();
     bigSequenceDef.setTableName("dpa_big_sequence");
     bigSequenceDef.addColumn("sequence_name");
     bigSequenceDef.addColumn("next_value");
     return bigSequenceDef;
    }
    /**
     * Defines dpa_gd_audit_log with 9 columns. It starts with entry_id rather than event_id and
     * has no checksum column, unlike the protocol audit logs.
     */
    private static TableDefinition buildGDAuditLogDef(){
     final TableDefinition gdAuditLogDef=new TableDefinition();
     gdAuditLogDef.setTableName("dpa_gd_audit_log");
     gdAuditLogDef.addColumn("entry_id");
     gdAuditLogDef.addColumn("entry_index");
     gdAuditLogDef.addColumn("start_time");
     gdAuditLogDef.addColumn("indexed_godrive");
     gdAuditLogDef.addColumn("failed_godrive");
     gdAuditLogDef.addColumn("indexed_global");
     gdAuditLogDef.addColumn("failed_global");
     gdAuditLogDef.addColumn("log_data");
     gdAuditLogDef.addColumn("domain_id");
     return gdAuditLogDef;
    }
    /**
     * Defines dpa_gd_volume with 9 columns, ending with the created and modified block.
     */
    private static TableDefinition buildGDVolumeDef(){
     final TableDefinition gdVolumeDef=new TableDefinition();
     gdVolumeDef.setTableName("dpa_gd_volume");
     gdVolumeDef.addColumn("volume_id");
     gdVolumeDef.addColumn("volume_path");
     gdVolumeDef.addColumn("limit_space");
     gdVolumeDef.addColumn("allocated_space");
     gdVolumeDef.addColumn("allocated_space_unit");
     gdVolumeDef.addColumn("created_by");
     gdVolumeDef.addColumn("created_on");
     gdVolumeDef.addColumn("modified_by");
     gdVolumeDef.addColumn("modified_on");
     return gdVolumeDef;
    }
    /**
     * Defines dpa_email_token with token, action_type and created_on.
     */
    private static TableDefinition buildEmailTokenDef(){
      final TableDefinition emailTokenDef=new TableDefinition();
      emailTokenDef.setTableName("dpa_email_token");
      emailTokenDef.addColumn("token");
      emailTokenDef.addColumn("action_type");
      emailTokenDef.addColumn("created_on");
      return emailTokenDef;
    }
    /**
     * Defines dpa_token_key_value with token followed by a token_key and token_value pair. token
     * matches the first column of dpa_email_token.
     */
    private static TableDefinition buildTokenKeyValueDef(){
      final TableDefinition tokenKeyValueDef=new TableDefinition();
      tokenKeyValueDef.setTableName("dpa_token_key_value");
      tokenKeyValueDef.addColumn("token");
      tokenKeyValueDef.addColumn("token_key");
      tokenKeyValueDef.addColumn("token_value");
      return tokenKeyValueDef;
    }
    /**
     * Defines dpa_category with 12 columns. parent_cat comes right after cat_desc, and the table
     * ends with domain_id, agent_id and agent_group_id.
     */
    private static TableDefinition buildCategoryDef(){
     final TableDefinition catDef=new TableDefinition();
     catDef.setTableName("dpa_category");
     catDef.addColumn("cat_id");
     catDef.addColumn("cat_name");
     catDef.addColumn("cat_name_lc");
     catDef.addColumn("cat_desc");
     catDef.addColumn("parent_cat");
     catDef.addColumn("created_by");
     catDef.addColumn("created_on");
     catDef.addColumn("modified_by");
     catDef.addColumn("modified_on");
     catDef.addColumn("domain_id");
     catDef.addColumn("agent_id");
     catDef.addColumn("agent_group_id");
     return catDef;
    }
    /**
     * Defines dpa_project with 15 columns. cat_id follows proj_desc, and project_data is the last
     * column.
     */
    private static TableDefinition buildProjectDef(){
     final TableDefinition projDef=new TableDefinition();
     projDef.setTableName("dpa_project");
     projDef.addColumn("proj_id");
     projDef.addColumn("proj_name");
     projDef.addColumn("proj_name_lc");
     projDef.addColumn("proj_desc");
     projDef.addColumn("cat_id");     
     projDef.addColumn("created_by");
     projDef.addColumn("created_on");
     projDef.addColumn("modified_by");
     projDef.addColumn("modified_on");
     projDef.addColumn("last_run_time");
     projDef.addColumn("last_run_user");
     projDef.addColumn("domain_id");
     projDef.addColumn("agent_id");
     projDef.addColumn("agent_group_id");
     projDef.addColumn("project_data");
     return projDef;
    }    
    /**
     * Defines dpa_task with 14 columns. task_type is the last column, after the created and
     * modified block.
     */
    private static TableDefinition buildTaskDef(){
     final TableDefinition taskDef=new TableDefinition();
     taskDef.setTableName("dpa_task");
     taskDef.addColumn("task_id");
     taskDef.addColumn("tag_name");
     taskDef.addColumn("task_name");
     taskDef.addColumn("task_desc");
     taskDef.addColumn("impl_class");
     taskDef.addColumn("version_no");
     taskDef.addColumn("vendor_name");
     taskDef.addColumn("deprecated");
     taskDef.addColumn("custom_task");
     taskDef.addColumn("created_by");
     taskDef.addColumn("created_on");
     taskDef.addColumn("modified_by");
     taskDef.addColumn("modified_on");
     taskDef.addColumn("task_type");
     return taskDef;
    } 
    /**
     * Defines dpa_job with 35 columns, ending with checksum. Many names, such as proj_id,
     * run_priority and the submit_src_* columns, also appear in dpa_active_job, but in a different
     * order.
     */
    private static TableDefinition buildJobDef(){
     final TableDefinition jobDef=new TableDefinition();
     jobDef.setTableName("dpa_job");
     jobDef.addColumn("job_id");
     jobDef.addColumn("proj_id");
     jobDef.addColumn("proj_name");
     jobDef.addColumn("proj_folder");
     jobDef.addColumn("run_user");
     jobDef.addColumn("queue_priority");
     jobDef.addColumn("run_priority");
     jobDef.addColumn("submit_time");
     jobDef.addColumn("start_time");
     jobDef.addColumn("end_time");
     jobDef.addColumn("time_taken");
     jobDef.addColumn("job_log");
     jobDef.addColumn("status");
     jobDef.addColumn("remarks");
     jobDef.addColumn("system_name");
     jobDef.addColumn("job_queue_name");
     jobDef.addColumn("run_mode");
     jobDef.addColumn("job_name");
     jobDef.addColumn("submit_src");
     jobDef.addColumn("submit_src_id");
     jobDef.addColumn("submit_src_alt_id");
     jobDef.addColumn("submit_src_name");
     jobDef.addColumn("resolved");
     jobDef.addColumn("resolved_on");
     jobDef.addColumn("resolved_by");
     jobDef.addColumn("job_notes");
     jobDef.addColumn("indexed");
     jobDef.addColumn("exception_count");
     jobDef.addColumn("domain_id");
     jobDef.addColumn("agent_id");
     jobDef.addColumn("agent_group_id");
     jobDef.addColumn("execution_id");
     jobDef.addColumn("agent_name");
     jobDef.addColumn("agent_group_name");
     jobDef.addColumn("checksum");
     return jobDef;
    }
    /**
     * Defines dpa_queued_job with 31 columns, ending with mac. Unlike dpa_job, it carries
     * proj_loc, run_user and user_password, as well as the success and failure email columns
     * shared with dpa_schedule.
     */
    private static TableDefinition buildQueuedJobDef(){
     final TableDefinition queuedJobDef=new TableDefinition();
     queuedJobDef.setTableName("dpa_queued_job");
     queuedJobDef.addColumn("job_id");
     queuedJobDef.addColumn("proj_loc");
     queuedJobDef.addColumn("run_user");
     queuedJobDef.addColumn("user_password");
     queuedJobDef.addColumn("submit_time");
     queuedJobDef.addColumn("queue_priority");
     queuedJobDef.addColumn("run_priority");
     queuedJobDef.addColumn("job_type");
     queuedJobDef.addColumn("repeat_def");
     queuedJobDef.addColumn("end_time");
     queuedJobDef.addColumn("next_run_time");
     queuedJobDef.addColumn("system_name");
     queuedJobDef.addColumn("caller_job_id");
     queuedJobDef.addColumn("caller_project_id");
     queuedJobDef.addColumn("job_data");
     queuedJobDef.addColumn("success_emails");
     queuedJobDef.addColumn("success_attach_joblog");
     queuedJobDef.addColumn("failure_emails");
     queuedJobDef.addColumn("failure_attach_joblog");
     queuedJobDef.addColumn("job_queue_id");
     queuedJobDef.addColumn("job_queue_name");
     queuedJobDef.addColumn("job_queue_priority");
     queuedJobDef.addColumn("job_name");
     queuedJobDef.addColumn("submit_src");
     queuedJobDef.addColumn("submit_src_id");
     queuedJobDef.addColumn("submit_src_name");
     queuedJobDef.addColumn("domain_id");
     queuedJobDef.addColumn("agent_id");
     queuedJobDef.addColumn("agent_group_id");
     queuedJobDef.addColumn("execution_id");
     queuedJobDef.addColumn("mac");
     return queuedJobDef;
    } 
    /**
     * Defines dpa_holiday_calendar with 9 columns, including weekends before the created and
     * modified block.
     */
    private static TableDefinition buildHolidayCalendarDef(){
     final TableDefinition calDef=new TableDefinition();
     calDef.setTableName("dpa_holiday_calendar");
     calDef.addColumn("calendar_id");
     calDef.addColumn("calendar_name");
     calDef.addColumn("calendar_name_lc");
     calDef.addColumn("calendar_desc");
     calDef.addColumn("weekends");
     calDef.addColumn("created_by");
     calDef.addColumn("created_on");
     calDef.addColumn("modified_by");
     calDef.addColumn("modified_on");
     return calDef;
    }
    /**
     * Defines dpa_holiday with calendar_id, holiday_name and holiday_date.
     */
    private static TableDefinition buildHolidayDef(){
     final TableDefinition holDef=new TableDefinition();
     holDef.setTableName("dpa_holiday");
     holDef.addColumn("calendar_id");
     holDef.addColumn("holiday_name");
     holDef.addColumn("holiday_date");
     return holDef;
    }
    /**
     * Defines dpa_schedule with 33 columns. The job_data and success and failure email columns
     * appear in the same order as in dpa_queued_job. The schedule adds calendar_id and
     * holiday_rule.
     */
    private static TableDefinition buildScheduleDef(){
     final TableDefinition schedDef=new TableDefinition();
     schedDef.setTableName("dpa_schedule");
     schedDef.addColumn("schedule_id");
     schedDef.addColumn("schedule_name");
     schedDef.addColumn("schedule_name_lc");
     schedDef.addColumn("schedule_desc");
     schedDef.addColumn("proj_loc");
     schedDef.addColumn("run_user");
     schedDef.addColumn("user_password");
     schedDef.addColumn("queue_priority");
     schedDef.addColumn("run_priority");
     schedDef.addColumn("trigger_def");
     schedDef.addColumn("trigger_state");
     schedDef.addColumn("prev_fire_time");
     schedDef.addColumn("next_fire_time");
     schedDef.addColumn("num_fires");
     schedDef.addColumn("num_misfires");
     schedDef.addColumn("created_by");
     schedDef.addColumn("created_on");
     schedDef.addColumn("modified_by");
     schedDef.addColumn("modified_on");
     schedDef.addColumn("repeat_def");
     schedDef.addColumn("calendar_id");
     schedDef.addColumn("holiday_rule");
     schedDef.addColumn("original_next_fire_time");
     schedDef.addColumn("job_queue_id");
     schedDef.addColumn("job_name");
     schedDef.addColumn("job_data");
     schedDef.addColumn("success_emails");
     schedDef.addColumn("success_attach_joblog");
     schedDef.addColumn("failure_emails");
     schedDef.addColumn("failure_attach_joblog");
     schedDef.addColumn("domain_id");
     schedDef.addColumn("agent_id");
     schedDef.addColumn("agent_group_id");
     return schedDef;
    }
    /**
     * Defines dpa_ftp_type with file_ext and data_type.
     */
    private static TableDefinition buildFTPTypeDef(){
     final TableDefinition ftpTypeDef=new TableDefinition();
     ftpTypeDef.setTableName("dpa_ftp_type");
     ftpTypeDef.addColumn("file_ext");
     ftpTypeDef.addColumn("data_type");
     return ftpTypeDef;
    }
    /**
     * Defines dpa_monitor_type with type_id, type_name and type_desc.
     */
    private static TableDefinition buildMonitorTypeDef() {
        final TableDefinition monitorTypeDef = new TableDefinition();
        monitorTypeDef.setTableName("dpa_monitor_type");
        monitorTypeDef.addColumn("type_id");
        monitorTypeDef.addColumn("type_name");
        monitorTypeDef.addColumn("type_desc");
        return monitorTypeDef;
    }
    /**
     * Defines dpa_monitor with 23 columns. Its run columns, proj_loc, run_user and user_password,
     * come after domain_id, and agent_id and agent_group_id end the list.
     */
    private static TableDefinition buildMonitorDef(){
     final TableDefinition monitorDef=new TableDefinition();
     monitorDef.setTableName("dpa_monitor");
     monitorDef.addColumn("monitor_id");
     monitorDef.addColumn("monitor_name");
     monitorDef.addColumn("monitor_name_lc");
     monitorDef.addColumn("monitor_desc");
     monitorDef.addColumn("status");
     monitorDef.addColumn("monitor_type");
     monitorDef.addColumn("trigger_def");
     monitorDef.addColumn("prev_fire_time");
     monitorDef.addColumn("next_fire_time");
     monitorDef.addColumn("running");
     monitorDef.addColumn("num_fires");
     monitorDef.addColumn("num_misfires");
     monitorDef.addColumn("created_by");
     monitorDef.addColumn("created_on");
     monitorDef.addColumn("modified_by");
     monitorDef.addColumn("modified_on");
     monitorDef.addColumn("system_name");
     monitorDef.addColumn("domain_id");
     monitorDef.addColumn("proj_loc");
     monitorDef.addColumn("run_user");
     monitorDef.addColumn("user_password");
     monitorDef.addColumn("agent_id");
     monitorDef.addColumn("agent_group_id");
     return monitorDef;
    }
    /**
     * Defines the table named dpa_monitor_def, whose columns are monitor_id and monitor_def.
     */
    private static TableDefinition buildMonitorDefinitionDef(){
     final TableDefinition definitionDef=new TableDefinition();
     definitionDef.setTableName("dpa_monitor_def");
     definitionDef.addColumn("monitor_id");
     definitionDef.addColumn("monitor_def");
     return definitionDef;
    }
    /**
     * Defines dpa_monitor_action with 5 columns. action_type and action_def are followed by
     * last_run_time and run_count.
     */
    private static TableDefinition buildMonitorActionDef(){
     final TableDefinition actionDef=new TableDefinition();
     actionDef.setTableName("dpa_monitor_action");
     actionDef.addColumn("monitor_id");
     actionDef.addColumn("action_type");
     actionDef.addColumn("action_def");
     actionDef.addColumn("last_run_time");
     actionDef.addColumn("run_count");
     return actionDef;
    }
    /**
     * Defines the table named dpa_active_job with 25 columns. It shares many names with dpa_job
     * and adds held and job_queue_id. It has no end_time, status or checksum columns.
     */
    private static TableDefinition buildActionJobDef(){
      final TableDefinition actionJobDef=new TableDefinition();
     actionJobDef.setTableName("dpa_active_job");
     actionJobDef.addColumn("job_id");
     actionJobDef.addColumn("proj_id");
     actionJobDef.addColumn("proj_name");
     actionJobDef.addColumn("proj_folder");
     actionJobDef.addColumn("run_user");
     actionJobDef.addColumn("queue_priority");
     actionJobDef.addColumn("run_priority");
     actionJobDef.addColumn("run_mode");
     actionJobDef.addColumn("submit_time");
     actionJobDef.addColumn("start_time");
     actionJobDef.addColumn("job_log");
     actionJobDef.addColumn("system_name");
     actionJobDef.addColumn("held");
     actionJobDef.addColumn("job_queue_id");
     actionJobDef.addColumn("job_queue_name");
     actionJobDef.addColumn("job_name");
     actionJobDef.addColumn("submit_src");
     actionJobDef.addColumn("submit_src_id");
     actionJobDef.addColumn("submit_src_alt_id");
     actionJobDef.addColumn("submit_src_name");
     actionJobDef.addColumn("exception_count");
     actionJobDef.addColumn("domain_id");
     actionJobDef.addColumn("agent_id");
     actionJobDef.addColumn("agent_group_id");
     actionJobDef.addColumn("execution_id");
     return actionJobDef;
    }
    /**
     * Defines dpa_category_var with cat_id and the var_name, var_desc and var_value columns.
     */
    private static TableDefinition buildCategoryVarDef(){
     final TableDefinition catVarDef=new TableDefinition();
     catVarDef.setTableName("dpa_category_var");
     catVarDef.addColumn("cat_id");
     catVarDef.addColumn("var_name");
     catVarDef.addColumn("var_desc");
     catVarDef.addColumn("var_value");
     return catVarDef;
    }
    /**
     * Defines dpa_job_queue with 13 columns. queue_name_lc follows queue_name, and the created and
     * modified block ends the list.
     */
    private static TableDefinition buildJobQueueDef()
    {
     final TableDefinition queueDef=new TableDefinition();
     queueDef.setTableName("dpa_job_queue");
     queueDef.addColumn("queue_id");
     queueDef.addColumn("queue_name");
     queueDef.addColumn("queue_name_lc");
     queueDef.addColumn("description");
     queueDef.addColumn("priority");
     queueDef.addColumn("max_active_count");
     queueDef.addColumn("default_queue");
     queueDef.addColumn("status");
     queueDef.addColumn("executing_system_name");
     queueDef.addColumn("created_by");
     queueDef.addColumn("created_on");
     queueDef.addColumn("modified_by");
     queueDef.addColumn("modified_on");
     return queueDef;
    }
    /**
     * Defines dpa_dashboard with 9 columns. personal and shared flags come before layout.
     */
    private static TableDefinition buildDashboardDef()
    {
     final TableDefinition dashDef=new TableDefinition();
     dashDef.setTableName("dpa_dashboard");
     dashDef.addColumn("dashboard_id");
     dashDef.addColumn("dashboard_name");
     dashDef.addColumn("personal");
     dashDef.addColumn("shared");
     dashDef.addColumn("layout");
     dashDef.addColumn("created_by");
     dashDef.addColumn("created_on");
     dashDef.addColumn("modified_by");
     dashDef.addColumn("modified_on");
     return dashDef;
    }
    
    /**
     * Defines dpa_gadget with 7 columns: id, name, type, then the created and modified block.
     */
    private static TableDefinition buildGadgetDef()
    {
     final TableDefinition gadgetDesc = new TableDefinition();
     gadgetDesc.setTableName("dpa_gadget");
     gadgetDesc.addColumn("gadget_id");
     gadgetDesc.addColumn("gadget_name");
     gadgetDesc.addColumn("gadget_type");
     gadgetDesc.addColumn("created_by");
     gadgetDesc.addColumn("created_on");
     gadgetDesc.addColumn("modified_by");
     gadgetDesc.addColumn("modified_on");
     return gadgetDesc;
    }

    /**
     * Defines dpa_gadget_setting as gadget_id and gadget_type followed by setting_name and
     * setting_value.
     */
    private static TableDefinition buildGadgetSettingDef(){
     final TableDefinition gagdetSettingDef=new TableDefinition();
     gagdetSettingDef.setTableName("dpa_gadget_setting");
     gagdetSettingDef.addColumn("gadget_id");
     gagdetSettingDef.addColumn("gadget_type");
     gagdetSettingDef.addColumn("setting_name");
     gagdetSettingDef.addColumn("setting_value");
     return gagdetSettingDef;
    }

    /**
     * Defines dpa_dashboard_column with 4 columns, linking dashboard_id to gadget_id with
     * column_num and gadget_index positions.
     */
    private static TableDefinition buildDashboardColumnDef()
    {
     final TableDefinition columnDef=new TableDefinition();
     columnDef.setTableName("dpa_dashboard_column");
     columnDef.addColumn("dashboard_id");
     columnDef.addColumn("column_num");
     columnDef.addColumn("gadget_id");
     columnDef.addColumn("gadget_index");
     return columnDef;
    }

    /**
     * Defines dpa_dashboard_user with dashboard_id then user_id.
     */
    private static TableDefinition buildDashboardUserDef()
    {
     final TableDefinition userDef=new TableDefinition();
     userDef.setTableName("dpa_dashboard_user");
     userDef.addColumn("dashboard_id");
     userDef.addColumn("user_id");
     return userDef;
    }
    /**
     * Defines dpa_global_log with log_id, log_version and status.
     */
    private static TableDefinition buildGlobalLogDef()
    {
     final TableDefinition logDef=new TableDefinition();
     logDef.setTableName("dpa_global_log");
     logDef.addColumn("log_id");
     logDef.addColumn("log_version");
     logDef.addColumn("status");
     return logDef;
    }
    /**
     * Defines dpa_global_log_value with log_id and a log_key and log_value pair.
     */
    private static TableDefinition buildGlobalLogValueDef()
    {
     final TableDefinition logValueDef=new TableDefinition();
     logValueDef.setTableName("dpa_global_log_value");
     logValueDef.addColumn("log_id");
     logValueDef.addColumn("log_key");
     logValueDef.addColumn("log_value");
     return logValueDef;
    }
    /**
     * Defines dpa_job_file_log with 30 columns. Seven source_* columns are followed by seven
     * matching destination_* columns in the same suffix order. The agent columns come after
     * domain_id, and checksum is last.
     */
    private static TableDefinition buildJobFileLogDef(){
     final TableDefinition jobFileLogDef=new TableDefinition();
     jobFileLogDef.setTableName("dpa_job_file_log");
     jobFileLogDef.addColumn("event_id");
     jobFileLogDef.addColumn("event_type");
     jobFileLogDef.addColumn("transfer_direction");
     jobFileLogDef.addColumn("start_time");
     jobFileLogDef.addColumn("time_taken");
     jobFileLogDef.addColumn("job_id");
     jobFileLogDef.addColumn("task_name");
     jobFileLogDef.addColumn("status");
     jobFileLogDef.addColumn("source_file_name");
     jobFileLogDef.addColumn("source_file_path");
     jobFileLogDef.addColumn("source_file_size");
     jobFileLogDef.addColumn("source_server_host");
     jobFileLogDef.addColumn("source_server_user");
     jobFileLogDef.addColumn("source_resource_name");
     jobFileLogDef.addColumn("source_protocol");
     jobFileLogDef.addColumn("destination_file_name");
     jobFileLogDef.addColumn("destination_file_path");
     jobFileLogDef.addColumn("destination_file_size");
     jobFileLogDef.addColumn("destination_server_host");
     jobFileLogDef.addColumn("destination_server_user");
     jobFileLogDef.addColumn("destination_resource_name");
     jobFileLogDef.addColumn("destination_protocol");
     jobFileLogDef.addColumn("admin_user");
     jobFileLogDef.addColumn("indexed");
     jobFileLogDef.addColumn("domain_id");
     jobFileLogDef.addColumn("agent_id");
     jobFileLogDef.addColumn("agent_name");
     jobFileLogDef.addColumn("agent_group_id");
     jobFileLogDef.addColumn("agent_group_name");
     jobFileLogDef.addColumn("checksum");
        return jobFileLogDef;
    }
    /**
     * Defines dpa_admin_log with 19 columns. Here checksum is not last: tracking_id,
     * submitted_type and the four local and remote address columns follow it.
     */
    private static TableDefinition buildAdminLogDef(){
     final TableDefinition adminLogDef=new TableDefinition();
     adminLogDef.setTableName("dpa_admin_log");
     adminLogDef.addColumn("entry_id");
     adminLogDef.addColumn("entry_type");
     adminLogDef.addColumn("comp_type");
     adminLogDef.addColumn("comp_id");
     adminLogDef.addColumn("comp_name");
     adminLogDef.addColumn("admin_user_id");
     adminLogDef.addColumn("admin_user_name");
     adminLogDef.addColumn("created_on");
     adminLogDef.addColumn("comp_def");
     adminLogDef.addColumn("domain_id");
     adminLogDef.addColumn("override_message");
     adminLogDef.addColumn("comp_uuid");
     adminLogDef.addColumn("checksum");
     adminLogDef.addColumn("tracking_id");
     adminLogDef.addColumn("submitted_type");
     adminLogDef.addColumn("local_ip");
     adminLogDef.addColumn("local_port");
     adminLogDef.addColumn("remote_ip");
     adminLogDef.addColumn("remote_port");
        return adminLogDef;
    }
    /**
     * Defines dpa_admin_log_detail with entry_id, detail_def and checksum.
     */
    private static TableDefinition buildAdminLogDetailDef(){
     final TableDefinition adminLogDetailDef=new TableDefinition();
     adminLogDetailDef.setTableName("dpa_admin_log_detail");
     adminLogDetailDef.addColumn("entry_id");
     adminLogDetailDef.addColumn("detail_def");
     adminLogDetailDef.addColumn("checksum");
        return adminLogDetailDef;
    }
    /**
     * Defines dpa_domain with 13 columns. After the created and modified block come
     * restrict_folders, root_cat, enabled, allow_file_based_keys and default_kms_vault.
     */
    private static TableDefinition buildDomainDef() {
        final TableDefinition domainDef = new TableDefinition();
        domainDef.setTableName("dpa_domain");
        domainDef.addColumn("domain_id");
        domainDef.addColumn("domain_name");
        domainDef.addColumn("domain_name_lc");
        domainDef.addColumn("domain_desc");
        domainDef.addColumn("created_by");
        domainDef.addColumn("created_on");
        domainDef.addColumn("modified_by");
        domainDef.addColumn("modified_on");
        domainDef.addColumn("restrict_folders");
        domainDef.addColumn("root_cat");
        domainDef.addColumn("enabled");
        domainDef.addColumn("allow_file_based_keys");
        domainDef.addColumn("default_kms_vault");
        return domainDef;
    }
    /**
     * Defines dpa_domain_folder with domain_id and df_path.
     */
    private static TableDefinition buildDomainFolderDef() {
        final TableDefinition dFolderDef = new TableDefinition();
        dFolderDef.setTableName("dpa_domain_folder");
        dFolderDef.addColumn("domain_id");
        dFolderDef.addColumn("df_path");
        return dFolderDef;
    }
    /**
     * Defines dpa_user_domain with domain_id before user_id. This is the reverse of the
     * owner-first order in dpa_user_role and dpa_user_group.
     */
    private static TableDefinition buildUserDomainDef() {
        final TableDefinition userDomainDef = new TableDefinition();
        userDomainDef.setTableName("dpa_user_domain");
        userDomainDef.addColumn("domain_id");
        userDomainDef.addColumn("user_id");
        return userDomainDef;
    }
    /**
     * Defines dpa_group_domain with domain_id before group_id, matching dpa_user_domain.
     */
    private static TableDefinition buildGroupDomainDef() {
        final TableDefinition groupDomainDef = new TableDefinition();
        groupDomainDef.setTableName("dpa_group_domain");
        groupDomainDef.addColumn("domain_id");
        groupDomainDef.addColumn("group_id");
        return groupDomainDef;
    }
    /**
     * Defines dpa_domain_setting as domain_id followed by the setting_name and setting_value pair.
     */
    private static TableDefinition buildDomainSettingDef() {
        final TableDefinition domainSettingDef = new TableDefinition();
        domainSettingDef.setTableName("dpa_domain_setting");
        domainSettingDef.addColumn("domain_id");
        domainSettingDef.addColumn("setting_name");
        domainSettingDef.addColumn("setting_value");
        return domainSettingDef;
    }
    /**
     * Defines dpa_secure_form with 30 columns. Run columns proj_loc, run_user and user_password
     * follow the created and modified block. The web client, SOAP, REST and embedding flags follow
     * those, and languages is last.
     */
    private static TableDefinition buildSecureFormDef()
    {
     final TableDefinition formDef=new TableDefinition();
     formDef.setTableName("dpa_secure_form");
     formDef.addColumn("sf_id");
     formDef.addColumn("sf_name");
     formDef.addColumn("sf_name_lc");
     formDef.addColumn("sf_desc");
     formDef.addColumn("sf_type");
     formDef.addColumn("title");
     formDef.addColumn("instructions");
     formDef.addColumn("status");
     formDef.addColumn("public_access");
     formDef.addColumn("public_url");
     formDef.addColumn("include_branding");
     formDef.addColumn("redirect_success");
     formDef.addColumn("redirect_success_url");
     formDef.addColumn("comp_sequence");
     formDef.addColumn("comp_version");
     formDef.addColumn("domain_id");
     formDef.addColumn("created_by");
     formDef.addColumn("created_on");
     formDef.addColumn("modified_by");
     formDef.addColumn("modified_on");
     formDef.addColumn("proj_loc");
     formDef.addColumn("run_user");
     formDef.addColumn("user_password");
     formDef.addColumn("job_name");
     formDef.addColumn("webclient_enabled");
     formDef.addColumn("soap_enabled");
     formDef.addColumn("rest_enabled");
     formDef.addColumn("allow_embedding");
     formDef.addColumn("allow_embedding_from");
     formDef.addColumn("languages");
     return formDef;
    }
    /**
     * Defines dpa_sf_comp with comp_id and comp_type.
     */
    private static TableDefinition buildSFCompDef()
    {
     final TableDefinition compDef=new TableDefinition();
     compDef.setTableName("dpa_sf_comp");
     compDef.addColumn("comp_id");
     compDef.addColumn("comp_type");
     return compDef;
    }

    /**
     * Defines dpa_sf_comp_setting as comp_id and comp_type followed by setting_name and
     * setting_value.
     */
    private static TableDefinition buildSFCompSettingDef()
    {
     final TableDefinition compSetDef=new TableDefinition();
     compSetDef.setTableName("dpa_sf_comp_setting");
     compSetDef.addColumn("comp_id");
     compSetDef.addColumn("comp_type");
     compSetDef.addColumn("setting_name");
     compSetDef.addColumn("setting_value");
     return compSetDef;
    }

    /**
     * Defines dpa_sf_comp_layout with 4 columns: sf_id, comp_id, comp_index and comp_parent.
     */
    private static TableDefinition buildSFCompLayoutDef()
    {
     final TableDefinition compLayDef=new TableDefinition();
     compLayDef.setTableName("dpa_sf_comp_layout");
     compLayDef.addColumn("sf_id");
     compLayDef.addColumn("comp_id");
     compLayDef.addColumn("comp_index");
     compLayDef.addColumn("comp_parent");
     return compLayDef;
    }
    /**
     * Defines dpa_sf_comp_options with 6 columns, starting with comp_id and ending with
     * option_default_value.
     */
    private static TableDefinition buildSFCompOptionsDef()
    {
     final TableDefinition compOptDef=new TableDefinition();
     compOptDef.setTableName("dpa_sf_comp_options");
     compOptDef.addColumn("comp_id");
     compOptDef.addColumn("option_label");
     compOptDef.addColumn("option_value");
     compOptDef.addColumn("option_description");
     compOptDef.addColumn("option_index");
     compOptDef.addColumn("option_default_value");
     return compOptDef;
    }
    /**
     * Defines dpa_sf_comp_params with comp_id, param_value and param_index.
     */
    private static TableDefinition buildSFCompParamsDef()
    {
     final TableDefinition compParamDef=new TableDefinition();
     compParamDef.setTableName("dpa_sf_comp_params");
     compParamDef.addColumn("comp_id");
     compParamDef.addColumn("param_value");
     compParamDef.addColumn("param_index");
     return compParamDef;
    }
    /**
     * Defines dpa_sf_web_user with sf_id first and user_id second.
     */
    private static TableDefinition buildSFWebUserDef()
    {
     final TableDefinition wuDef=new TableDefinition();
     wuDef.setTableName("dpa_sf_web_user");
     wuDef.addColumn("sf_id");
     wuDef.addColumn("user_id");
     return wuDef;
    }
    /**
     * Defines dpa_sf_web_group with group_id first and sf_id second, the opposite order to
     * dpa_sf_web_user.
     */
    private static TableDefinition buildSFWebGroupDef()
    {
     final TableDefinition wgDef=new TableDefinition();
     wgDef.setTableName("dpa_sf_web_group");
     wgDef.addColumn("group_id");
     wgDef.addColumn("sf_id");
     return wgDef;
    }
    /**
     * Defines the table named dpa_sf_proj_var with sf_id, var_name and var_value.
     */
    private static TableDefinition buildSFProjectVariableDef()
    {
     final TableDefinition pvDef=new TableDefinition();
     pvDef.setTableName("dpa_sf_proj_var");
     pvDef.addColumn("sf_id");
     pvDef.addColumn("var_name");
     pvDef.addColumn("var_value");
     return pvDef;
    }
    /**
     * Defines dpa_sf_payload with 14 columns. It starts with sfp_id and sf_id and ends with
     * enc_key and system_name.
     */
    private static TableDefinition buildSFPayloadDef()
    {
     final TableDefinition sfpDef=new TableDefinition();
     sfpDef.setTableName("dpa_sf_payload");
     sfpDef.addColumn("sfp_id");
     sfpDef.addColumn("sf_id");
     sfpDef.addColumn("status");
     sfpDef.addColumn("submit_status");
     sfpDef.addColumn("sf_title");
     sfpDef.addColumn("sf_instructions");
     sfpDef.addColumn("job_id");
     sfpDef.addColumn("domain_id");
     sfpDef.addColumn("created_by");
     sfpDef.addColumn("created_on");
     sfpDef.addColumn("modified_on");
     sfpDef.addColumn("submitted_on");
     sfpDef.addColumn("enc_key");
     sfpDef.addColumn("system_name");
     return sfpDef;
    }
    /**
     * Defines dpa_sfp_variable with 11 columns. sfp_var_order also appears in dpa_sfp_options, and
     * data_encrypted is last.
     */
    private static TableDefinition buildSFPVariableDef()
    {
     final TableDefinition sfpvDef=new TableDefinition();
     sfpvDef.setTableName("dpa_sfp_variable");
     sfpvDef.addColumn("sfp_id");
     sfpvDef.addColumn("comp_id");
     sfpvDef.addColumn("comp_label");
     sfpvDef.addColumn("var_name");
     sfpvDef.addColumn("var_value");
     sfpvDef.addColumn("comp_type");
     sfpvDef.addColumn("comp_index");
     sfpvDef.addColumn("parent_id");
     sfpvDef.addColumn("sfp_var_order");
     sfpvDef.addColumn("parent_index");
     sfpvDef.addColumn("data_encrypted");
     return sfpvDef;
    }
    /**
     * Defines dpa_sfp_file with 7 columns. file_id is last here, whereas dpa_package_file puts it
     * first.
     */
    private static TableDefinition buildSFPFileDef()
    {
     final TableDefinition sfpFDef=new TableDefinition();
     sfpFDef.setTableName("dpa_sfp_file");
     sfpFDef.addColumn("sfp_id");
     sfpFDef.addColumn("comp_id");
     sfpFDef.addColumn("var_name");
     sfpFDef.addColumn("file_name");
     sfpFDef.addColumn("file_size");
     sfpFDef.addColumn("file_type");
     sfpFDef.addColumn("file_id");
     return sfpFDef;
    }
    /**
     * Defines dpa_sfp_options with 6 columns. It shares sfp_id, comp_id, var_name and
     * sfp_var_order with dpa_sfp_variable.
     */
    private static TableDefinition buildSFPOptionsDef()
    {
     final TableDefinition sfpOptDef=new TableDefinition();
     sfpOptDef.setTableName("dpa_sfp_options");
     sfpOptDef.addColumn("sfp_id");
     sfpOptDef.addColumn("comp_id");
     sfpOptDef.addColumn("var_name");
     sfpOptDef.addColumn("option_label");
     sfpOptDef.addColumn("option_value");
     sfpOptDef.addColumn("sfp_var_order");
     return sfpOptDef;
    }
    /**
     * Defines dpa_preferences with 5 columns. user_type sits beside user_id, and pref_type,
     * pref_name and pref_value follow.
     */
    private static TableDefinition buildPreferenceDef(){
     final TableDefinition prefDef=new TableDefinition();    
     prefDef.setTableName("dpa_preferences");
     prefDef.addColumn("user_id");
     prefDef.addColumn("user_type");
     prefDef.addColumn("pref_type");     
     prefDef.addColumn("pref_name");
     prefDef.addColumn("pref_value");
     return prefDef;
    }
    /**
     * Defines dpa_wc_brand with 8 columns, including default_brand before the created and modified
     * block.
     */
    private static TableDefinition buildWCBrandDef() {
     final TableDefinition brandDef=new TableDefinition();
     brandDef.setTableName("dpa_wc_brand");
     brandDef.addColumn("brand_id");
     brandDef.addColumn("brand_name");
     brandDef.addColumn("brand_name_lc");
     brandDef.addColumn("default_brand");
     brandDef.addColumn("created_by");
     brandDef.addColumn("created_on");
     brandDef.addColumn("modified_by");
     brandDef.addColumn("modified_on");
     return brandDef;
    }
    /**
     * Defines dpa_wc_brand_setting as brand_id followed by setting_name and setting_value.
     */
    private static TableDefinition buildWCBrandSettingDef() {
     final TableDefinition setDef=new TableDefinition();
     setDef.setTableName("dpa_wc_brand_setting");
     setDef.addColumn("brand_id");
     setDef.addColumn("setting_name");
     setDef.addColumn("setting_value");
     return setDef;
    }
    /**
     * Defines dpa_agent with 23 columns. Its last five, from feature_set to auto_resume_interval,
     * appear in the same order at the end of dpa_agent_template.
     */
    private static TableDefinition buildAgentDef(){
     final TableDefinition agentDef=new TableDefinition();
     agentDef.setTableName("dpa_agent");
     agentDef.addColumn("agent_id");
     agentDef.addColumn("agent_name");
     agentDef.addColumn("agent_name_lc");
     agentDef.addColumn("description");
     agentDef.addColumn("enabled");
     agentDef.addColumn("registered");
     agentDef.addColumn("domain_id");
     agentDef.addColumn("reg_code");
     agentDef.addColumn("upgrade_code");
     agentDef.addColumn("major_version");
     agentDef.addColumn("minor_version");
     agentDef.addColumn("patch_version");
     agentDef.addColumn("created_by");
     agentDef.addColumn("created_on");
     agentDef.addColumn("modified_by");
     agentDef.addColumn("modified_on");
     agentDef.addColumn("approved_by");
     agentDef.addColumn("approved_on");
     agentDef.addColumn("feature_set");
     agentDef.addColumn("alert_offline_threshold");
     agentDef.addColumn("auto_resume_transfers");
     agentDef.addColumn("auto_resume_retries");
     agentDef.addColumn("auto_resume_interval");
     return agentDef;
    }
    /**
     * Defines dpa_agent_auth with agent_id and auth_fingerprint.
     */
    private static TableDefinition buildAgentAuthDef() {
     final TableDefinition authDef=new TableDefinition();
     authDef.setTableName("dpa_agent_auth");
     authDef.addColumn("agent_id");
     authDef.addColumn("auth_fingerprint");
     return authDef;
    }
    /**
     * Defines dpa_agent_group with 11 columns, ending with alert_offline_threshold, a name it
     * shares with dpa_agent.
     */
    private static TableDefinition buildAgentGroupDef() {
     final TableDefinition groupDef=new TableDefinition();
     groupDef.setTableName("dpa_agent_group");
     groupDef.addColumn("group_id");
     groupDef.addColumn("group_name");
     groupDef.addColumn("group_name_lc");
     groupDef.addColumn("description");
     groupDef.addColumn("enabled");
     groupDef.addColumn("domain_id");
     groupDef.addColumn("created_by");
     groupDef.addColumn("created_on");
     groupDef.addColumn("modified_by");
     groupDef.addColumn("modified_on");
     groupDef.addColumn("alert_offline_threshold");
     return groupDef;
    }
    /**
     * Defines dpa_group_agent_map with agent_id before group_id.
     */
    private static TableDefinition buildGroupAgentMapDef(){
     final TableDefinition mapDef=new TableDefinition();
     mapDef.setTableName("dpa_group_agent_map");
     mapDef.addColumn("agent_id");
     mapDef.addColumn("group_id");
     return mapDef;
    }
    /**
     * Defines dpa_agent_reg_rule with 6 columns. This table spells the column require_approval,
     * while dpa_registration_rule uses requires_approval.
     */
    private static TableDefinition buildAgentRegRuleDef() {
     final TableDefinition ruleDef=new TableDefinition();
     ruleDef.setTableName("dpa_agent_reg_rule");
     ruleDef.addColumn("rule_id");
     ruleDef.addColumn("reg_code");
     ruleDef.addColumn("template_id");
     ruleDef.addColumn("require_approval");
     ruleDef.addColumn("name_pattern");
     ruleDef.addColumn("notify_managers");
     return ruleDef;
    }
    /**
     * Defines dpa_agent_name_sequence with 3 columns. Unlike dpa_sequence, it is keyed by name on
     * domain_id and name_pattern rather than sequence_name, and next_value is last in both.
     */
    private static TableDefinition buildAgentNameSequenceDef() {
     final TableDefinition seqDef=new TableDefinition();
     seqDef.setTableName("dpa_agent_name_sequence");
     seqDef.addColumn("domain_id");
     seqDef.addColumn("name_pattern");
     seqDef.addColumn("next_value");
     return seqDef;
    }
    /**
     * Defines dpa_agent_template with 13 columns, closing with the same five settings as
     * dpa_agent, in the same order.
     */
    private static TableDefinition buildAgentTemplateDef(){
     final TableDefinition templateDef=new TableDefinition();
     templateDef.setTableName("dpa_agent_template");
     templateDef.addColumn("template_id");
     templateDef.addColumn("template_name");
     templateDef.addColumn("description");
     templateDef.addColumn("domain_id");
     templateDef.addColumn("created_by");
     templateDef.addColumn("created_on");
     templateDef.addColumn("modified_by");
     templateDef.addColumn("modified_on");
     templateDef.addColumn("feature_set");
     templateDef.addColumn("alert_offline_threshold");
     templateDef.addColumn("auto_resume_transfers");
     templateDef.addColumn("auto_resume_retries");
     templateDef.addColumn("auto_resume_interval");
     return templateDef;
    }
    /**
     * Defines dpa_agent_template_group with template_id then group_id.
     */
    private static TableDefinition buildAgentTemplateGroupDef() {
     final TableDefinition groupDef=new TableDefinition();
     groupDef.setTableName("dpa_agent_template_group");
     groupDef.addColumn("template_id");
     groupDef.addColumn("group_id");
     return groupDef;
    }
    /**
     * Defines dpa_agent_user_perm with agent_id, agent_type, user_id and permissions.
     */
    private static TableDefinition buildAgentUserPermDef(){
     final TableDefinition permDef=new TableDefinition();
     permDef.setTableName("dpa_agent_user_perm");
     permDef.addColumn("agent_id");
     permDef.addColumn("agent_type");
     permDef.addColumn("user_id");
     permDef.addColumn("permissions");
     return permDef;
    }
    /**
     * Defines dpa_agent_group_perm. It has the same shape as dpa_agent_user_perm, with group_id in
     * place of user_id.
     */
    private static TableDefinition buildAgentGroupPermDef(){
     final TableDefinition permDef=new TableDefinition();
     permDef.setTableName("dpa_agent_group_perm");
     permDef.addColumn("agent_id");
     permDef.addColumn("agent_type");
     permDef.addColumn("group_id");
     permDef.addColumn("permissions");     
     return permDef;
    }
    /**
     * Defines dpa_agent_notification with 6 columns, ending with send_when_disabled.
     */
    private static TableDefinition buildAgentNotificationDef() {
     final TableDefinition notifDef=new TableDefinition();
     notifDef.setTableName("dpa_agent_notification");
     notifDef.addColumn("notif_id");
     notifDef.addColumn("agent_id");
     notifDef.addColumn("created_on");
     notifDef.addColumn("priority");
     notifDef.addColumn("message");
     notifDef.addColumn("send_when_disabled");
     return notifDef;
    }
    /**
     * Defines dpa_agent_group_job with 15 columns. It starts with execution_id and agent_group_id
     * and reuses the submit_src_* names from dpa_job.
     */
    private static TableDefinition buildAgentGroupJobDef() {
         final TableDefinition jobDef=new TableDefinition();
         jobDef.setTableName("dpa_agent_group_job");
         jobDef.addColumn("execution_id");
         jobDef.addColumn("agent_group_id");
         jobDef.addColumn("proj_name");
         jobDef.addColumn("proj_folder");
         jobDef.addColumn("run_user");
         jobDef.addColumn("queue_priority");
         jobDef.addColumn("run_priority");
         jobDef.addColumn("submit_time");
         jobDef.addColumn("run_mode");
         jobDef.addColumn("job_name");
         jobDef.addColumn("submit_src");
         jobDef.addColumn("submit_src_id");
         jobDef.addColumn("submit_src_alt_id");
         jobDef.addColumn("submit_src_name");
         jobDef.addColumn("domain_id");
         return jobDef;
    }
    /**
     * Defines dpa_comp_location with 10 columns, keyed by name on comp_id and comp_type, with
     * latitude and longitude last.
     */
    private static TableDefinition buildCompLocationDef() {
     final TableDefinition locDef=new TableDefinition();
     locDef.setTableName("dpa_comp_location");
     locDef.addColumn("comp_id");
     locDef.addColumn("comp_type");
     locDef.addColumn("address");
     locDef.addColumn("city");
     locDef.addColumn("state_code");
     locDef.addColumn("postal_code");
     locDef.addColumn("location_type");
     locDef.addColumn("country");
     locDef.addColumn("latitude");
     locDef.addColumn("longitude");
     return locDef;
    }
    /**
     * Defines dpa_comp_contact with 8 columns. contact_id comes before the comp_id and comp_type
     * pair, and primary_contact is last.
     */
    private static TableDefinition buildCompContactDef() {
     final TableDefinition contactDef=new TableDefinition();
     contactDef.setTableName("dpa_comp_contact");
     contactDef.addColumn("contact_id");
     contactDef.addColumn("comp_id");
     contactDef.addColumn("comp_type");
     contactDef.addColumn("contact_name");
     contactDef.addColumn("contact_phone");
     contactDef.addColumn("contact_email");
     contactDef.addColumn("contact_type");
     contactDef.addColumn("primary_contact");
     return contactDef;
    }
    /**
     * Defines dpa_country with country_code and country_name.
     */
    private static TableDefinition buildCountryDef() {
     final TableDefinition countryDef=new TableDefinition();
     countryDef.setTableName("dpa_country");
     countryDef.addColumn("country_code");
     countryDef.addColumn("country_name");
     return countryDef;
    }
    /**
     * Defines dpa_state_province with state_province_code and state_province_name.
     */
    private static TableDefinition buildStateProvinceDef() {
     final TableDefinition stateProvinceDef=new TableDefinition();
     stateProvinceDef.setTableName("dpa_state_province");
     stateProvinceDef.addColumn("state_province_code");
     stateProvinceDef.addColumn("state_province_name");
     return stateProvinceDef;
    }
    /**
     * Defines dpa_state_country_map with country_code then state_province_code, the first columns
     * of the two tables above.
     */
    private static TableDefinition buildStateCountryMapDef() {
     final TableDefinition stateCountryMapDef=new TableDefinition();
     stateCountryMapDef.setTableName("dpa_state_country_map");
     stateCountryMapDef.addColumn("country_code");
     stateCountryMapDef.addColumn("state_province_code");
     return stateCountryMapDef;
    }
    /**
     * Defines dpa_software_library with 16 columns. Version columns major, minor and patch follow
     * product_code. created_by and created_on end the list, with no modified columns.
     */
    private static TableDefinition buildSoftwareLibraryDef() {
     final TableDefinition swLibDef=new TableDefinition();
     swLibDef.setTableName("dpa_software_library");
     swLibDef.addColumn("software_id");
     swLibDef.addColumn("package_code");
     swLibDef.addColumn("product_name");
     swLibDef.addColumn("product_code");
     swLibDef.addColumn("major_version");
     swLibDef.addColumn("minor_version");    
     swLibDef.addColumn("patch_version");
     swLibDef.addColumn("release_summary");
     swLibDef.addColumn("release_date");
     swLibDef.addColumn("operating_system_label");
     swLibDef.addColumn("operating_system_code");
     swLibDef.addColumn("filename");
     swLibDef.addColumn("filesize");
     swLibDef.addColumn("checksum");
     swLibDef.addColumn("created_by");
     swLibDef.addColumn("created_on");
     return swLibDef;
    }
    /**
     * Defines dpa_as2_recipient with 20 columns. as2_to_id_lc follows as2_to_id. The decryption
     * and signature groups each have location, name, password and alias columns, in the same
     * order.
     */
    private static TableDefinition buildAS2RecipientDef(){
     final TableDefinition as2DestDef=new TableDefinition();
     as2DestDef.setTableName("dpa_as2_recipient");
     as2DestDef.addColumn("as2_recipient_id");
     as2DestDef.addColumn("as2_to_id");
     as2DestDef.addColumn("as2_to_id_lc");
     as2DestDef.addColumn("decryption_key_location");
     as2DestDef.addColumn("decryption_key_name");
     as2DestDef.addColumn("decryption_key_password");
     as2DestDef.addColumn("decryption_alias");
     as2DestDef.addColumn("default_upload_dir");
     as2DestDef.addColumn("when_file_exists");
     as2DestDef.addColumn("keep_receipts");
     as2DestDef.addColumn("signature_key_location");
     as2DestDef.addColumn("signature_key_name");
     as2DestDef.addColumn("signature_key_password");
     as2DestDef.addColumn("signature_alias");
     as2DestDef.addColumn("signature_alg_format");
     as2DestDef.addColumn("auto_async_mdn_approval");
     as2DestDef.addColumn("mdn_proxy_enabled");
     as2DestDef.addColumn("require_encryption");
     as2DestDef.addColumn("require_signature");
     as2DestDef.addColumn("require_authentication");
     return as2DestDef;
    }
    /**
     * Defines the table named dpa_kms_vault with 9 columns. vault_name_lc follows vault_name.
     */
    private static TableDefinition buildKeyVaultDef(){
     final TableDefinition kmsVaultDef=new TableDefinition();
     kmsVaultDef.setTableName("dpa_kms_vault");
     kmsVaultDef.addColumn("vault_id");
     kmsVaultDef.addColumn("vault_name");
     kmsVaultDef.addColumn("vault_name_lc");
     kmsVaultDef.addColumn("description");
     kmsVaultDef.addColumn("vault_type");
     kmsVaultDef.addColumn("created_by");
     kmsVaultDef.addColumn("created_on");
     kmsVaultDef.addColumn("modified_by");
     kmsVaultDef.addColumn("modified_on");
     return kmsVaultDef;
    }
    /**
     * Defines dpa_kms_vault_domain with vault_id then domain_id.
     */
    private static TableDefinition buildKeyVaultDomainDef(){
     final TableDefinition kmsVaulDomDef=new TableDefinition();
     kmsVaulDomDef.setTableName("dpa_kms_vault_domain");
     kmsVaulDomDef.addColumn("vault_id");
     kmsVaulDomDef.addColumn("domain_id");
     return kmsVaulDomDef;
    }
    /**
     * Defines the table named dpa_kms_ssh_key with 19 columns. private_key_format and
     * encryption_alg come after the modified columns.
     */
    private static TableDefinition buildKeyVaultSSHKeysDef(){
     final TableDefinition sshKeyDef=new TableDefinition();
     sshKeyDef.setTableName("dpa_kms_ssh_key");
     sshKeyDef.addColumn("key_id");
     sshKeyDef.addColumn("vault_id");
     sshKeyDef.addColumn("key_name");
     sshKeyDef.addColumn("key_name_lc");
     sshKeyDef.addColumn("key_type");
     sshKeyDef.addColumn("description");
     sshKeyDef.addColumn("comments");
     sshKeyDef.addColumn("key_size");
     sshKeyDef.addColumn("algorithm");
     sshKeyDef.addColumn("format");
     sshKeyDef.addColumn("key_passphrase");
     sshKeyDef.addColumn("fingerprint");
     sshKeyDef.addColumn("key_obj");
     sshKeyDef.addColumn("created_by");
     sshKeyDef.addColumn("created_on");
     sshKeyDef.addColumn("modified_by");
     sshKeyDef.addColumn("modified_on");
     sshKeyDef.addColumn("private_key_format");
     sshKeyDef.addColumn("encryption_alg");
     return sshKeyDef;
    }

    /**
     * Defines the table named dpa_wu_kms_ssh_key with user_id then key_id.
     */
    private static TableDefinition buildKeyVaultSSHWebUserKeysDef(){
     final TableDefinition webKey=new TableDefinition();
     webKey.setTableName("dpa_wu_kms_ssh_key");
     webKey.addColumn("user_id");
     webKey.addColumn("key_id");
     return webKey;
    }
    /**
     * Defines the table named dpa_kms_pgp_key with 21 columns. Separate signing_key_size and
     * encryption_key_size columns replace the single key_size of the SSH and certificate tables.
     */
    private static TableDefinition buildKeyVaultPGPKeysDef(){
     final TableDefinition pgpKeyDef=new TableDefinition();
     pgpKeyDef.setTableName("dpa_kms_pgp_key");
     pgpKeyDef.addColumn("key_id");
     pgpKeyDef.addColumn("vault_id");
     pgpKeyDef.addColumn("key_name");
     pgpKeyDef.addColumn("key_name_lc");
     pgpKeyDef.addColumn("key_type");
     pgpKeyDef.addColumn("pgp_key");
     pgpKeyDef.addColumn("description");
     pgpKeyDef.addColumn("signing_key_size");
     pgpKeyDef.addColumn("encryption_key_size");
     pgpKeyDef.addColumn("algorithm");
     pgpKeyDef.addColumn("key_passphrase");
     pgpKeyDef.addColumn("pgp_user");
     pgpKeyDef.addColumn("fingerprint");
     pgpKeyDef.addColumn("expires_on");
     pgpKeyDef.addColumn("encryption_algorithms");
     pgpKeyDef.addColumn("hash_algorithms");
     pgpKeyDef.addColumn("compression_algorithms");
     pgpKeyDef.addColumn("created_by");
     pgpKeyDef.addColumn("created_on");
     pgpKeyDef.addColumn("modified_by");
     pgpKeyDef.addColumn("modified_on");
     return pgpKeyDef;
    }
    /**
     * Defines dpa_kms_pgp_key_type with key_id, key_pgp_type and key_obj.
     */
    private static TableDefinition buildKeyVaultPGPKeyTypesDef(){
     final TableDefinition pgpTypeDef=new TableDefinition();
     pgpTypeDef.setTableName("dpa_kms_pgp_key_type");
     pgpTypeDef.addColumn("key_id");
     pgpTypeDef.addColumn("key_pgp_type");
     pgpTypeDef.addColumn("key_obj");
     return pgpTypeDef;
    }
    /**
     * Defines the table named dpa_kms_cert_key with 19 columns. This table spells the column
     * key_password, where the SSH and PGP key tables use key_passphrase.
     */
    private static TableDefinition buildKeyVaultCertificateDef(){
        final TableDefinition certDef=new TableDefinition();
        certDef.setTableName("dpa_kms_cert_key");
        certDef.addColumn("key_id");
        certDef.addColumn("vault_id");
        certDef.addColumn("key_name");
        certDef.addColumn("key_name_lc");
        certDef.addColumn("key_type");
        certDef.addColumn("description");
        certDef.addColumn("key_size");
        certDef.addColumn("algorithm");
        certDef.addColumn("key_password");
        certDef.addColumn("subject");
        certDef.addColumn("issuer");
        certDef.addColumn("expires_on");
        certDef.addColumn("sha1_fingerprint");
        certDef.addColumn("sha512_fingerprint");
        certDef.addColumn("key_obj");
        certDef.addColumn("created_by");
        certDef.addColumn("created_on");
        certDef.addColumn("modified_by");
        certDef.addColumn("modified_on");
        return certDef;
    }
    /**
     * Defines dpa_alert_notification with 6 columns, keyed by name on comp_id and comp_type, as
     * dpa_comp_location is.
     */
    private static TableDefinition buildAlertNotificationTable() {
     final TableDefinition anDef=new TableDefinition();
     anDef.setTableName("dpa_alert_notification");
     anDef.addColumn("comp_id");
     anDef.addColumn("comp_type");
     anDef.addColumn("alert_type");
     anDef.addColumn("notify_managers");
     anDef.addColumn("notify_add_email");
     anDef.addColumn("add_email");
     return anDef;
    }
    /**
     * Defines dpa_agent_log with 8 columns, ending with alert_sent.
     */
    private static TableDefinition buildAgentLogTable() {
     final TableDefinition alDef=new TableDefinition();
     alDef.setTableName("dpa_agent_log");
     alDef.addColumn("event_id");
     alDef.addColumn("event_time");
     alDef.addColumn("event_type");
     alDef.addColumn("agent_id");
     alDef.addColumn("agent_name");
     alDef.addColumn("domain_id");
     alDef.addColumn("system_name");
     alDef.addColumn("alert_sent");
     return alDef;
    }
    /**
     * Defines dpa_agent_alert with event_id, offline_threshold and alert_sent. The first and last
     * names match columns of dpa_agent_log.
     */
    private static TableDefinition buildAgentAlertTable() {
     final TableDefinition aalDef=new TableDefinition();
     aalDef.setTableName("dpa_agent_alert");
     aalDef.addColumn("event_id");
     aalDef.addColumn("offline_threshold");
     aalDef.addColumn("alert_sent");
     return aalDef;
    }
    /**
     * Defines dpa_addon with 14 columns. addon_uuid comes after the modified columns, followed by
     * addon_author_acct_id and addon_type.
     */
    private static TableDefinition buildAddonTable() {
     final TableDefinition addonDef=new TableDefinition();
     addonDef.setTableName("dpa_addon");
     addonDef.addColumn("addon_id");
     addonDef.addColumn("addon_name");
     addonDef.addColumn("addon_desc");
     addonDef.addColumn("marketplace_addon");
     addonDef.addColumn("addon_data");
     addonDef.addColumn("addon_version");
     addonDef.addColumn("enabled");
     addonDef.addColumn("created_by");
     addonDef.addColumn("created_on");
     addonDef.addColumn("modified_by");
     addonDef.addColumn("modified_on");
     addonDef.addColumn("addon_uuid");
     addonDef.addColumn("addon_author_acct_id");
     addonDef.addColumn("addon_type");
     return addonDef;
    }
    /**
     * Defines dpa_mek with 8 columns. mek_alias_lc is the last column rather than sitting beside
     * mek_alias.
     */
    private static TableDefinition buildMekTable() {
     final TableDefinition mekDef=new TableDefinition();
     mekDef.setTableName("dpa_mek");
     mekDef.addColumn("mek_id");
     mekDef.addColumn("mek_alias");
     mekDef.addColumn("mek_type");
     mekDef.addColumn("mek_data");
     mekDef.addColumn("mek_fingerprint");
     mekDef.addColumn("created_by");
     mekDef.addColumn("created_on");
     mekDef.addColumn("mek_alias_lc");
     return mekDef;
    }
    /**
     * Defines dpa_wc_link with 7 columns. created_by_id sits beside created_by.
     */
    private static TableDefinition buildWCLinkDef() {
     final TableDefinition linkDef=new TableDefinition();
     linkDef.setTableName("dpa_wc_link");
     linkDef.addColumn("link_uuid");
     linkDef.addColumn("link_type");
     linkDef.addColumn("link_ref");
     linkDef.addColumn("link_settings");
     linkDef.addColumn("created_by_id");
     linkDef.addColumn("created_by");
     linkDef.addColumn("created_on");
     return linkDef;
    }
    /**
     * Defines dpa_ignored_package_file with file_hash, file_size and file_name.
     */
    private static TableDefinition buildIgnoredPackageFile() {
     final TableDefinition ignoredDef = new TableDefinition();
     ignoredDef.setTableName("dpa_ignored_package_file");
     ignoredDef.addColumn("file_hash");
     ignoredDef.addColumn("file_size");
     ignoredDef.addColumn("file_name");
     return ignoredDef;
    }
    /**
     * Defines dpa_shared_file with 5 columns. Its first column is named sf_id, the same name
     * dpa_secure_form uses for its first column.
     */
    private static TableDefinition buildSharedFile() {
     final TableDefinition sfDef = new TableDefinition();
     sfDef.setTableName("dpa_shared_file");
     sfDef.addColumn("sf_id");
     sfDef.addColumn("vf_id");
     sfDef.addColumn("relative_path");
     sfDef.addColumn("user_id");
     sfDef.addColumn("sf_type");
     return sfDef;
    }
    /**
     * Defines dpa_shared_file_user with 8 columns. user_id comes before sf_id, and
     * subfolder_access is last.
     */
    private static TableDefinition buildSharedFileUser() {
     final TableDefinition sfuDef = new TableDefinition();
     sfuDef.setTableName("dpa_shared_file_user");
     sfuDef.addColumn("user_id");
     sfuDef.addColumn("sf_id");
     sfuDef.addColumn("shared_by");
     sfuDef.addColumn("shared_on");
     sfuDef.addColumn("share_name");
     sfuDef.addColumn("share_pending");
     sfuDef.addColumn("permissions");
     sfuDef.addColumn("subfolder_access");
     return sfuDef;
    }
    /**
     * Defines dpa_sms_country_codes with 4 columns. country_name_lc follows country_name, and mask
     * is last.
     */
    private static TableDefinition buildSMSCountryCodesTable() {
     final TableDefinition scDef=new TableDefinition();
     scDef.setTableName("dpa_sms_country_codes");
     scDef.addColumn("country_name");
     scDef.addColumn("country_name_lc");
     scDef.addColumn("country_code");
     scDef.addColumn("mask");
     return scDef;
    }
    /**
     * Defines dpa_device_auth with 9 columns. Each token column is followed by its own created_on
     * column, and auth_status is last.
     */
    private static TableDefinition buildDeviceAuthTable() {
     final TableDefinition saDef=new TableDefinition();
     saDef.setTableName("dpa_device_auth");
     saDef.addColumn("device_id");
     saDef.addColumn("redirect_uri");
     saDef.addColumn("code_challenge");
     saDef.addColumn("auth_code");
     saDef.addColumn("access_token");
     saDef.addColumn("access_token_created_on");
     saDef.addColumn("refresh_token");
     saDef.addColumn("refresh_token_created_on");
     saDef.addColumn("auth_status");
     return saDef;
    }
    /**
     * Defines dpa_user_filter with 10 columns. The created and modified columns are listed _on
     * first, then _by.
     */
    private static TableDefinition buildUserFilterTable() {
     final TableDefinition ufDef=new TableDefinition();
     ufDef.setTableName("dpa_user_filter");
     ufDef.addColumn("filter_id");
     ufDef.addColumn("filter_name");
     ufDef.addColumn("filter_name_lc");
     ufDef.addColumn("page_id");
     ufDef.addColumn("filter_def");
     ufDef.addColumn("user_id");
     ufDef.addColumn("created_on");
     ufDef.addColumn("created_by");
     ufDef.addColumn("modified_on");
     ufDef.addColumn("modified_by");
     return ufDef;
    }
    /**
     * Defines the table named dpa_sla with 15 columns. The run columns proj_loc, run_user and
     * user_password come after cat_obj_id.
     */
    private static TableDefinition buildServiceLevelAgreement() {
     final TableDefinition slaDef=new TableDefinition();
     slaDef.setTableName("dpa_sla");
     slaDef.addColumn("sla_id");
     slaDef.addColumn("sla_name");
     slaDef.addColumn("sla_name_lc");
     slaDef.addColumn("sla_desc");
     slaDef.addColumn("domain_id");
     slaDef.addColumn("status");
     slaDef.addColumn("cat_type");
     slaDef.addColumn("cat_obj_id");
     slaDef.addColumn("proj_loc");
     slaDef.addColumn("run_user");
     slaDef.addColumn("user_password");
     slaDef.addColumn("created_by");
     slaDef.addColumn("created_on");
     slaDef.addColumn("modified_by");
     slaDef.addColumn("modified_on");
     return slaDef;
    }
    /**
     * Defines dpa_sla_action with sla_id, action_type and action_def.
     */
    private static TableDefinition buildServiceLevelAgreementAction() {
     final TableDefinition slaaDef=new TableDefinition();
     slaaDef.setTableName("dpa_sla_action");
     slaaDef.addColumn("sla_id");
     slaaDef.addColumn("action_type");
     slaaDef.addColumn("action_def");
     return slaaDef;
    }
    /**
     * Defines dpa_sla_def with sla_id and sla_def.
     */
    private static TableDefinition buildServiceLevelAgreementDef() {
     final TableDefinition sladDef=new TableDefinition();
     sladDef.setTableName("dpa_sla_def");
     sladDef.addColumn("sla_id");
     sladDef.addColumn("sla_def");
     return sladDef;
    }
    /**
     * Defines dpa_sla_event_log with 12 columns, ending with indexed and checksum, with no
     * domain_id between them.
     */
    private static TableDefinition buildServiceLevelAgreementEventLog() {
     final TableDefinition sleDef=new TableDefinition();
     sleDef.setTableName("dpa_sla_event_log");
     sleDef.addColumn("event_id");
     sleDef.addColumn("event_time");
     sleDef.addColumn("sla_id");
     sleDef.addColumn("sla_name");
     sleDef.addColumn("domain_id");
     sleDef.addColumn("status");
     sleDef.addColumn("cat_type");
     sleDef.addColumn("cat_obj_id");
     sleDef.addColumn("cat_obj_name");
     sleDef.addColumn("system_name");
     sleDef.addColumn("indexed");
     sleDef.addColumn("checksum");
     return sleDef;
    }
    /**
     * Defines dpa_web_user_ext with 4 columns. An entity_id and entity_type pair is followed by
     * attribute_key and attribute_value.
     */
    private static TableDefinition buildWebUserExtension() {
     final TableDefinition weDef=new TableDefinition();
     weDef.setTableName("dpa_web_user_ext");
     weDef.addColumn("entity_id");
     weDef.addColumn("entity_type");
     weDef.addColumn("attribute_key");
     weDef.addColumn("attribute_value");
     return weDef;
    }
    /**
     * Defines dpa_addr_book with 10 columns, including book_type and domain_id before the created
     * and modified block.
     */
    private static TableDefinition buildAddressBook() {
     final TableDefinition abDef=new TableDefinition();
     abDef.setTableName("dpa_addr_book");
     abDef.addColumn("book_id");
     abDef.addColumn("book_name");
     abDef.addColumn("book_name_lc");
     abDef.addColumn("book_desc");
     abDef.addColumn("book_type");
     abDef.addColumn("domain_id");
     abDef.addColumn("created_by");
     abDef.addColumn("created_on");
     abDef.addColumn("modified_by");
     abDef.addColumn("modified_on");
     return abDef;
    }
    /**
     * Defines dpa_addr_book_contact with 16 columns. created_by_type and modified_by_type follow
     * created_by and modified_by.
     */
    private static TableDefinition buildAddressBookContacts() {
     final TableDefinition contDef=new TableDefinition();
     contDef.setTableName("dpa_addr_book_contact");
     contDef.addColumn("contact_id");
     contDef.addColumn("book_id");
     contDef.addColumn("contact_name");
     contDef.addColumn("contact_email");
     contDef.addColumn("contact_email_lc");
     contDef.addColumn("contact_sms_country_name");
     contDef.addColumn("contact_sms_phone");
     contDef.addColumn("contact_phone");
     contDef.addColumn("contact_desc");
     contDef.addColumn("contact_org");
     contDef.addColumn("created_by");
     contDef.addColumn("created_by_type");
     contDef.addColumn("created_on");
     contDef.addColumn("modified_by");
     contDef.addColumn("modified_by_type");
     contDef.addColumn("modified_on");
     return contDef;
    }
    /**
     * Defines dpa_addr_book_con_group with 11 columns. It uses the same created_by_type and
     * modified_by_type layout as the contact table.
     */
    private static TableDefinition buildAddressBookContactGroups() {
     final TableDefinition contGroupDef=new TableDefinition();
     contGroupDef.setTableName("dpa_addr_book_con_group");
     contGroupDef.addColumn("group_id");
     contGroupDef.addColumn("book_id");
     contGroupDef.addColumn("group_name");
     contGroupDef.addColumn("group_name_lc");
     contGroupDef.addColumn("group_desc");
     contGroupDef.addColumn("created_by");
     contGroupDef.addColumn("created_by_type");
     contGroupDef.addColumn("created_on");
     contGroupDef.addColumn("modified_by");
     contGroupDef.addColumn("modified_by_type");
     contGroupDef.addColumn("modified_on");
     return contGroupDef;
    }
    /**
     * Defines dpa_addr_book_con_group_map with contact_id then group_id.
     */
    private static TableDefinition buildAddressBookContactGroupMap() {
     final TableDefinition contGroupMapDef=new TableDefinition();
     contGroupMapDef.setTableName("dpa_addr_book_con_group_map");
     contGroupMapDef.addColumn("contact_id");
     contGroupMapDef.addColumn("group_id");
     return contGroupMapDef;
    }
    /**
     * Defines dpa_addr_book_wu_map with book_id then user_id.
     */
    private static TableDefinition buildAddressBookWebUserMap() {
     final TableDefinition abwuDef=new TableDefinition();
     abwuDef.setTableName("dpa_addr_book_wu_map");
     abwuDef.addColumn("book_id");
     abwuDef.addColumn("user_id");
     return abwuDef;
    }
    /**
     * Defines dpa_addr_book_wugroup_map with book_id then group_id.
     */
    private static TableDefinition buildAddressBookWebGroupMap() {
     final TableDefinition abwgDef=new TableDefinition();
     abwgDef.setTableName("dpa_addr_book_wugroup_map");
     abwgDef.addColumn("book_id");
     abwgDef.addColumn("group_id");
     return abwgDef;
    }
    /**
     * Defines dpa_system_event_map with system_name, system_name_lc and event_key.
     */
    private static TableDefinition buildSystemEventMap() {
     final TableDefinition semDef=new TableDefinition();
     semDef.setTableName("dpa_system_event_map");
     semDef.addColumn("system_name");
     semDef.addColumn("system_name_lc");
     semDef.addColumn("event_key");
     return semDef;
    }
    /**
     * Defines the table named dpa_user_fp with user_id and fingerprint.
     */
    private static TableDefinition buildAdminUserFPDef() {
     final TableDefinition auserFPDef = new TableDefinition();
     auserFPDef.setTableName("dpa_user_fp");
     auserFPDef.addColumn("user_id");
     auserFPDef.addColumn("fingerprint");
     return auserFPDef;
    }
    /**
     * Defines dpa_as4_audit_log with 34 columns. Unlike the other audit logs, file_path is added
     * after checksum, so checksum is not last here.
     */
    private static TableDefinition buildAS4AuditLogDef() {
     final TableDefinition auditLogDef = new TableDefinition();
     auditLogDef.setTableName("dpa_as4_audit_log");
     auditLogDef.addColumn("event_id");
     auditLogDef.addColumn("start_time");
     auditLogDef.addColumn("end_time");
     auditLogDef.addColumn("severity");
     auditLogDef.addColumn("local_ip");
     auditLogDef.addColumn("local_port");
     auditLogDef.addColumn("remote_ip");
     auditLogDef.addColumn("remote_port");
     auditLogDef.addColumn("session_id");
     auditLogDef.addColumn("user_name");
     auditLogDef.addColumn("command");
     auditLogDef.addColumn("event_type");
     auditLogDef.addColumn("time_taken");
     auditLogDef.addColumn("remarks");
     auditLogDef.addColumn("message_id");
     auditLogDef.addColumn("compressed");
     auditLogDef.addColumn("signature_algorithm");
     auditLogDef.addColumn("encryption_algorithm");
     auditLogDef.addColumn("receipt_type");
     auditLogDef.addColumn("receipt_signed");
     auditLogDef.addColumn("receipt_sent");
     auditLogDef.addColumn("from_id");
     auditLogDef.addColumn("from_party_type");
     auditLogDef.addColumn("from_role");
     auditLogDef.addColumn("to_id");
     auditLogDef.addColumn("to_party_type");
     auditLogDef.addColumn("to_role");
     auditLogDef.addColumn("system_name");
     auditLogDef.addColumn("user_id");
     auditLogDef.addColumn("mpc");
     auditLogDef.addColumn("indexed");
     auditLogDef.addColumn("domain_id");
     auditLogDef.addColumn("checksum");
     auditLogDef.addColumn("file_path");
     return auditLogDef;
    }
    /**
     * Defines dpa_as4_audit_log_file with the same five column names, in the same order, as
     * dpa_as2_audit_log_file.
     */
    private static TableDefinition buildAS4AuditLogFileDef() {
     final TableDefinition fileDef = new TableDefinition();
     fileDef.setTableName("dpa_as4_audit_log_file");
     fileDef.addColumn("event_id");
     fileDef.addColumn("file_path");
     fileDef.addColumn("file_size");
     fileDef.addColumn("virtual_path");
     fileDef.addColumn("checksum");
     return fileDef;
    }
    /**
     * Defines dpa_as4_audit_log_message with event_id, message_data and checksum.
     */
    private static TableDefinition buildAS4AuditLogMessageDef() {
     final TableDefinition messageDef = new TableDefinition();
     messageDef.setTableName("dpa_as4_audit_log_message");
     messageDef.addColumn("event_id");
     messageDef.addColumn("message_data");
     messageDef.addColumn("checksum");
     return messageDef;
    }
    /**
     * Defines dpa_as4_mpc with 11 columns. The created and modified columns are listed _on first,
     * then _by.
     */
    private static TableDefinition buildAS4MPCDef() {
     final TableDefinition mpcDef = new TableDefinition();
     mpcDef.setTableName("dpa_as4_mpc");
     mpcDef.addColumn("mpc_id");
     mpcDef.addColumn("mpc_name");
     mpcDef.addColumn("mpc_name_lc");
     mpcDef.addColumn("domain_id");
     mpcDef.addColumn("mpc_description");
     mpcDef.addColumn("mpc_type");
     mpcDef.addColumn("subchannels");
     mpcDef.addColumn("created_on");
     mpcDef.addColumn("created_by");
     mpcDef.addColumn("modified_on");
     mpcDef.addColumn("modified_by");
     return mpcDef;
    }
    /**
     * Defines dpa_as4_subc with 6 columns. subc_name_lc follows subc_name, and user_id and
     * user_name are last.
     */
    private static TableDefinition buildAS4SubcDef() {
     final TableDefinition subcDef = new TableDefinition();
     subcDef.setTableName("dpa_as4_subc");
     subcDef.addColumn("subc_id");
     subcDef.addColumn("subc_name");
     subcDef.addColumn("subc_name_lc");
     subcDef.addColumn("mpc_id");
     subcDef.addColumn("user_id");
     subcDef.addColumn("user_name");
     return subcDef;
    }
    /**
     * Defines dpa_as4_mpc_entries with 8 columns, keyed by name on entry_id and ending with
     * created_on and consumed_on.
     */
    private static TableDefinition buildAS4MPCEntriesDef() {
     final TableDefinition mpcEntryDef = new TableDefinition();
     mpcEntryDef.setTableName("dpa_as4_mpc_entries");
     mpcEntryDef.addColumn("entry_id");
     mpcEntryDef.addColumn("mpc_id");
     mpcEntryDef.addColumn("body_xml_file_path");
     mpcEntryDef.addColumn("conversation_id");
     mpcEntryDef.addColumn("attachment_count");
     mpcEntryDef.addColumn("entry_status");
     mpcEntryDef.addColumn("created_on");
     mpcEntryDef.addColumn("consumed_on");
     return mpcEntryDef;
    }
    /**
     * Defines dpa_as4_message_properties with entry_id followed by property name, value and type.
     */
    private static TableDefinition buildAS4MessagePropertiesDef() {
     final TableDefinition as4MessagePropertiesDef = new TableDefinition();
     as4MessagePropertiesDef.setTableName("dpa_as4_message_properties");
     as4MessagePropertiesDef.addColumn("entry_id");
     as4MessagePropertiesDef.addColumn("property_name");
     as4MessagePropertiesDef.addColumn("property_value");
     as4MessagePropertiesDef.addColumn("property_type");
     return as4MessagePropertiesDef;
    }
    /**
     * Defines dpa_as4_subc_entries with 4 columns. entry_status and consumed_on also appear in
     * dpa_as4_mpc_entries.
     */
    private static TableDefinition buildAS4SubchannelEntriesDef() {
     final TableDefinition subcEntryDef = new TableDefinition();
     subcEntryDef.setTableName("dpa_as4_subc_entries");
     subcEntryDef.addColumn("entry_id");
     subcEntryDef.addColumn("subc_id");
     subcEntryDef.addColumn("entry_status");
     subcEntryDef.addColumn("consumed_on");
     return subcEntryDef;
    }
    /**
     * Defines dpa_as4_mpc_attachments with entry_id and file_path.
     */
    private static TableDefinition buildAS4MPCAttachmentsDef() {
     final TableDefinition attachDef = new TableDefinition();
     attachDef.setTableName("dpa_as4_mpc_attachments");
     attachDef.addColumn("entry_id");
     attachDef.addColumn("file_path");
     return attachDef;
    }
    /**
     * Defines dpa_as4_partner_id with user_id, partner_id and partner_id_lc.
     */
    private static TableDefinition buildAS4PartnerIdDef() {
     final TableDefinition partnerDef = new TableDefinition();
     partnerDef.setTableName("dpa_as4_partner_id");
     partnerDef.addColumn("user_id");
     partnerDef.addColumn("partner_id");
     partnerDef.addColumn("partner_id_lc");
     return partnerDef;
    }
    /**
     * Defines dpa_as4_fingerprint with user_id and as4_fingerprint.
     */
    private static TableDefinition buildAS4FingerprintDef() {
     final TableDefinition fpDef = new TableDefinition();
     fpDef.setTableName("dpa_as4_fingerprint");
     fpDef.addColumn("user_id");
     fpDef.addColumn("as4_fingerprint");
     return fpDef;
    }
    /**
     * Defines the table named dpa_as4_web_user_pull with 27 columns. It has signature, encryption
     * and decryption key columns, then party, agreement and service columns, ending with
     * compress_message and reception_awareness.
     */
    private static TableDefinition buildAS4PullPModeDef() {
     final TableDefinition pmodeDef = new TableDefinition();
     pmodeDef.setTableName("dpa_as4_web_user_pull");
     pmodeDef.addColumn("pull_id");
     pmodeDef.addColumn("user_id");
     pmodeDef.addColumn("mpc_id");
     pmodeDef.addColumn("subc_id");
     pmodeDef.addColumn("key_vault_name");
     pmodeDef.addColumn("sign_message");
     pmodeDef.addColumn("signature_algorithm");
     pmodeDef.addColumn("signature_key_name");
     pmodeDef.addColumn("signature_key_password");
     pmodeDef.addColumn("encrypt_message");
     pmodeDef.addColumn("encryption_algorithm");
     pmodeDef.addColumn("encryption_key_name");
     pmodeDef.addColumn("decryption_key_name");
     pmodeDef.addColumn("decryption_key_password");
     pmodeDef.addColumn("from_id");
     pmodeDef.addColumn("from_party");
     pmodeDef.addColumn("from_role");
     pmodeDef.addColumn("to_party");
     pmodeDef.addColumn("to_role");
     pmodeDef.addColumn("agreement_ref");
     pmodeDef.addColumn("agreement_type");
     pmodeDef.addColumn("pmode");
     pmodeDef.addColumn("message_service");
     pmodeDef.addColumn("service_type");
     pmodeDef.addColumn("message_action");
     pmodeDef.addColumn("compress_message");
     pmodeDef.addColumn("reception_awareness");
     return pmodeDef;
    }
    /**
     * Defines the table named dpa_as4_web_user_push with 30 columns. pmode_name_lc and pmode_order
     * follow pmode_name, and require_auth is last. The pull table above has no require_auth
     * column.
     */
    private static TableDefinition buildAS4PushPModeDef() {
     final TableDefinition pmodeDef = new TableDefinition();
     pmodeDef.setTableName("dpa_as4_web_user_push");
     pmodeDef.addColumn("push_id");
     pmodeDef.addColumn("user_id");
     pmodeDef.addColumn("pmode_name");
     pmodeDef.addColumn("pmode_name_lc");
     pmodeDef.addColumn("pmode_order");
     pmodeDef.addColumn("key_vault_name");
     pmodeDef.addColumn("decryption_key_name");
     pmodeDef.addColumn("decryption_key_password");
     pmodeDef.addColumn("sign_message");
     pmodeDef.addColumn("signature_algorithm");
     pmodeDef.addColumn("signature_key_name");
     pmodeDef.addColumn("signature_key_password");
     pmodeDef.addColumn("reply_mode");
     pmodeDef.addColumn("receipt_url");
     pmodeDef.addColumn("require_encryption");
     pmodeDef.addColumn("require_signature");
     pmodeDef.addColumn("from_party");
     pmodeDef.addColumn("from_role");
     pmodeDef.addColumn("to_id");
     pmodeDef.addColumn("to_party");
     pmodeDef.addColumn("to_role");
     pmodeDef.addColumn("agreement_ref");
     pmodeDef.addColumn("agreement_type");
     pmodeDef.addColumn("conversation_id");
     pmodeDef.addColumn("message_service");
     pmodeDef.addColumn("service_type");
     pmodeDef.addColumn("message_action");
     pmodeDef.addColumn("upload_dir");
     pmodeDef.addColumn("when_file_exists");
     pmodeDef.addColumn("require_auth");
     return pmodeDef;
    }
    /**
     * Defines dpa_as4_mpc_names with 4 columns. There is channel_name_lc but no plain channel_name
     * column.
     */
    private static TableDefinition buildAS4MPCNamesDef() {
     final TableDefinition mpcNamesDef = new TableDefinition();
     mpcNamesDef.setTableName("dpa_as4_mpc_names");
     mpcNamesDef.addColumn("channel_id");
     mpcNamesDef.addColumn("channel_name_lc");
     mpcNamesDef.addColumn("domain_id");
     mpcNamesDef.addColumn("channel_type");
     return mpcNamesDef;
    }
    /**
     * Defines dpa_as4_usermsg with 13 columns. channel_type and channel_id match column names in
     * dpa_as4_mpc_names.
     */
    private static TableDefinition buildAS4UserMessageDef() {
     final TableDefinition userMsgDef = new TableDefinition();
     userMsgDef.setTableName("dpa_as4_usermsg");
     userMsgDef.addColumn("message_id");
     userMsgDef.addColumn("domain_id");
     userMsgDef.addColumn("key_vault_name");
     userMsgDef.addColumn("rec_key_name");
     userMsgDef.addColumn("user_id");
     userMsgDef.addColumn("signature_fingerprint");
     userMsgDef.addColumn("msg_type");
     userMsgDef.addColumn("entry_id");
     userMsgDef.addColumn("channel_type");
     userMsgDef.addColumn("channel_id");
     userMsgDef.addColumn("user_msg");
     userMsgDef.addColumn("time_sent");
     userMsgDef.addColumn("finished_transmission");
     return userMsgDef;
    }
    /**
     * Defines dpa_package_cc_address with package_id and cc_address.
     */
    private static TableDefinition buildPackageCCAddressDef() {
        final TableDefinition cc = new TableDefinition();
        cc.setTableName("dpa_package_cc_address");
        cc.addColumn("package_id");
        cc.addColumn("cc_address");
        return cc;
    }
    /**
     * Defines dpa_package_bcc_address with package_id and bcc_address.
     */
    private static TableDefinition buildPackageBCCAddressDef() {
        final TableDefinition bcc = new TableDefinition();
        bcc.setTableName("dpa_package_bcc_address");
        bcc.addColumn("package_id");
        bcc.addColumn("bcc_address");
        return bcc;
    }
    /**
     * Defines the table named dpa_pesit_ptr with 12 columns. requester_id_lc is the last column
     * rather than sitting beside requester_id.
     */
    private static TableDefinition buildPesitPartnerDef() {
     final TableDefinition pesitDef = new TableDefinition();
     pesitDef.setTableName("dpa_pesit_ptr");
     pesitDef.addColumn("partner_id");
     pesitDef.addColumn("user_id");
     pesitDef.addColumn("preconnect_id");
     pesitDef.addColumn("preconnect_password");
     pesitDef.addColumn("preconnect_pwd_alg");
     pesitDef.addColumn("requester_id");
     pesitDef.addColumn("requester_password");
     pesitDef.addColumn("requester_pwd_alg");
     pesitDef.addColumn("restart_supported");
     pesitDef.addColumn("sync_window");
     pesitDef.addColumn("sync_interval");
     pesitDef.addColumn("requester_id_lc");
     return pesitDef;
    }
    /**
     * Defines the table named dpa_pesit_file_tmp with 20 columns. file_label and free_text come
     * after the modified columns.
     */
    private static TableDefinition buildPesitFileTemplateDef() {
     final TableDefinition tmpltDef = new TableDefinition();
     tmpltDef.setTableName("dpa_pesit_file_tmp");
     tmpltDef.addColumn("file_tmp_id");
     tmpltDef.addColumn("file_tmp_name");
     tmpltDef.addColumn("file_tmp_name_lc");
     tmpltDef.addColumn("domain_id");
     tmpltDef.addColumn("file_tmp_desc");
     tmpltDef.addColumn("transfer_type");
     tmpltDef.addColumn("file_path");
     tmpltDef.addColumn("maximum_block_length");
     tmpltDef.addColumn("record_length");
     tmpltDef.addColumn("data_encoding_type");
     tmpltDef.addColumn("compression_type");
     tmpltDef.addColumn("storage_unit_type");
     tmpltDef.addColumn("record_format_type");
     tmpltDef.addColumn("file_structure_type");
     tmpltDef.addColumn("created_by");
     tmpltDef.addColumn("created_on");
     tmpltDef.addColumn("modified_by");
     tmpltDef.addColumn("modified_on");
     tmpltDef.addColumn("file_label");
     tmpltDef.addColumn("free_text");
     return tmpltDef;
    }
    /**
     * Defines dpa_pesit_file_tmp_ptr with partner_id then file_tmp_id.
     */
    private static TableDefinition buildPesitFileTemplatePartnerDef() {
     final TableDefinition ptDef = new TableDefinition();
     ptDef.setTableName("dpa_pesit_file_tmp_ptr");
     ptDef.addColumn("partner_id");
     ptDef.addColumn("file_tmp_id");
     return ptDef;
    }
    /**
     * Defines dpa_pesit_audit_log with 38 columns. Its first sixteen columns match the protocol
     * audit logs. It has no virtual_path column, and indexed and checksum end the list after
     * phase.
     */
    private static TableDefinition buildPesitAuditLogDef() {
     final TableDefinition plogDef = new TableDefinition();
     plogDef.setTableName("dpa_pesit_audit_log");
     plogDef.addColumn("event_id");
     plogDef.addColumn("start_time");
     plogDef.addColumn("end_time");
     plogDef.addColumn("severity");
     plogDef.addColumn("local_ip");
     plogDef.addColumn("local_port");
     plogDef.addColumn("remote_ip");
     plogDef.addColumn("remote_port");
     plogDef.addColumn("session_id");
     plogDef.addColumn("user_name");
     plogDef.addColumn("command");
     plogDef.addColumn("event_type");
     plogDef.addColumn("time_taken");
     plogDef.addColumn("file_path");
     plogDef.addColumn("file_size");
     plogDef.addColumn("remarks");
     plogDef.addColumn("system_name");
     plogDef.addColumn("user_id");
     plogDef.addColumn("domain_id");
     plogDef.addColumn("preconnect_id");
     plogDef.addColumn("requester_id");
     plogDef.addColumn("server_id");
     plogDef.addColumn("transfer_id");
     plogDef.addColumn("application_name");
     plogDef.addColumn("priority");
     plogDef.addColumn("user_message");
     plogDef.addColumn("max_message_length");
     plogDef.addColumn("data_encoding");
     plogDef.addColumn("compression_type");
     plogDef.addColumn("storage_unit");
     plogDef.addColumn("record_format");
     plogDef.addColumn("record_length");
     plogDef.addColumn("local_file_structure");
     plogDef.addColumn("local_translation_table_id");
     plogDef.addColumn("error_code");
     plogDef.addColumn("phase");
     plogDef.addColumn("indexed");
     plogDef.addColumn("checksum");
     return plogDef;
    }
    /**
     * Defines the table named dpa_login_method_saml_filter with 5 columns, starting with method_id
     * as dpa_login_method_setting does.
     */
    private static TableDefinition buildSAMLFilterDef(){
     final TableDefinition samlDef=new TableDefinition();
     samlDef.setTableName("dpa_login_method_saml_filter");
     samlDef.addColumn("method_id");
     samlDef.addColumn("pattern_type");
     samlDef.addColumn("attribute_pattern");
     samlDef.addColumn("attribute_name");
     samlDef.addColumn("filter_type");
     return samlDef;
    }
    /**
     * Defines dpa_partner with 8 columns. The created and modified columns are listed _on first,
     * then _by.
     */
    private static TableDefinition buildPartnerDef()
    {
     final TableDefinition pDef=new TableDefinition();
     pDef.setTableName("dpa_partner");
     pDef.addColumn("partner_id");
     pDef.addColumn("partner_name");
     pDef.addColumn("partner_name_lc");
     pDef.addColumn("description");
     pDef.addColumn("created_on");
     pDef.addColumn("created_by");
     pDef.addColumn("modified_on");
     pDef.addColumn("modified_by");
     return pDef;
    }
    /**
     * Defines dpa_partner_metadata with partner_id, key_prefix and meta_data.
     */
    private static TableDefinition buildPartnerMetadataDef()
    {
     final TableDefinition pmdDef=new TableDefinition();
     pmdDef.setTableName("dpa_partner_metadata");
     pmdDef.addColumn("partner_id");
     pmdDef.addColumn("key_prefix");
     pmdDef.addColumn("meta_data");
     return pmdDef;
    }
    /**
     * Defines dpa_partner_domain with domain_id before partner_id, matching the domain-first order
     * of dpa_user_domain.
     */
    private static TableDefinition buildPartnerDomainDef()
    {
     final TableDefinition pdmDef=new TableDefinition();
     pdmDef.setTableName("dpa_partner_domain");
     pdmDef.addColumn("domain_id");
     pdmDef.addColumn("partner_id");
     return pdmDef;
    }
    /**
     * Defines dpa_pesit_identification with identification_id, server_id and server_id_lc.
     */
    private static TableDefinition buildPesitIdentificationDef()
    {
     final TableDefinition pIDef=new TableDefinition();
     pIDef.setTableName("dpa_pesit_identification");
     pIDef.addColumn("identification_id");
     pIDef.addColumn("server_id");
     pIDef.addColumn("server_id_lc");
     return pIDef;
    }
    /**
     * Defines dpa_username with 4 columns: user_id, user_type, alias and alias_lc.
     */
    private static TableDefinition buildUsernameTable() {
     final TableDefinition unDef=new TableDefinition();
     unDef.setTableName("dpa_username");
     unDef.addColumn("user_id");
     unDef.addColumn("user_type");
     unDef.addColumn("alias");
     unDef.addColumn("alias_lc");
     return unDef;
    }
    /**
     * Defines dpa_admin_api_key with 9 columns. api_key_name_lc follows api_key_name, and
     * api_key_created_by comes after expires_on.
     */
    private static TableDefinition buildAdminAPIKeyTable() {
     final TableDefinition aKeyDef=new TableDefinition();
     aKeyDef.setTableName("dpa_admin_api_key");
     aKeyDef.addColumn("api_key_id");
     aKeyDef.addColumn("user_id");
     aKeyDef.addColumn("api_key_name");
     aKeyDef.addColumn("api_key_name_lc");
     aKeyDef.addColumn("description");
     aKeyDef.addColumn("api_key");
     aKeyDef.addColumn("api_key_created_on");
     aKeyDef.addColumn("expires_on");
     aKeyDef.addColumn("api_key_created_by");
     return aKeyDef;
    }
    /**
     * Defines dpa_user_key with user_id and secret_key.
     */
    private static TableDefinition buildUserKeyTable() {
     final TableDefinition ukeyDef=new TableDefinition();
     ukeyDef.setTableName("dpa_user_key");
     ukeyDef.addColumn("user_id");
     ukeyDef.addColumn("secret_key");
     return ukeyDef;
    }

    /**
     * Defines dpa_partner_document with 16 columns. After the modified columns come the two
     * indicator columns, addon_uuid, the gs_local and gs_remote partner ids, and document_data
     * last.
     */
    private static TableDefinition buildPartnerDocumentTable() {
        final TableDefinition docDef= new TableDefinition();
        docDef.setTableName("dpa_partner_document");
        docDef.addColumn("document_id");
        docDef.addColumn("partner_id");
        docDef.addColumn("document_name");
        docDef.addColumn("document_name_lc");
        docDef.addColumn("document_desc");
        docDef.addColumn("enabled");
        docDef.addColumn("created_by");
        docDef.addColumn("created_on");
        docDef.addColumn("modified_by");
        docDef.addColumn("modified_on");
        docDef.addColumn("prod_test_indicator");
        docDef.addColumn("usage_indicator");
        docDef.addColumn("addon_uuid");
        docDef.addColumn("gs_local_partner_id");
        docDef.addColumn("gs_remote_partner_id");
        docDef.addColumn("document_data");
        return docDef;
    }

    /**
     * Defines dpa_content_scan_log with 20 columns. unreachable, scanner_status_code and
     * http_status_code precede remarks and scan_info, and indexed and checksum are last.
     */
    private static TableDefinition buildContentScanLogTable() {
        final TableDefinition csLogDef = new TableDefinition();
        csLogDef.setTableName("dpa_content_scan_log");
        csLogDef.addColumn("event_id");
        csLogDef.addColumn("file_id");
        csLogDef.addColumn("domain_id");
        csLogDef.addColumn("start_time");
        csLogDef.addColumn("end_time");
        csLogDef.addColumn("time_taken");
        csLogDef.addColumn("status");
        csLogDef.addColumn("command");
        csLogDef.addColumn("event_type");
        csLogDef.addColumn("service");
        csLogDef.addColumn("file_name");
        csLogDef.addColumn("file_path");
        csLogDef.addColumn("file_size");
        csLogDef.addColumn("unreachable");
        csLogDef.addColumn("scanner_status_code");
        csLogDef.addColumn("http_status_code");
        csLogDef.addColumn("remarks");
        csLogDef.addColumn("scan_info");
        csLogDef.addColumn("indexed");
        csLogDef.addColumn("checksum");
        return csLogDef;
    }
    /**
     * Defines dpa_processed_edi_data with 6 columns. It starts with process_id and ends with
     * job_id.
     */
    private static TableDefinition buildProcessedEDIDataTable() {
        final TableDefinition editDef = new TableDefinition();
        editDef.setTableName("dpa_processed_edi_data");
        editDef.addColumn("process_id");
        editDef.addColumn("partner_id");
        editDef.addColumn("interchange_control_num");
        editDef.addColumn("process_date");
        editDef.addColumn("interchange_date");
        editDef.addColumn("job_id");
        return editDef;
    }
    /**
     * Defines dpa_edi_control_number with process_id and group_control_number. process_id is also
     * the first column of dpa_processed_edi_data.
     */
    private static TableDefinition buildEDIControlNumberTable() {
        final TableDefinition ednDef = new TableDefinition();
        ednDef.setTableName("dpa_edi_control_number");
        ednDef.addColumn("process_id");
        ednDef.addColumn("group_control_number");
        return ednDef;
    }
}
