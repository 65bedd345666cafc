package com.evtenia.commons.license;

// SKELETON
public enum ProductFeature {
}
