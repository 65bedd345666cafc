package com.evtenia.commons.exception;

// SKELETON
public class ExceptionUtilities {
}
