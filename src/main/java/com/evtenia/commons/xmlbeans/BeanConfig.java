package com.evtenia.commons.xmlbeans;

// SKELETON
public class BeanConfig {
}
