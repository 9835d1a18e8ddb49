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
	 * Read by restart and stopAllTasks and assigned in run, all under the monitor.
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
				// during processing are skipped. It is taken and the flag cleared under the monitor,
				// so no restart is lost in between, and kept in a local that stopAllTasks can't clear.
				TileUpdatingRequestProcessor request;
				synchronized (this) {
					request = curRequest = tileBindingService.getRequest();
					isRestartRequested = false;
				}
				if (request != null) {
					request.processTiles();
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
