package com.evtenia.ga.ui.core;

public class HTTPCookies {
}
