package com.evtenia.ga.ui.admin.services.config.ftp;

public class GFTPListener {
}
