package com.MiroVan.xe_app.home.digi.add_digicurr.listeners;

import com.MiroVan.xe_app.home.digi.add_digicurr.datamodelAddCurr;

import java.util.List;

public interface ReorderDigiCurrList {

    /**
     * Receives the list after the user reorders it.
     */
    void onNoteListChanged(List<datamodelAddCurr> noteList);
}
