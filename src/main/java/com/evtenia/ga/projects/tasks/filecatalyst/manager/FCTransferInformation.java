package com.evtenia.ga.projects.tasks.filecatalyst.manager;


// SKELETON-PJ
public class FCTransferInformation
{
}
