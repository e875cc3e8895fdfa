/*
 * Counts app launches and days since a stored base day, and shows a three-button rating dialog
 * once both thresholds are met, the device is online and the user has neither rated nor declined.
 * A caller gets an instance from sharedRate, which fixes a version suffix appended to every
 * preference key, then calls checkRatingOnStartup on each launch. The flags, the count and the
 * base day are all stored as strings in shared preferences through WJUtils. A single static dialog
 * reference is shared by all instances, so a new prompt first dismisses any earlier one.
 */
package wj.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WJRate {
	private static final String KEY_RATE_VERSION = "rateVersion";
	private static final String KEY_RATE_BASE_USES_DAY = "rateBaseUsesDay";
	private static final String KEY_RATE_USES_COUNT = "rateUsesCount";
	private static final String KEY_RATE_DECLINED = "rateDeclined";
	private static final String KEY_RATED = "rated";
	private static final int RATE_UNTIL_DAYS = 1;
	private static final int RATE_UNTIL_COUNT = 3;

	/**
	 * Static so that hidePromptDialog can run without an instance and a second prompt can close
	 * the first.
	 */
	private static Dialog ratePromptDialog = null;

	private Context context;
	private String title;
	private String msg;
	private String rateUrl;
	private String keySuffix;

	/**
	 * Returns a new instance on each call, so the version check in init runs every time.
	 */
	public static WJRate sharedRate(Context context, String title, String msg, String rateUrl,
			boolean bnewVersionRateAgain) {
		WJRate _sharedRate = new WJRate();
		_sharedRate.init(context, title, msg, rateUrl, bnewVersionRateAgain);
		return _sharedRate;
	}

	/**
	 * HidePrompt
	 */
	public static void hidePromptDialog() {
		if (ratePromptDialog != null) {
			ratePromptDialog.dismiss();
			ratePromptDialog = null;
		}
	}

	private WJRate() {
	}

	private void init(Context context, String title, String msg, String rateUrl, boolean bnewVersionRateAgain) {
		this.context = context;
		this.title = title;
		this.msg = msg;
		this.rateUrl = rateUrl;
		// check version
		final String currVersion = WJUtils.getThisAppVersionName();
		String rateVersion = WJUtils.readSharedPreferences(KEY_RATE_VERSION);
		// On the first run the current version is stored. If the version has changed, the stored
		// version moves forward only when bnewVersionRateAgain is true. For example, with stored
		// "1.0", current "1.1" and the flag false, the suffix stays "1.0", so the earlier rated or
		// declined state still applies.
		if ("".equals(rateVersion) || (!rateVersion.equals(currVersion) && bnewVersionRateAgain)) {
			WJUtils.writeSharedPreferences(KEY_RATE_VERSION, currVersion);
			rateVersion = currVersion;
		}
		this.keySuffix = rateVersion;
		WJLog.LOGD("rateSuffix:" + keySuffix);
	}

	public void checkRatingOnStartup() {
		// The count is incremented and saved before any check, even when offline. On the third
		// launch it reaches 3, which meets RATE_UNTIL_COUNT.
		int usesCount = this.getUsesCount() + 1;
		this.setUsesCount(usesCount);
		// On the first call this also stores today as the base day, which makes usesDays 0.
		int usesDays = this.getUsesDays();
		if (WJUtils.isInternetConnected()) {
			// Rated and declined are checked first, so once either is set the thresholds no longer
			// matter.
			if (this.isRated()) {
				WJLog.LOGD("rate is rated");
			} else if (this.isDeclined()) {
				WJLog.LOGD("rate is declined");
			} else if (usesDays < RATE_UNTIL_DAYS) {
				WJLog.LOGD("rate wait days");
			} else if (usesCount < RATE_UNTIL_COUNT) {
				WJLog.LOGD("rate wait count");
			} else {
				this.promptForRating();
			}
		}
	}

	/**
	 * PromptForRating
	 */
	public void promptForRating() {
		hidePromptDialog();

		WJLog.LOGD("rate show rate dialog");

		ratePromptDialog = new AlertDialog.Builder(context).setTitle("".equals(title) ? null : title).setMessage(msg)
				.setPositiveButton(context.getResources().getString(R.string.rate_dialog_rateitnow),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								WJRate.this.setRated(true);
								WJUtils.openURL(rateUrl);
								WJLog.LOGD("rate openrateurl:" + rateUrl);
							}
						})
				.setNeutralButton(context.getResources().getString(R.string.rate_dialog_later),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Remind-me-later restarts both thresholds, so the prompt returns only
						// after another full day and three more launches.
						WJRate.this.setBaseUsesDay(new Date());
						WJRate.this.setUsesCount(0);
						WJRate.this.setDeclined(false);
						WJRate.this.setRated(false);

						WJLog.LOGD("rate remind me later");
					}
				})
				.setNegativeButton(context.getResources().getString(R.string.rate_dialog_nothanks),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								WJRate.this.setDeclined(true);
								WJLog.LOGD("rate set to declined");
							}
						}).create();

		ratePromptDialog.show();
	}

	private boolean isRated() {
		// isRated?
		int rrated = this.readValueInt(KEY_RATED, 0);
		return rrated == 1;
	}

	private void setRated(boolean value) {
		int rvalue = value ? 1 : 0;
		this.writeValueInt(KEY_RATED, rvalue);
	}

	private boolean isDeclined() {
		// isDeclined?
		int rdeclined = this.readValueInt(KEY_RATE_DECLINED, 0);
		return rdeclined == 1;
	}

	private void setDeclined(boolean value) {
		int rvalue = value ? 1 : 0;
		this.writeValueInt(KEY_RATE_DECLINED, rvalue);
	}

	private int getUsesDays() {
		Date today = new Date();
		Date baseDay = this.readValueDate(KEY_RATE_BASE_USES_DAY);
		if (baseDay == null) {
			baseDay = today;
			this.setBaseUsesDay(baseDay);
		}
		double elapsedTime = today.getTime() - baseDay.getTime();
		// Whole days are truncated, so 36 hours gives 1.5 and then 1. A clock set earlier than the
		// base day gives a negative value, which keeps the prompt waiting.
		int elapsedDays = (int) (elapsedTime / 1000.0 / 60.0 / 60.0 / 24.0);
		return elapsedDays;
	}

	private void setBaseUsesDay(Date date) {
		this.writeValueDate(KEY_RATE_BASE_USES_DAY, date);
	}

	private int getUsesCount() {
		return this.readValueInt(KEY_RATE_USES_COUNT, 0);
	}

	private void setUsesCount(int count) {
		this.writeValueInt(KEY_RATE_USES_COUNT, count);
	}

	/**
	 * ReadValue
	 */
	private String readValueStr(String key, String defValue) {
		String vkey = key + this.keySuffix;
		return WJUtils.readSharedPreferences(vkey, defValue);
	}

	private int readValueInt(String key, int defValue) {
		// A missing key yields "0" and parses to 0. Only a stored value that fails to parse falls
		// back to defValue.
		String value = this.readValueStr(key, "0");
		try {
			defValue = Integer.parseInt(value);
		} catch (NumberFormatException e) {
		}
		return defValue;
	}

	private Date readValueDate(String key) {
		Date rdate = null;
		String value = this.readValueStr(key, "");
		if (!"".equals(value)) {
			try {
				// The stored format has second precision and no zone, so it is read in the default
				// time zone, the same as writeValueDate.
				rdate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(value);
			} catch (ParseException e) {
			}
		}

		return rdate;
	}

	/**
	 * WriteValue
	 */
	private void writeValueStr(String key, String value) {
		// The version suffix keeps each app version's counters separate under distinct keys.
		String vkey = key + this.keySuffix;
		WJUtils.writeSharedPreferences(vkey, value);
	}

	private void writeValueInt(String key, int value) {
		String vstr = String.valueOf(value);
		this.writeValueStr(key, vstr);
	}

	private void writeValueDate(String key, Date date) {
		String vstr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
		this.writeValueStr(key, vstr);
	}

}
