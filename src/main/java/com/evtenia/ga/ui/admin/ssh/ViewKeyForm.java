package com.evtenia.ga.ui.admin.ssh;

public class ViewKeyForm {
}
