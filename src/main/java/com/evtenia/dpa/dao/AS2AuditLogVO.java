package com.evtenia.dpa.dao;

// SKELETON
public class AS2AuditLogVO
{
}
