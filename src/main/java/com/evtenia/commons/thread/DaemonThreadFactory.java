package com.evtenia.commons.thread;

// SKELETON
public class DaemonThreadFactory {
}
