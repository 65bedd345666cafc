package com.evtenia.ga.core.services.gofast;

import com.evtenia.gofast.common.monitor.GoFastMonitorFactory;

/**
 * The monitor factory this application hands to the GoFast server and to the project engine.
 */
public class GoFastMonitorFactoryImpl implements GoFastMonitorFactory
{
}
