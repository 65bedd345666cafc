package com.evtenia.commons.net;

// SKELETON
public enum IPAddressFilterType {
}
