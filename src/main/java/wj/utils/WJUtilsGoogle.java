/*
 * Google Play variant of WJUtils: it returns the Google Play more-games URL and names, keeps the
 * inherited start, and leaves every lifecycle hook empty.
 */
package wj.utils;

public class WJUtilsGoogle extends WJUtils {

	public WJUtilsGoogle() {
	}

	@Override
	protected String getPlatformMoreGameUrl() {
		return "https://www.moregames.example/MoreGame/get.jsp?devicetype=GooglePlay";
	}

	/**
	 * The store name "google" differs from the platform name "googleplay", so the two values are
	 * not interchangeable.
	 */
	@Override
	public String getStoreName() {
		return "google";
	}

	@Override
	public String getPlatformName() {
		return "googleplay";
	}

	@Override
	protected void onActivityCreate() {
	}

	@Override
	protected void onActivityStart() {
	}

	@Override
	protected void onActivityStop() {
	}

	@Override
	protected void onActivityPause() {
	}

	@Override
	protected void onActivityResume() {
	}
}
