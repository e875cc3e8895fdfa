/*
 * Part of the small working replacement for the NoHttp library (see NoHttp.java): answers kept
 * in files under the app's cache folder, so that they outlive the process.
 */
package com.yolanda.nohttp.cache;

import com.yolanda.nohttp.NoHttp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public enum DiskCacheStore {
    INSTANCE;

    private File file(String key) {
        File dir = new File(NoHttp.getContext().getCacheDir(), "nohttp");
        dir.mkdirs();
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            return new File(dir, String.format("%032x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stored body for this key, or null. */
    public synchronized byte[] get(String key) {
        File file = file(key);
        if (!file.isFile()) {
            return null;
        }
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    return null;
                }
                read += n;
            }
            return data;
        } catch (IOException e) {
            return null;
        }
    }

    public synchronized void put(String key, byte[] data) {
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            out.write(data);
        } catch (IOException e) {
            // an answer that can't be stored is only not cached
        }
    }

    public synchronized boolean remove(String key) {
        return file(key).delete();
    }
}
