package com.evtenia.ga.ui.admin.tools.filecatalyst;

public class ChooserFormFileType {
}
