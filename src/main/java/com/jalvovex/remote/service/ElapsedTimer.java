/*
 * Measures seconds since start() using System.nanoTime. It reports 0.0 before the first start, and
 * restart is the same as start.
 */
package com.jalvovex.remote.service;

public class ElapsedTimer {
	private long startNanos;

	public void start() {
		startNanos = System.nanoTime();
	}

	public void restart() {
		start();
	}

	public double elapsedSeconds() {
		if(startNanos == 0) return 0.0;
		return (System.nanoTime() - startNanos) / 1e9;
	}

}
