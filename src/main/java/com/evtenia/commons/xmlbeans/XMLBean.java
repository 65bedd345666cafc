package com.evtenia.commons.xmlbeans;

// SKELETON
public interface XMLBean {
}
