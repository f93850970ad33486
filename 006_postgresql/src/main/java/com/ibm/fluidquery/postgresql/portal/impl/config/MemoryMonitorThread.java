/*
 * Samples the memory use of the current process once a second on a background thread and keeps the
 * highest value seen. The process id is the part of the runtime MXBean name before '@'. Each
 * sample runs Windows tasklist through cmd and parses a number from fixed columns of its output.
 * After startMonitoring, run spins until stopMonitoring clears running. It then samples until
 * stopAndGetPeak sets stopped, and finally multiplies the peak by 1024.
 */
package com.ibm.fluidquery.postgresql.portal.impl.config;

import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;

public class MemoryMonitorThread extends Thread {

	private boolean stopped;
	private boolean running;
	private long peakMemory;
	
	public MemoryMonitorThread() {
		peakMemory = 0;
	}

	public boolean startMonitoring() {
		running = true;
		stopped = false;
		try {
			this.start();
			this.setName("memory-thread");
			return true;
		} catch (Exception e) {
			System.out.println("Couldn't start memory thread because of " + e);
			stopped = true;
			running = false;
			return false;
		}
	}

	@Override
	public void run() {
		// we will monitor the PID of the current process

		String pid = ManagementFactory.getRuntimeMXBean().getName();
		// Keeps only the text before '@', which becomes the PID filter passed to tasklist.
		pid = pid.substring(0, pid.indexOf('@'));

		while (running) {
			// busy-wait for monitoring to start
			PortalServer.sleepUninterruptibly(100L);
		}
		
		try {
			byte[] b = new byte[500];

			while (true) {
				PortalServer.sleepUninterruptibly(1000);
				long memory = queryMemoryUsage(pid, b);
				if (memory > peakMemory) {
					peakMemory = memory;
				}
				if (stopped)
					break;
			} 
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		
		// Scales the peak once, after sampling ends; stopAndGetPeak joins the thread so it reads
		// the value only after this step.
		peakMemory = peakMemory * 1024;
	}

	/**
	 * Reads the command output into b, at most its 500 bytes. It skips spaces from offset 65, then
	 * takes digits up to offset 79 and ignores commas, so "   12,345 K" yields 12345.
	 */
	private static long queryMemoryUsage(String pid, byte[] b) throws IOException {
		long msize = 0;
		int i = 0;
		String[] cmd = { "cmd", "/c", "tasklist /NH /FI \"PID eq " + pid + "\"" };
		Process p = Runtime.getRuntime().exec(cmd);
		InputStream is = p.getInputStream();
		while (true) {
			int read = is.read(b, i, b.length - i);
			if (read == -1)
				break;
			i += read;
		}
		// 65-79 is the range of the memory
		for (i = 65; b[i] == ' '; i++)
			;
		for (; i < 80; i++) {
			if (b[i] > '9' || b[i] < '0') {
				if (b[i] == ',') {
					continue;
				}
				break;
			} else {
				msize *= 10;
				msize += b[i] - '0';
			}
		}
		return msize;
	}

	/**
	 * Releases run from its wait loop and resets the peak, so sampling starts from zero.
	 */
	public void stopMonitoring() {
		peakMemory = 0;
		running = false;
	}
	
	/**
	 * Sets stopped so run exits after its next sample. If running is already false it joins, so
	 * the returned peak has been scaled; while running is still true it returns at once without
	 * waiting.
	 */
	public long stopAndGetPeak() {
		stopped = true;
		if (!running) {
			// Waits for the last sample and the conversion to bytes
			try {
				join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return peakMemory;
	}
}
