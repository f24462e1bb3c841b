package com.avoscloud.chat.util;

import com.landaren.jike.JiKeApp;

import java.io.File;

/**
 * Paths of the temporary images prepared for upload, one file per picture slot.
 */
public class PathUtils {
    public static String getServiceImgPath(int index) {
        return getImgPath("service_img_" + index + ".jpg");
    }

    public static String getTaskImgPath(int index) {
        return getImgPath("task_img_" + index + ".jpg");
    }

    private static String getImgPath(String name) {
        File dir = new File(JiKeApp.getContext().getCacheDir(), "upload");
        dir.mkdirs();
        return new File(dir, name).getAbsolutePath();
    }
}
