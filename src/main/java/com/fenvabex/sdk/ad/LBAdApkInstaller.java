package com.fenvabex.sdk.ad;

import lb.moregame.LBMoreGameApkInstaller;

// LBAd installs and looks up apps as the more-game library does
public class LBAdApkInstaller extends LBMoreGameApkInstaller {
}
