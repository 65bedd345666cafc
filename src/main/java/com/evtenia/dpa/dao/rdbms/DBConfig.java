package com.evtenia.dpa.dao.rdbms;

// SKELETON
public class DBConfig
{
}
