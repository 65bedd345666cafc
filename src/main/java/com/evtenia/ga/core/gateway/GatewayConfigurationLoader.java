package com.evtenia.ga.core.gateway;

// CORE-STUB: placeholder while the class is being written
public class GatewayConfigurationLoader {
}
