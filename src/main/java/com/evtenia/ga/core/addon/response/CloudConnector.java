package com.evtenia.ga.core.addon.response;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A cloud connector entry of the first version of the marketplace catalog.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@Deprecated
public class CloudConnector
{
}
