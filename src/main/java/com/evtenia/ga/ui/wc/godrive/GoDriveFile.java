package com.evtenia.ga.ui.wc.godrive;

public class GoDriveFile {
}
