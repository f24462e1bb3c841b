/*
 * Implementers get one TaskProvider through mTaskProvider, fetched from ContextManager once when
 * the interface is initialized.
 */
package com.landaren.jike.provider.port;

import com.landaren.jike.di.ContextManager;
import com.landaren.jike.provider.TaskProvider;

public interface ITaskProvider {
    public final TaskProvider mTaskProvider=ContextManager.getInstance().get(TaskProvider.class);
}
