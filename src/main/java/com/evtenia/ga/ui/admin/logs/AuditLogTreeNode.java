package com.evtenia.ga.ui.admin.logs;

public class AuditLogTreeNode {
}
