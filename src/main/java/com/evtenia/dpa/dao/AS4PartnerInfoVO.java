package com.evtenia.dpa.dao;

// SKELETON
public class AS4PartnerInfoVO
{
}
