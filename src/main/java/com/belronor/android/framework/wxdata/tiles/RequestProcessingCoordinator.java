package com.belronor.android.framework.wxdata.tiles;

import android.util.Log;

import com.belronor.android.framework.settings.helpers.ConfigInfo;

/**
 * A thread that awaits until the tile downloading request was set and processes it.
 * 
 */
class RequestProcessingCoordinator implements Runnable {

	private final TileBindingService tileBindingService;

	private boolean isRestartRequested;

	/**
	 * Read by restart and stopAllTasks under the monitor, but assigned in run without it.
	 */
	TileUpdatingRequestProcessor curRequest;

	RequestProcessingCoordinator(TileBindingService tileBindingService) {
		this.tileBindingService = tileBindingService;
	}

	/**
	 * Notifies the thread to stop the active request processing and start a new one.
	 */
	synchronized void restart() {
		// Cancelling lets the running processTiles return early so run can pick up the new
		// request.
		if (curRequest != null && !curRequest.areAllTasksFinished()) {
			curRequest.cancelAllTasks();
		}
		// The flag survives until run reads the next request, so a restart that arrives
		// mid-processing is not lost.
		isRestartRequested = true;
		notifyAll();
	}

	/**
	 * Waits only when no restart arrived since the last request was taken; interruption ends the
	 * wait with InterruptedException.
	 */
	private synchronized void waitIfRestartIsNotRequested() throws InterruptedException {
		if (!isRestartRequested) {
			wait();
		}
	}

	synchronized void stopAllTasks() {
		if (curRequest != null && !curRequest.areAllTasksFinished()) {
			curRequest.cancelAllTasks();
			curRequest.stopActivityIndicator();
		}
		curRequest = null;
	}

	@Override
	public void run() {
		try {
			do {
				// Always takes the latest request from the service, so intermediate requests set
				// during processing are skipped.
				curRequest = tileBindingService.getRequest();
				isRestartRequested = false;
				if (curRequest != null) {
					curRequest.processTiles();
					if (isInterrupted()) {
						return;
					}
				}
				waitIfRestartIsNotRequested();
			} while (!isInterrupted());
		} catch (InterruptedException e) {
			if (ConfigInfo.DEBUG) {
				Log.d(TileBindingService.class.getSimpleName(), "The tile downloading thread has been interrupted.");
			}
		}
	}

	private boolean isInterrupted() {
		return Thread.currentThread().isInterrupted();
	}
}
