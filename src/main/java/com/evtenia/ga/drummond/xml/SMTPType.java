package com.evtenia.ga.drummond.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

// SMTP transport of a transmission; the test runner reads none of its settings
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SMTPType")
public class SMTPType {

}
