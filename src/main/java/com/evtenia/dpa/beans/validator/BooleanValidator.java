package com.evtenia.dpa.beans.validator;

// SKELETON
public class BooleanValidator
{
}
