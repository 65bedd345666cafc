/*
 * Concrete ListenerInfo type for the gftp package, adding no members of its own.
 */
package com.evtenia.ga.core.services.gftp;

import com.evtenia.ga.core.services.ListenerInfo;

public class GFTPListenerInfo extends ListenerInfo {

}
