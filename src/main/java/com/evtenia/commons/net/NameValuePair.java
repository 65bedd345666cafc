package com.evtenia.commons.net;

// SKELETON
public class NameValuePair {
}
