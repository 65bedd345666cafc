package com.evtenia.commons.pool;

// SKELETON
public class BoundedBlockingPool {
}
