package com.evtenia.commons.file;

// SKELETON
public interface FileInterface {
}
