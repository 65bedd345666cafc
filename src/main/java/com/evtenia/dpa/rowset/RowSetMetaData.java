package com.evtenia.dpa.rowset;

// SKELETON
public interface RowSetMetaData
{
}
