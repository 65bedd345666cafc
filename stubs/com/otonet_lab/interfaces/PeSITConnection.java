/*
 * Stand-in for the unserved PeSIT protocol library (package com.otonet_lab): no PeSIT engine is
 * served, so this is a plain stand-in with the members this project calls, enough for the PeSIT
 * service to start and stop.
 * A connection the application has authenticated.
 */
package com.otonet_lab.interfaces;

import com.otonet_lab.interfaces.contexts.PartnerContext;

public interface PeSITConnection {

	PartnerContext getPartnerContext();
}
