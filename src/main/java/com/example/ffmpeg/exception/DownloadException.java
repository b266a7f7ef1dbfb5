/*
 * Checked exception that adds nothing to Exception. Callers must catch or declare it.
 */
package com.example.ffmpeg.exception;

public class DownloadException extends Exception {
}
