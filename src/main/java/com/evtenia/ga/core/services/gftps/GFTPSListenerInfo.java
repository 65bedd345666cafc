/*
 * Concrete ListenerInfo type for the gftps package, adding no members of its own.
 */
package com.evtenia.ga.core.services.gftps;

import com.evtenia.ga.core.services.ListenerInfo;

public class GFTPSListenerInfo extends ListenerInfo {

}
