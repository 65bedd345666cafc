package com.evtenia.ga.drummond.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

// Class for sending or receiving an AS2 MDN back from the receiving party
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AckType")
public class AckType extends FeedbackType {


}
