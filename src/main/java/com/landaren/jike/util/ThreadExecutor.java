package com.landaren.jike.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 单一线程工具类 */
public class ThreadExecutor {
  private static ThreadExecutor mThreadExecutor = null;
  public ExecutorService sigleExcution = null;

  private ThreadExecutor() {
    sigleExcution = Executors.newSingleThreadExecutor(); // 生成单一线程
  }

  /** getInstance */
  public static ThreadExecutor getInstance() {
    if (mThreadExecutor == null) {
      mThreadExecutor = new ThreadExecutor();
    }
    return mThreadExecutor;
  }
}
