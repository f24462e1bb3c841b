/*
 * Stores and loads objects with Java serialization in files under the app's work space, and reads
 * any text file whole. The save and load methods resolve their names through file(), so each call
 * uses the work-space path AppConfig reports at that moment. Both print and swallow I/O errors: a
 * failed save goes unnoticed, and a failed load looks the same as a missing file (null).
 */
package com.landaren.jike.util;

import com.landaren.jike.AppConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Files in the app's work space (AppConfig.getWorkSpacePath()).
 */
public class FileUtil {
    /**
     * Created lazily by getInstance on first use and then reused for the rest of the process.
     */
    private static FileUtil mFileUtil;

    private FileUtil() {
    }

    public static FileUtil getInstance() {
        if (mFileUtil == null) {
            mFileUtil = new FileUtil();
        }
        return mFileUtil;
    }

    /**
     * Resolves a bare name against the work-space directory, so callers pass names, not paths.
     */
    private File file(String name) {
        return new File(AppConfig.getInstance().getWorkSpacePath(), name);
    }

    /** Serializes the object into the work-space file name. */
    public void saveObject2SD(String name, Serializable object) {
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(name)));
            try {
                out.writeObject(object);
            } finally {
                // Closing also flushes the serialized bytes; it runs even when writeObject throws.
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The object saved under name, or null when there is none. */
    public Object getObjectFromSD(String name) {
        File f = file(name);
        if (!f.exists()) {
            return null;
        }
        try {
            FileInputStream fis = new FileInputStream(f);
            ObjectInputStream in;
            try {
                in = new ObjectInputStream(fis);
            } catch (IOException e) {
                // The stream has no owner yet when the header read fails, so it must be closed
                // here or it would leak.
                fis.close();
                throw e;
            }
            try {
                // A ClassNotFoundException, raised when the stored class cannot be loaded, is
                // caught below and yields null like any read error.
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The whole text (UTF-8) of the file at path. */
    public String readFile(String path) throws IOException {
        // The path is used as given and is not resolved against the work space. The file is read
        // in 4096-character chunks.
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
        try {
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[4096];
            int n;
            while ((n = reader.read(buf)) != -1) {
                sb.append(buf, 0, n);
            }
            return sb.toString();
        } finally {
            reader.close();
        }
    }
}
