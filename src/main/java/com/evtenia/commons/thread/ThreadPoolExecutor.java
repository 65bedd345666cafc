package com.evtenia.commons.thread;

// SKELETON
public class ThreadPoolExecutor {
}
