package com.evtenia.dpa.dao;

// SKELETON
public class SettingVO
{
}
