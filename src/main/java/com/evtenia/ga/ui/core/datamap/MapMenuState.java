package com.evtenia.ga.ui.core.datamap;

public class MapMenuState {
}
