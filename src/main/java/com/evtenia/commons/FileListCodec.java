package com.evtenia.commons;

// SKELETON
public class FileListCodec {
}
