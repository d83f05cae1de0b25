package com.android.volley.toolbox;

import android.support.v4.util.LruCache;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Cache kept in memory (least recently used entries dropped past a byte budget), with persisted
 * entries also written to one file each in a directory.
 */
public class DiskBasedCache implements Cache {
    /**
     * The budget counts body bytes only: 2 * 1024 * 1024 = 2,097,152.
     */
    private static final int MEMORY_BYTES = 2 * 1024 * 1024;

    private final File directory;
    private final LruCache<String, NetworkResponse> memory = new LruCache<String, NetworkResponse>(MEMORY_BYTES) {
        @Override
        protected int sizeOf(String key, NetworkResponse response) {
            // Key and headers are not counted; a body over the whole budget is evicted at once.
            return response.data.length;
        }
    };

    public DiskBasedCache(File directory) {
        this.directory = directory;
    }

    /**
     * Synchronized: a disk read blocks other gets and puts meanwhile.
     */
    @Override
    public synchronized NetworkResponse get(String key) {
        NetworkResponse response = memory.get(key);
        if (response == null) {
            response = read(key);
            if (response != null) {
                // Promoted to memory, so the next get skips the file.
                memory.put(key, response);
            }
        }
        return response;
    }

    @Override
    public synchronized void put(String key, NetworkResponse response, boolean persist) {
        memory.put(key, response);
        if (persist) {
            write(key, response);
        }
    }

    @Override
    public synchronized void clear() {
        // Deletes every file in the directory, not only the ones this cache wrote.
        memory.evictAll();
        // listFiles gives null when the directory does not exist yet.
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private File fileFor(String key) {
        // File name is the 32-bit hash in hex: "a" gives "61", a hash of -1 gives "ffffffff". Keys
        // sharing a hash share one file; the later write replaces the earlier.
        return new File(directory, Integer.toHexString(key.hashCode()));
    }

    /**
     * A file holds its key, then the headers, then the body; a file of another key (same hash)
     * reads as a miss.
     */
    private NetworkResponse read(String key) {
        File file = fileFor(key);
        if (!file.exists()) {
            return null;
        }
        DataInputStream in = null;
        try {
            in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
            // A file of another key with the same hash is a miss and is left in place.
            if (!key.equals(in.readUTF())) {
                return null;
            }
            Map<String, String> headers = new HashMap<String, String>();
            for (int count = in.readInt(); count > 0; count--) {
                headers.put(in.readUTF(), in.readUTF());
            }
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            return new NetworkResponse(data, headers);
        } catch (IOException e) {
            // A truncated or unreadable file is deleted, so it is not read again.
            file.delete();
            return null;
        } finally {
            close(in);
        }
    }

    private void write(String key, NetworkResponse response) {
        File file = fileFor(key);
        DataOutputStream out = null;
        try {
            // Created on first write; if this fails, opening the file throws and the write is
            // dropped.
            directory.mkdirs();
            out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            out.writeUTF(key);
            // Null headers are written as none, null values as "", since readUTF never gives null.
            Map<String, String> headers = response.headers != null ? response.headers : new HashMap<String, String>();
            out.writeInt(headers.size());
            for (Map.Entry<String, String> header : headers.entrySet()) {
                out.writeUTF(header.getKey());
                out.writeUTF(header.getValue() != null ? header.getValue() : "");
            }
            out.writeInt(response.data.length);
            out.write(response.data);
            // Closed here so a flush failure is caught too; a key or header over 65535 encoded
            // bytes also fails, and the file is deleted.
            out.close();
        } catch (IOException e) {
            close(out);
            file.delete();
        }
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
