package com.evtenia.dpa.iam.unmarshal;

// SKELETON
public class ArrayAdapter
{
}
