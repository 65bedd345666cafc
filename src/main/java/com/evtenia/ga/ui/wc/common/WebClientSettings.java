package com.evtenia.ga.ui.wc.common;

public class WebClientSettings {
}
