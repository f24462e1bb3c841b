// Stand-in for the LeanCloud SDK class com.avos.avoscloud.AVFile: save() stores the bytes on this machine and gives the file a url.
package com.avos.avoscloud;

import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AVFile {
    private final String name;
    private byte[] data;
    private String url;
    private final Map<String, Object> metaData = new HashMap<>();

    public AVFile(String name, byte[] data) {
        this.name = name;
        this.data = data;
        metaData.put("name", name);
        metaData.put("size", data.length);
    }

    public AVFile(String name, String url, Map<String, Object> metaData) {
        this.name = name;
        this.url = url;
        if (metaData != null) this.metaData.putAll(metaData);
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, Object> getMetaData() {
        return metaData;
    }

    /** Uploads the data: writes it to the service's file store and sets the url; images get width, height and format. */
    public synchronized void save() throws AVException {
        if (url != null || data == null) return;
        File root = AVOSCloud.applicationContext != null ? AVOSCloud.applicationContext.getCacheDir()
                : new File(System.getProperty("java.io.tmpdir"));
        File dir = new File(root, "avfiles");
        File file = new File(dir, UUID.randomUUID().toString().replace("-", ""));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            throw new AVException(-1, "file store: " + e.getMessage());
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (options.outWidth > 0 && options.outHeight > 0) {
            metaData.put("width", options.outWidth);
            metaData.put("height", options.outHeight);
            if (options.outMimeType != null) metaData.put("format", options.outMimeType.replace("image/", ""));
        }
        // The url is a file: URI of the local copy, so it resolves only on this device; the SDK
        // gives an http URL served by LeanCloud.
        url = Uri.fromFile(file).toString();
    }
}
