package com.evtenia.commons;

// SKELETON
public class FileInfoCodec {
}
