package com.evtenia.ga.ui.admin.logs.filters;

public class AuditLogEventFilterList {
}
