/*
 * Starts the Sigmob WindAds SDK with the app id and key from SGMIds when the application is
 * created, with SDK debug output off, then initializes AdManager.
 */
package com.fenvabex.ads.sigmob;

import com.fenvabex.fm.ads.mg.AdManager;
import com.sigmob.windad.WindAdOptions;
import com.sigmob.windad.WindAds;

import wj.utils.BaseApplication;

public class SGMApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        initSDK();
        AdManager.init();
    }

    private void initSDK() {
        WindAds ads = WindAds.sharedAds();
        ads.setDebugEnable(false);
        ads.startWithOptions(this, new WindAdOptions(SGMIds.SIGMOD_APP_ID,
                SGMIds.SIGMOD_APP_KEY));
    }

}
