package com.qualezo.fotome.helper;

import android.util.Log;

/**
 * Logs the heap in use and the maximum heap, in kB, under a label.
 */
public class Meminfo {
    public static void showMemoryStats(String label) {
        Runtime runtime = Runtime.getRuntime();
        long used = (runtime.totalMemory() - runtime.freeMemory()) / 1024;
        Log.d("memory", label + " - used: " + used + " kB, max: " + runtime.maxMemory() / 1024 + " kB");
    }
}
