/*
 * Runs at most one background status check at a time and records its outcome in SdkState. start
 * asks for a refresh; tryRefresh skips it when disabled or when a result was already stored today,
 * and otherwise marks the state TRYING and launches an AsyncTask that reads the cached error code.
 * The lock field guards enabled, runningTasks and the SdkState updates.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.os.AsyncTask;

import java.util.Calendar;

public class RefreshScheduler {
	private boolean enabled = true;
	private byte[] lock = new byte[0];

	private int runningTasks = 0;

	private int refreshIntervalMs = 5000;

	public void disable() {
		synchronized (this.lock) {
			this.enabled = false;
		}
	}

	public void enable() {
		synchronized (this.lock) {
			this.enabled = true;
		}
	}

	public void start() {
		tryRefresh();
	}

	public void pause() {
		synchronized (this.lock) {
			this.enabled = false;
		}
	}

	// True when a check result was already recorded for today's date
	private boolean isRecentlyChecked() {
		// A missing current key or an all-zero stored date counts as never checked.
		if ((SdkState.getCurrentKey() == null) || ((SdkState.lastCheckYear == 0) && (SdkState.lastCheckMonth == 0) && (SdkState.lastCheckDay == 0))) {
			return false;
		}
		int curYear = Calendar.getInstance().get(1);
		int curMonth = Calendar.getInstance().get(2);
		int curDay = Calendar.getInstance().get(5);
		if ((curYear == SdkState.lastCheckYear) && (curMonth == SdkState.lastCheckMonth)
				&& (curDay == SdkState.lastCheckDay)) {
			return true;
		}

		return false;
	}

	private synchronized void fetchStatus() {
		synchronized (this.lock) {
			if (SdkState.verifyStatus != SdkState.VerifyStatus.TRYING) {
				return;
			}

		}

		// Reading happens outside the lock. A null code leaves the status TRYING and the date
		// unchanged, so the next tryRefresh tries again.
		Integer errCode = new CachedErrorReader().readErrorCode();
		if (errCode == null) {
			return;
		}
		synchronized (this.lock) {
			// Code 0 means success, and any other code means failure.
			if (errCode.intValue() == 0) {
				SdkState.verifyStatus = SdkState.VerifyStatus.SUCCESS;
			} else {
				SdkState.verifyStatus = SdkState.VerifyStatus.FAIL;
			}

			SdkState.lastCheckYear = Calendar.getInstance().get(1);
			SdkState.lastCheckMonth = Calendar.getInstance().get(2);
			SdkState.lastCheckDay = Calendar.getInstance().get(5);
		}
	}

	private void tryRefresh() {
		synchronized (this.lock) {
			if (!this.enabled) {
				return;
			}
			// A status that is already TRYING skips the date test and goes straight to launching
			// the check.
			if (SdkState.verifyStatus != SdkState.VerifyStatus.TRYING)
				if (isRecentlyChecked())
					return;
				else
					SdkState.verifyStatus = SdkState.VerifyStatus.TRYING;
		}

		runAsyncCheck();
	}

	private void runAsyncCheck() {
		synchronized (this.lock) {
			// Only one task may be pending at a time; the counter drops back in onPostExecute.
			if (this.runningTasks > 0) {
				return;
			}
			this.runningTasks += 1;
		}

		new AsyncTask<String, Void, Void>() {
			@Override
			protected Void doInBackground(String... urls) {
				RefreshScheduler.this.fetchStatus();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				synchronized (RefreshScheduler.this.lock) {
					RefreshScheduler.this.runningTasks -= 1;
				}
			}
		}
		.execute(new String[] { "" });
	}
}
