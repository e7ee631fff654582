/*
 * Carries no logic; callers set and read both counters directly.
 */
package com.albevia.fibre.synchronisation;

/**
 * Progress of a download: bytes received so far out of the total.
 */
public class DownloadProgress {
	public int progress;
	public int total;
}
