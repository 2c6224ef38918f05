package com.calmenix.whatsappstatusdownloader;

import java.io.File;

/**
 * A file with its last-modified time, read once, so Arrays.sort orders files oldest first.
 */
public class Pair implements Comparable<Pair> {

    private final long lastModified;
    public final File f;

    public Pair(File file) {
        f = file;
        // Read once so a file touched during a sort cannot change its order mid-sort.
        lastModified = file.lastModified();
    }

    @Override
    public int compareTo(Pair other) {
        return Long.compare(lastModified, other.lastModified);
    }
}
