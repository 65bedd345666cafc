package com.evtenia.ga.core.godrive.email;

// CORE-STUB: placeholder while the class is being written
public class EmailNotificationEngine {
}
