package com.evtenia.ga.projects.tasks.webservices;


// SKELETON-PJ
public class WebServiceTaskUtils
{
}
