package com.evtenia.dpa.beans.validator;

// SKELETON
public interface Validator
{
}
