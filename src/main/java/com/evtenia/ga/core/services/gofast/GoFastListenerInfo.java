package com.evtenia.ga.core.services.gofast;

import com.evtenia.ga.core.services.ListenerInfo;

/**
 * Marker subtype so the GoFast listener cache is typed separately from other protocols.
 */
public class GoFastListenerInfo extends ListenerInfo {

}
