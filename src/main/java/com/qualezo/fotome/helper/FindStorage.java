package com.qualezo.fotome.helper;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Finds where Fotome keeps its pictures: the external storage first, then any secondary storage.
 */
public class FindStorage {

    public static String[] getStorageDirectories() {
        ArrayList<String> dirs = new ArrayList<>();
        dirs.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        String secondary = System.getenv("SECONDARY_STORAGE");
        if (!TextUtils.isEmpty(secondary)) {
            for (String dir : secondary.split(File.pathSeparator)) {
                dirs.add(dir);
            }
        }
        return dirs.toArray(new String[0]);
    }

    /**
     * Returns the folder of that name in the first storage where it exists or can be made and
     * written; when none can, the folder in the first storage.
     */
    public static File prepareStorage(String[] storageDirs, String folder) {
        for (String dir : storageDirs) {
            File candidate = new File(dir, folder);
            if ((candidate.isDirectory() || candidate.mkdirs()) && candidate.canWrite()) {
                return candidate;
            }
        }
        return new File(storageDirs[0], folder);
    }
}
