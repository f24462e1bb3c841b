package com.landaren.jike.manager.port;

import com.landaren.jike.di.ContextManager;
import com.landaren.jike.manager.DialogManager;

public interface IDialogManager {

    /**
     * Interface fields are static and final, so every implementing type shares this one
     * DialogManager, fetched from ContextManager when the interface is initialized.
     */
    public final DialogManager mDialogManager = ContextManager.getInstance().get(DialogManager.class);
}
