package com.evtenia.ga.ui.admin.calendars;

public class ConfigureCalendarForm {
}
