package com.evtenia.dpa.rowset;

// SKELETON
public class RowSetException extends Exception
{
}
