package com.evtenia.ga.ui.core.godrive;

public class GoDriveDiskUsageUI {
}
