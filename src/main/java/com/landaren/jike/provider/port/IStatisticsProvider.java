/*
 * Classes implementing this interface read one StatisticsProvider through mStatisticsProvider,
 * fetched from ContextManager once when the interface is initialized.
 */
package com.landaren.jike.provider.port;

import com.landaren.jike.di.ContextManager;
import com.landaren.jike.provider.StatisticsProvider;

public interface IStatisticsProvider {
    public final StatisticsProvider mStatisticsProvider = ContextManager.getInstance().get(StatisticsProvider.class);
}
