package com.evtenia.ga.drummond.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

// A participant of an in-situ test; the test runner reads none of its values
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ParticipantType")
public class ParticipantType {

}
