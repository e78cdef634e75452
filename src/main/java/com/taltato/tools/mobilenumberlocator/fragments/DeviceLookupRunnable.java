/*
 * Runnable that, when run, tells an AnalyzeFragment to set itself up for LogType.DEVICE.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

class DeviceLookupRunnable implements Runnable {
	final AnalyzeFragment controller;

	DeviceLookupRunnable(AnalyzeFragment analyzeController) {
		controller = analyzeController;
	}

	@Override
	public void run() {
		controller.initForMode(LogType.DEVICE);
	}
}
