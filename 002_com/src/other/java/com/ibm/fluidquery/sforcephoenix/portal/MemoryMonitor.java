/*
 * Samples this process's memory on a background thread and reports the peak. startMonitor starts
 * the thread, which idles until reset clears the waiting flag. It then polls once a second,
 * running an external task-list command filtered to its own process id and keeping the largest
 * value parsed. Once stopAndGetPeak requests a stop, it joins the thread if reset was called, so
 * the peak is read after scaling by 1024.
 */
package com.ibm.fluidquery.sforcephoenix.portal;

import com.ibm.fluidquery.sforcephoenix.api.PhoenixDriver;

import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;

public class MemoryMonitor extends Thread {
	private boolean stopRequested;
	private boolean m;
	private long memory = 0;

	public boolean startMonitor() {
		m = true;
		stopRequested = false;
		try {
			this.start();
			this.setName("memory-thread");
		} catch (Exception e) {
			System.out.println("Couldn't start memory thread because of " + e);
			stopRequested = true;
			m = false;
			return false;
		}
		return true;
	}

	@Override
	public void run() {
		String pid;
		long ml;
		byte[] buf = new byte[500];
		String name = ManagementFactory.getRuntimeMXBean().getName();
		// The process id is the text before '@' in the runtime name.
		pid = name.substring(0, name.indexOf('@'));
		// Wait until reset() starts the measurement
		while (m) {
			PhoenixDriver.sleepQuietly(100L);
		}
		try {
			while (true) {
				PhoenixDriver.sleepQuietly(1000L);
				if ((ml = queryMemory(pid, buf)) > memory) {
					memory = ml;
				}
				if (stopRequested) {
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		memory = memory * 1024;
	}

	private static long queryMemory(String pid, byte[] buf) throws IOException {
		int sz = 0;
		int n = 0;
		int nl = buf.length;
		String[] cmd = new String[] { "cmd", "/c", "tasklist /NH /FI \"PID eq " + pid + "\"" };
		Process p = Runtime.getRuntime().exec(cmd);
		InputStream is = p.getInputStream();
		long ret = 0;
		while (true) {
			try {
				sz = is.read(buf, n, nl - n);
			} catch (Exception e) {
				throw e;
			}
			if (sz == -1) {
				break;
			}
			n += sz;
		}
		// Parse the memory usage column of the tasklist output, skipping thousands separators
		sz = 65;
		while (buf[sz] == ' ') {
			sz++;
		}
		while (sz < 80) {
			if ((buf[sz] > '9') || (buf[sz] < '0')) {
				if (buf[sz] == ',') {
					sz++;
					continue;
				}
				break;
			}
			ret = ret * 10 + (buf[sz] - '0');
			sz++;
		}

		return ret;
	}

	public void reset() {
		memory = 0;
		m = false;
	}

	public long stopAndGetPeak() {
		stopRequested = true;
		// If reset never ran there is no join, and memory is returned unscaled.
		if (!m) {
			// Waits for the last sample and the conversion to bytes
			try {
				join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return memory;
	}
}
