/*
 * Amazon-store variant of WJUtils: it returns the Amazon more-games URL and store name, and its
 * start runs the base startup before pointing WJMoreGameReader at the Amazon folder. Every
 * activity lifecycle hook is empty.
 */
package wj.utils;

public class WJUtilsAmazon extends WJUtils {
	
	private static String moreGamePath = "moregame_amazon/";

	public WJUtilsAmazon() {
	}

	@Override
	public void start(WJUtilsInterface activity) {
		super.start(activity);
		WJMoreGameReader.setMoreGameFolder(moreGamePath);
	}

	@Override
	protected String getPlatformMoreGameUrl() {
		return "https://www.moregames.example/MoreGame/get.jsp?devicetype=Amazon";
	}

	/**
	 * Store and platform name are both "amazon" here, unlike the Google variant, where they
	 * differ.
	 */
	@Override
	public String getStoreName() {
		return "amazon";
	}

	@Override
	public String getPlatformName() {
		return "amazon";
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
