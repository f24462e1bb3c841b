/*
 * Offers a lazily created single instance that reports whether external storage is mounted and how
 * many bytes are free on it.
 */
package com.landaren.jike.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * 功能:sdcard工具类
 */
public class SdcardUtil {
    private static SdcardUtil mSdcardUtil = null;

    private SdcardUtil(){

    }

    /**
     * @return 返回SdcardUtil实例
     */
    public static SdcardUtil getInstance(){
        // The instance is created on the first call and then reused for every later call.
        if (mSdcardUtil == null){
            mSdcardUtil = new SdcardUtil();
        }
        return mSdcardUtil;
    }

    /**
     * 判断手机内存卡是否存在
     * @return 返回存在或者不存在
     */
    public boolean isExist() {
        return  Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 获取内存卡可用空间
     * @return 返回long 类型的 内存卡的可用空间(单位:byte)
     */
    public long getAvailableRoom(){
        File sdFile = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(sdFile.getPath());
        // Free bytes equal available blocks times block size, so 1000 blocks of 4096 bytes give
        // 4,096,000; the int is widened to long when it is multiplied by the unboxed Long.
        Long availableBlocks = stat.getAvailableBlocksLong();
        int blockSize = stat.getBlockSize();
        return blockSize * availableBlocks;
    }
}
