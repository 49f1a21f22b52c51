/*
 * Runs a rate-us dialog flow as a small state machine. On construction it checks launch count,
 * crash time and last showing to decide whether to start at FIRST. The click listener then moves
 * FIRST to FEEDBACK or RATE_US, and from either of those to HIDDEN. Each button choice goes to the
 * analytics tracker, and closing a follow-up dialog stores a 180 interval in SharedData for later
 * checks.
 */
package com.jalvino.android.bmp.managers;

import android.view.View;

import com.jalvino.android.bmp.utils.DaysUtils;
import com.jalvino.android.bmp.log.Logger;
import com.jalvino.bmap.R;

import analytics.Analytics;
import app.core.AppManager;
import app.core.SharedData;
import config.Billing;

public class RateUsManager {

	public enum Status {
		/**
		 * These are the states available for the dialogs.
		 */
		HIDDEN,
		FIRST,
		RATE_US,
		FEEDBACK
	}

	public static interface StatusListener {
		void onStatusChanged();
	}

	private StatusListener statusListener;
	private Status status = Status.HIDDEN;
	private Analytics tracker;
	/**
	 * Any view whose id is not review_button_no counts as the right button; in HIDDEN no case
	 * matches, so clicks change nothing.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			boolean isLeftButton = v.getId() == R.id.review_button_no;
			Logger.d("[rate_us] rateUsClicker isLeftButton = ", isLeftButton, status);

			switch (status) {
			case FEEDBACK:
				if (isLeftButton) {
					tracker.trackRating("feedback_dialog", "not_now");
				} else {
					AppManager.instance.sendFeedback();
					tracker.trackRating("feedback_dialog", "leave_feedback");
				}
				setStatus(Status.HIDDEN);
				SharedData.setRateUsInterval(180);
				break;
			case FIRST:
				if (isLeftButton) {
					setStatus(Status.FEEDBACK);
					tracker.trackRating("enjoy_dialog", "no");
				} else {
					setStatus(Status.RATE_US);
					tracker.trackRating("enjoy_dialog", "yes");
				}
				break;
			case RATE_US:
				if (!isLeftButton) {
					tracker.trackRating("rate_us_dialog", "rate");
					AppManager.instance.openWebsite();
				} else {
					tracker.trackRating("rate_us_dialog", "not_now");
				}
				setStatus(Status.HIDDEN);
				SharedData.setRateUsInterval(180);
				break;
			}
		}
	};

	/**
	 * showIfNeeded runs before any listener can be set, so a switch to FIRST here fires no
	 * callback and callers read getStatus() after construction.
	 */
	public RateUsManager(Analytics tracker) {
		super();
		this.tracker = tracker;
		showIfNeeded();
	}

	private void setStatus(Status status) {
		Logger.d("[rate_us] RateUsManager.setStatus() old/new =", this.status, status);
		// Setting the status it already has notifies nobody, so the listener only hears real
		// transitions.
		if (this.status != status) {
			this.status = status;
			if (statusListener != null) {
				statusListener.onStatusChanged();
			}
		}
	}

	private void showIfNeeded() {

		if (!Billing.isRateUsEnabled()) {
			return;
		}

		Logger.d("[rate_us] RateUsManager.showRateUs()", DaysUtils.getCurrentDay(), SharedData.getCrashTime(), SharedData.getFirstInstalledDay());

		boolean hasCrashed = SharedData.hasCrashed();
		boolean wasShown = SharedData.wasRateUsShown();
		boolean conditionForFirstShow = SharedData.getOpenAppCount() >= 4;
		// Both gaps use the units of DaysUtils.getCurrentDay(); sinceShown is checked against the
		// stored interval, which the click handler sets to 180.
		long sinceShown = DaysUtils.getCurrentDay() - SharedData.getRateUsShownTime();
		long sinceCrash = DaysUtils.getCurrentDay() - SharedData.getCrashTime();
		boolean conditionAfterShowing = sinceShown >= SharedData.getRateUsInterval();
		boolean conditionAfterCrash = sinceCrash >= 30L;

		Logger.d("[rate_us] RateUsManager.showRateUs()", hasCrashed, wasShown, conditionForFirstShow, conditionAfterShowing, conditionAfterCrash);
		Logger.d("[rate_us] RateUsManager.showRateUs() conditionForFistShow", SharedData.getOpenAppCount(), 4);
		Logger.d("[rate_us] RateUsManager.showRateUs() conditionAfterShowing", sinceShown, SharedData.getRateUsInterval());
		Logger.d("[rate_us] RateUsManager.showRateUs() conditionAfterCrash", sinceCrash,
				30);

		// enough launches for the first showing, otherwise enough time since the last showing and/or the last crash
		if ((!hasCrashed && !wasShown && conditionForFirstShow) || (!hasCrashed && wasShown && conditionAfterShowing) || (hasCrashed && !wasShown && conditionAfterCrash)
				|| (hasCrashed && wasShown && conditionAfterShowing && conditionAfterCrash)) {
			setStatus(Status.FIRST);
		}

	}

	/**
	 * Drops the references to the listener and tracker.
	 */
	public void release() {
		statusListener = null;
		tracker = null;
	}

	public View.OnClickListener getClickListener() {
		return clickListener;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatusListener(StatusListener statusListener) {
		this.statusListener = statusListener;
	}
}
