/*
 * Keeps a snapshot of installed package names for lookups and passes APK files to the system
 * installer. Until refreshPackageList runs, the set is empty and isAppInstalled answers false for
 * every name; apps installed later appear only after another refresh.
 */
package lb.moregame;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class LBMoreGameApkInstaller {
	private static Set<String> installedPackages = new HashSet<String>();

	public static void refreshPackageList(Context context) {
		Set<String> packages = new HashSet<String>();
		for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
			packages.add(info.packageName);
		}
		// The finished set replaces the old one in a single assignment rather than being filled in
		// place.
		installedPackages = packages;
	}

	public static boolean isAppInstalled(String packageName) {
		return packageName != null && installedPackages.contains(packageName);
	}

	public static void installApk(Context context, String filePath, String packageName) {
		Utils.LogDebug("lbmoregame install " + packageName + ": " + filePath);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
		// Android requires NEW_TASK when an activity is started from a context that is not an
		// Activity, such as an application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
