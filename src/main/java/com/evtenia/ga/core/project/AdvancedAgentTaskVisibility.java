package com.evtenia.ga.core.project;

// CORE-STUB: placeholder while the class is being written
public class AdvancedAgentTaskVisibility {
}
