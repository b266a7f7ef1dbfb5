/*
 * Stateless helpers for a Process. One checks whether it has ended without blocking, the other
 * destroys it and tolerates null. The aliases below add nothing.
 */
package com.example.ffmpeg;

/**
 * The callers use three names for each of the two calls; all share one body.
 */
public final class ProcessUtils {

    /**
     * exitValue throws while the process is still running.
     */
    public static boolean isFinished(Process process) {
        try {
            // The exit value itself is discarded. Only whether the call throws matters, so this
            // never waits for the process.
            process.exitValue();
            return true;
        } catch (IllegalThreadStateException e) {
            return false;
        }
    }

    /**
     * process is null when exec threw.
     */
    public static void destroy(Process process) {
        if (process != null) {
            // Destroying a process that has already ended has no effect, so calling this twice
            // changes nothing.
            process.destroy();
        }
    }

    public static boolean isProcessFinished(Process process) {
        return isFinished(process);
    }

    public static boolean isProcessCompleted(Process process) {
        return isFinished(process);
    }

    public static void destroyProcess(Process process) {
        destroy(process);
    }

    public static void closeProcess(Process process) {
        destroy(process);
    }
}
