package com.evtenia.commons.file.nio;

// SKELETON
public class BaseFileOptionsSetting {
}
