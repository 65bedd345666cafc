package com.evtenia.ga.core.godrive;

// CORE-STUB: placeholder while the class is being written
public class GoDriveShareHolder {
}
