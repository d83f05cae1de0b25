package com.android.volley.toolbox;

import com.android.volley.Cache;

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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Cache kept in memory (least recently used entries dropped past a byte budget), with persisted
 * entries also written to one file each in a directory.
 */
public class DiskBasedCache implements Cache {
    private static final int MEMORY_BYTES = 2 * 1024 * 1024;

    private final File directory;
    private final LinkedHashMap<String, Entry> memory = new LinkedHashMap<String, Entry>(16, 0.75f, true);
    private int memoryBytes;

    public DiskBasedCache(File directory) {
        this.directory = directory;
    }

    @Override
    public synchronized Entry get(String key) {
        Entry entry = memory.get(key);
        if (entry == null) {
            entry = read(key);
            if (entry != null) {
                keep(key, entry);
            }
        }
        return entry;
    }

    @Override
    public synchronized void put(String key, Entry entry, boolean persist) {
        keep(key, entry);
        if (persist) {
            write(key, entry);
        }
    }

    @Override
    public synchronized void clear() {
        memory.clear();
        memoryBytes = 0;
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private void keep(String key, Entry entry) {
        Entry old = memory.put(key, entry);
        if (old != null) {
            memoryBytes -= old.data.length;
        }
        memoryBytes += entry.data.length;
        Iterator<Entry> eldest = memory.values().iterator();
        while (memoryBytes > MEMORY_BYTES && eldest.hasNext()) {
            memoryBytes -= eldest.next().data.length;
            eldest.remove();
        }
    }

    private File fileFor(String key) {
        return new File(directory, Integer.toHexString(key.hashCode()));
    }

    /**
     * A file holds its key, then the headers, then the body; a file of another key (same hash)
     * reads as a miss.
     */
    private Entry read(String key) {
        File file = fileFor(key);
        if (!file.exists()) {
            return null;
        }
        DataInputStream in = null;
        try {
            in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
            if (!key.equals(in.readUTF())) {
                return null;
            }
            Map<String, String> headers = new HashMap<String, String>();
            for (int count = in.readInt(); count > 0; count--) {
                headers.put(in.readUTF(), in.readUTF());
            }
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            return new Entry(data, headers);
        } catch (IOException e) {
            file.delete();
            return null;
        } finally {
            close(in);
        }
    }

    private void write(String key, Entry entry) {
        File file = fileFor(key);
        DataOutputStream out = null;
        try {
            directory.mkdirs();
            out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            out.writeUTF(key);
            Map<String, String> headers = entry.responseHeaders != null ? entry.responseHeaders : new HashMap<String, String>();
            out.writeInt(headers.size());
            for (Map.Entry<String, String> header : headers.entrySet()) {
                out.writeUTF(header.getKey());
                out.writeUTF(header.getValue() != null ? header.getValue() : "");
            }
            out.writeInt(entry.data.length);
            out.write(entry.data);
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
