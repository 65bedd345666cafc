package com.evtenia.commons.packages;

// SKELETON
public class AttachRemoteFilesXML {
}
