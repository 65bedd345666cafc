package com.evtenia.ga.service.shared.log;

/**
 * The abstract event consumer request queued for
 * asynchronous processing.
 */
public abstract class AbstractFireAndDrainConsumerRequest {

}
