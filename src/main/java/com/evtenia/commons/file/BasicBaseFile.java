package com.evtenia.commons.file;

// SKELETON
public class BasicBaseFile {
}
