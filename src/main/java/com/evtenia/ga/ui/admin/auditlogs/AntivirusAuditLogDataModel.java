package com.evtenia.ga.ui.admin.auditlogs;

public class AntivirusAuditLogDataModel {
}
