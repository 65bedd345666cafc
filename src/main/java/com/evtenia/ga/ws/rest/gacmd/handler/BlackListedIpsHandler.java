/*
 * Exposes the blocked IP listing under a second, deprecated path by inheriting all behavior from
 * BlockedIpsHandler unchanged.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;

@RestPath("/v1/system/ips/blacklisted")
@SupportedMethods(methods = { HTTPMethod.GET })
@Deprecated
public class BlackListedIpsHandler extends BlockedIpsHandler
{

}
