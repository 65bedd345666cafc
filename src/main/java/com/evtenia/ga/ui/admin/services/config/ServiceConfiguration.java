package com.evtenia.ga.ui.admin.services.config;

public class ServiceConfiguration {
}
