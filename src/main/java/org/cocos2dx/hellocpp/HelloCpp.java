/*
 * Hosts a Cocos2d-x game activity on Android and bridges its native C++ code to platform services:
 * ads, in-app purchase, analytics, dialogs, camera, photo saving and mail or share intents.
 * onCreate builds the shared static state that the static bridge methods use: a SoundPool with two
 * clips, the WJUtilsBaiduMSSP helper in utils, and the self reference me. None of those methods
 * may run before onCreate. Calls arriving from native code that touch views are posted with
 * runOnUiThread. Results headed back to C++ (purchases, restores, camera image path, reset
 * confirmation) are queued on the GL thread through Cocos2dxGLSurfaceView.queueEvent. Lifecycle
 * callbacks are forwarded to utils and MobclickAgent.
 */
package org.cocos2dx.hellocpp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.fenvabex.sdk.moregame.LBMoreGame;
import com.meldanex.sweetprincesshairsalon.R;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import lb.moregame.LBMoreGameDialog;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import wj.utils.WJChartBoost;
import wj.utils.WJUtils;
import wj.utils.WJUtilsBaiduMSSP;
import wj.utils.WJUtilsInterface;

/**
 * Implements WJUtilsInterface so the helper can call back into this activity for its layout,
 * results and dialog hooks. Implements LBMoreGameDialogEvent so a sound plays when the more-games
 * dialog opens or closes.
 */
public class HelloCpp extends Cocos2dxActivity implements
		WJUtilsInterface, LBMoreGameDialog.LBMoreGameDialogEvent {
    private final static String STORE_NAME = "Android";
    // ========= for moregame ===========
    private static final String URL_MOREGAME_DEF = "market://search?q=exampledev&c=apps";
    private final static String URL_FOR_PARENTS = "http://www.studio.example/for_parents.html";
    private final static String URL_AWARD = "http://www.studio.example/award/award_show.action";
    /**
     * Assigned in the static block below, after the native library is loaded; the https form is
     * the one put into mail and share text.
     */
    private final static String THIS_APP_STORE_URL_EMAIL;
    private final static String THIS_APP_PACKAGE_NAME;

	private final static String purchased_eventID = "purchased";
	private final static String email_eventID = "email";
	private final static String saveToPhotos_eventID = "SaveToPhotos";
	private final static String openAward_eventID = "openAward";
	/**
	 * Assigned in the static block; this market form is used by the rating prompt.
	 */
	private final static String THIS_APP_STORE_URL;
	private final static String THIS_APP_ID = "YOUR_APP_ID";
	public static String currentProductID_ALREADY_PURCHASED_FAIL_USING = null;
	private long appPauseTime = 0;
	/**
	 * At most one progress dialog is tracked: waitScreen dismisses any previous one before showing
	 * a new one, and closeWatiScree dismisses it and resets the field to null.
	 */
	private static ProgressDialog waitAlert = null;

	/**
	 * Static, so it outlives a single activity instance; onCreate releases an existing pool before
	 * making a new one, and closeid and popupId are the IDs returned by that pool's load calls.
	 */
	private static SoundPool soundPool = null;
	private static int closeid;
	private static int popupId;

    static {
        // load the native game library
        System.loadLibrary("hellocpp");
        // The package name is appended to two store URL prefixes, giving the market link and the
        // https link used below.
        THIS_APP_PACKAGE_NAME = "com.meldanex.sweetprincesshairsalon";
        THIS_APP_STORE_URL = "market://details?id=" + THIS_APP_PACKAGE_NAME;
        THIS_APP_STORE_URL_EMAIL = "https://play.google.com/store/apps/details?id=" + THIS_APP_PACKAGE_NAME;
    }

	@Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // The pool is static and survives activity recreation, so the old one is released to free
	    // its streams before it is replaced.
	    if (soundPool != null) {
	        soundPool.release();
	    }
	    // Up to 10 sounds can play at once on the music stream; the last argument is the
	    // sample-rate converter quality.
	    soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
		// load returns a sound ID at once but decodes in the background, so a play call that comes
		// before loading finishes may be silent.
		closeid = soundPool.load(this, R.drawable.moregameclose,0); 
		popupId =  soundPool.load(this, R.drawable.moregamepopup,0); 
	    // An empty full-size absolute layout is added to the activity's frame layout.
	    AbsoluteLayout absLayout = new AbsoluteLayout(this);
		absLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.mFrameLayout.addView(absLayout);

	    // utils must be created before the start calls below and before any bridge method runs,
	    // since all of them dereference it.
	    utils = new WJUtilsBaiduMSSP();
	    utils.start(this);
	    utils.startChartBoost();
	    utils.startChartBoostVideo();
	    utils.startBanner();
	    utils.startInterstitial();
	    admobLoaed();
	    utils.registerIap();
	    // me is assigned only here, near the end of onCreate; static methods that read it earlier
	    // would throw NullPointerException.
	    me = this;
	    LBMoreGameDialog.addMoreGameEventCallback(this);
	    lb.moregame.Utils.setDefUrl(URL_MOREGAME_DEF);
	  }


	/**
	 * Called from native code; the interstitial is shown on the UI thread through me, passing
	 * false to the helper.
	 */
	public static void showInterstitialJNI(final int adsType) {
		me.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				utils.showInterstitial(false);
			}
		});
	}
	
	public static void showRewardedVideoJNI() {
		me.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WJChartBoost.showRewardVideo();
			}
		});
	}
	
	/**
	 * Unlike the show methods, this runs on the caller's thread and does not post to the UI
	 * thread.
	 */
	public static boolean hasCacheRewardedVideoJNI() {
		//判断是否有缓存,返回true or false.
		return WJChartBoost.isRewardVideoCached();
	}
	
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {    
	    Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
	    // Requests an RGB565 surface with no alpha, a 16-bit depth buffer and an 8-bit stencil
	    // buffer.
	    glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
	    return glSurfaceView;
	}
	
	  @Override
	  protected void onStart()
	  {
	    super.onStart();
	    utils.onStart();
	    // A resume within 30 seconds of a pause is counted by MobclickAgent as the same session.
	    MobclickAgent.setSessionContinueMillis(30 * 1000L);
	  }

	  protected void onNewIntent(Intent intent) {
	    // Replacing the stored intent makes later getIntent calls return this newest intent rather
	    // than the one that first launched the activity.
	    setIntent(intent);
	    super.onNewIntent(intent);
	  }

	  @Override
	  protected void onPause()
	  {
	    utils.onPause();
	    super.onPause();
        MobclickAgent.onPause(this);
	  }

	  @Override
	  protected void onResume()
	  {
	    // The helper is resumed before the base class, and MobclickAgent after it.
	    utils.onResume(-1, -1L, -1L);
	    super.onResume();
        MobclickAgent.onResume(this);
	  }

	  @Override
	  protected void onStop()
	  {
	    utils.onStop();
	    super.onStop();
	  }
	  
	  
	 
	  @Override
	  protected void onDestroy()
	  {
	    // The base class is torn down first, then the helper's purchase registration is removed.
	    super.onDestroy();
	    utils.unRegisterIap();
	  }
	  
	  @Override
	  public void onShow() {
		  // Plays the loaded clip once (loop 0) at normal rate 1 and priority 0; onClose does the
		  // same with the close clip.
		  soundPool.play(popupId, 2, 2, 0, 0, 1);
	  }

	  @Override
	  public void onClose() {
		  soundPool.play(closeid, 2, 2, 0, 0, 1);
	  }

	  @Override
	  public void onBackPressed() {
	    // WJUtils.onBackPressed returns "1" when it has handled the press itself; any other result
	    // falls through to the default back action.
	    if (!"1".equals(WJUtils.onBackPressed()))
	      super.onBackPressed(); 
	  }


	  @Override
	public boolean onBeforeHandleMessage(Message msg) {
		return false;
	  }
	  
	  
	  @Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Results of activities started through the helper are handed to it.
	    utils.onActivityResult(requestCode, resultCode, data);
	  }
	  
	  @Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public AbsoluteLayout getLayout() {
		// The layout handed to the helper is the helper's own absolute layout.
		return utils.getAbsLayout();
	}
	  
	@Override
	public void iapSuccess(String productId) {
	
	}


	/**
	 * Created in onCreate and read by every static bridge method below.
	 */
	private static WJUtilsBaiduMSSP utils = null;	
	
	@Override
	public void moregameDialogOpened() {

	}

	@Override
	public void moregameAppClicked(String pkgid) {

	}
	
	@Override
	public boolean onBeforeShowARDialogPrompt(String promtMessage) {
		return false;
	}

	@Override
	public boolean onShowARCameraDialog(Uri fileUri, String value) {
		return false;
	}
	
	@Override
	public boolean onARCameraComplete(String filename) {
		// The captured image path is sent to C++ on the GL thread, and true is returned to the
		// caller.
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				// native method, call C++ code
				sendCameraResultImagePath(filename);
			}
		});
		return true;
	}
	
	@Override
	public boolean isUnity() {
		return false;
	}

	@Override
	public void unityCallback(int actionType, String returnValue, int dialogReturnType) {
	}

	/**
	 * Set in onCreate; the static methods use it as the Context and for runOnUiThread.
	 */
	static HelloCpp me = null;
	
	@Override
	public String onBeforeHandleRetStringMessage(int dialogReturnType,
			String promtMessage) {
		return null;
	}

	public static void showMoreGameButtonJNI() {
		me.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LBMoreGame.showMoreGameButton();
			}
		});
	}

	public static void hideMoreGameButtonJNI() {
		me.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LBMoreGame.hideMoreGameButton();
			}
		});
	}
	
	public static void updateMoreGameDataJNI(final String param) {
		me.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				utils.updateMoreGameData(param);
			}
		});
	}

	public static void showMoreGameDialogJNI() {
		me.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LBMoreGame.showMoreGameDialog();
			}
		});
	}

	public static void showAwardDialogJNI() {
		me.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 上报event （统计:面板打开次数）
				MobclickAgent.onEvent(me, openAward_eventID);
				StringBuilder sbUrl = new StringBuilder();
				// Joined as "<app id>|<url>", the form the helper's award dialog takes; the
				// for-parents dialog below uses the same pattern.
				sbUrl.append(THIS_APP_ID).append("|").append(URL_AWARD);
				utils.showAwardDialog(sbUrl.toString());
			}
		});
	}

	public static void showForParentsDialogJNI() {
		me.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				StringBuilder sbUrl = new StringBuilder();
				sbUrl.append(THIS_APP_ID).append("|").append(URL_FOR_PARENTS);
				utils.showForParentsDialog(sbUrl.toString());
			}
		});
	}

	public static void showRateDialogJNI() {
		me.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				StringBuilder sbUrl = new StringBuilder();
				// Builds comma-separated fields: an empty first field, the rating message, the
				// market URL and a trailing 0.
				sbUrl.append("," + me.getString(R.string.rate_msg));
				sbUrl.append("," + THIS_APP_STORE_URL + ",0");
				WJUtils.promptForRating(sbUrl.toString());
			}
		});
	}

	public static void showCameraJNI(String tmpFileName) {
		me.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean isHaveTopImage = true;
				boolean isTopEnableTouch = true;
				boolean isTopFullScrean = false;
				boolean isBgEnableTouch = false;
				boolean isBgFullScrean = true;
				// Pipe-separated: the file name, then "1"/"0" flags for top touch, top full
				// screen, background touch, background full screen and top image, then an empty
				// action text. With the values above, "pic.png" becomes "pic.png|1|0|0|1|1|".
				StringBuilder sbPrompt = new StringBuilder(tmpFileName);
				sbPrompt.append("|").append(isTopEnableTouch ? "1" : "0");
				sbPrompt.append("|").append(isTopFullScrean ? "1" : "0");
				sbPrompt.append("|").append(isBgEnableTouch ? "1" : "0");
				sbPrompt.append("|").append(isBgFullScrean ? "1" : "0");
				sbPrompt.append("|").append(isHaveTopImage ? "1" : "0");
			    sbPrompt.append("|").append("");// actionText
			    utils.showARDialogPrompt(sbPrompt.toString());
			}
		});
	}

    public static boolean isTablet(Context context) {
        // Masks the screen-size bits and counts LARGE and XLARGE as tablets; a NORMAL screen (2)
        // is below LARGE (3), so it returns false.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Builds and shows the dialog directly without posting to the UI thread, so callers must
     * already be on a thread that can show dialogs.
     */
    public static void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(me);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }

    public static void waitScreen() {
        // Any earlier wait dialog is dismissed first, so only the newest one is tracked and can
        // later be closed.
        closeWatiScree();
        waitAlert = ProgressDialog.show(me, "", me.getString(R.string.iap_wait));
    }

    public static void closeWatiScree() {
        if (waitAlert != null) {
            waitAlert.dismiss();
            waitAlert = null;
        }
    }

    public static void likeUsJNI(String url) {
        WJUtils.openURL(url);
    }

    /**
     * Returns null when external storage is not mounted. Otherwise it creates the shotPic_name
     * folder under the public Pictures directory if needed, and returns a path there named by the
     * current time in milliseconds, so each call yields a new .png name.
     */
    public static String getCameraPath() {
        String path = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String cameraPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
            String cakePopImageFolder = cameraPath + "/" + me.getString(R.string.shotPic_name);
            File cakePopImageDir = new File(cakePopImageFolder);
            if (!cakePopImageDir.exists()) {
                cakePopImageDir.mkdirs();
            }
            path = cakePopImageDir.getPath() + "/" + System.currentTimeMillis() + ".png";
        }
        return path;
    }

    /**
     * Inserts the file into the MediaStore image table by its DATA path, with the current time as
     * date taken, a PNG MIME type and orientation 0, so gallery apps can list it. It then logs the
     * save event and shows a confirmation on the UI thread.
     */
    public static void refreshPoto(String photoPath) {
        ContentResolver contentResolver = me.getContentResolver();
        ContentValues values = new ContentValues(4);
        long dateTaken = System.currentTimeMillis();
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, Long.valueOf(dateTaken));
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, Integer.valueOf(0));
        values.put(MediaStore.MediaColumns.DATA, photoPath);
        contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        
        MobclickAgent.onEvent(me, saveToPhotos_eventID);

        me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(me).setTitle(null)
                        .setMessage(me.getString(R.string.photo_saved))
                        .setPositiveButton("YES", null).show();
            }
        });
    }


    public static void contactUsJNI(String toEmail) {

        // Any exception, for example when no app can handle the mail intent, is swallowed and
        // nothing is shown.
        try {
    		// Subject becomes "<feedback_content>  (Android)V<version>"; for version 1.2 it ends
    		// in "(Android)V1.2" with no space before the V.
    		StringBuilder subjecSb = new StringBuilder();
			subjecSb.append(me.getString(R.string.feedback_content))
					.append("  (").append(STORE_NAME).append(")");
			subjecSb.append("V").append(WJUtils.getThisAppVersionName());
			Intent mIntent = new Intent(Intent.ACTION_SENDTO);
			// ACTION_SENDTO with a mailto: URI limits the choice to mail apps and fills in the
			// recipient.
			mIntent.setData(Uri.parse("mailto:" + toEmail));
			mIntent.putExtra(Intent.EXTRA_SUBJECT, subjecSb.toString());
			me.startActivity(mIntent);
        } catch (Exception e) {
        }
    }

    /**
     * Returns null when external storage is not mounted; otherwise it returns a fixed path in the
     * app's own DCIM folder, so each screenshot overwrites the previous one.
     */
    public static String getShotTempPath() {
        String sdcardPath = null;
        // 判断sdcard是否存在
        String sdcardState = Environment.getExternalStorageState();
        if (sdcardState.equals(android.os.Environment.MEDIA_MOUNTED)) {
            File sdcardDir = me.getExternalFilesDir(Environment.DIRECTORY_DCIM);
            sdcardPath = sdcardDir.getPath() + "/" + me.getString(R.string.shotPic_name) + ".png";
        }
        return sdcardPath;
    }

    public static void sendMailJNI(String shareImagePath) {
        try {
            // The subject is the app name followed by "!", and the body is mail_content followed
            // by the https store link.
            String subjectFormat = me.getString(wj.utils.R.string.app_name);
            StringBuilder subjecSb = new StringBuilder(subjectFormat);
            subjecSb.append("!");
            String subject = subjecSb.toString();


            String mailTextStart = me.getString(R.string.mail_content);
            StringBuilder sbMailTxt = new StringBuilder(mailTextStart);
            sbMailTxt.append(THIS_APP_STORE_URL_EMAIL);
            String mailText = sbMailTxt.toString();


            File fileIn = new File(shareImagePath);

            Intent email = new Intent(android.content.Intent.ACTION_SEND);

            email.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            email.putExtra(android.content.Intent.EXTRA_TEXT, mailText);

            Uri uri = Uri.fromFile(fileIn);
            email.putExtra(Intent.EXTRA_STREAM, uri);
            email.setType("image/*");
            // The second setType replaces the first, so the intent goes out as message/rfc822.
            email.setType("message/rfc822");
            me.startActivity(email);

            // 上报email反馈事件（统计:email发送次数）
            MobclickAgent.onEvent(me, email_eventID);

        } catch (Exception e) {
        }
    }

    public static void sendShareJNI(String shareImagePath) {
        try {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            File root = new File(shareImagePath);//屏幕原图片
            Uri uri = Uri.fromFile(root);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType("image/*");           

            String mailTextStart = me.getString(R.string.mail_content);
            StringBuilder sbMailTxt = new StringBuilder(mailTextStart);
            sbMailTxt.append(THIS_APP_STORE_URL_EMAIL);
            String mailText = sbMailTxt.toString();

            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, mailText);

            // Shows a chooser titled with share_choose so the user picks the target app for the
            // image and text.
            me.startActivity(Intent.createChooser(shareIntent, me.getString(R.string.share_choose)));

        } catch (Exception e) {
        }
    }

    public static void sendContestJNI(String toEmail, String shareImagePath) {
        try {
            String subject = me.getString(R.string.award_subject);

            String mailText = me.getString(R.string.award_content);

            File fileIn = new File(shareImagePath);

            Intent email = new Intent(android.content.Intent.ACTION_SEND);

            // EXTRA_EMAIL takes an array of addresses; here it holds the single given recipient.
            String[] emailList = {toEmail};
            email.putExtra(android.content.Intent.EXTRA_EMAIL, emailList);

            email.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            email.putExtra(android.content.Intent.EXTRA_TEXT, mailText);

            Uri uri = Uri.fromFile(fileIn);
            email.putExtra(Intent.EXTRA_STREAM, uri);
            email.setType("image/*");

            email.setType("message/rfc822");
            me.startActivity(email);
        } catch (Exception e) {
        }
    }
    
    public static void showAdmobJNI() {
        me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                utils.showBannerTop();
            }
        });
    }

    public static void hiddenAdmobJNI() {
        me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                utils.hideBanner();
            }
        });
    }
    
    public static int getAdomHeightJNI() {
        // Returns the banner height in pixels, read on the caller's thread.
        return utils.getBannerSizePixels().y;
    }

    public static void saveToAppSucessJNI() {
        me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(me).setTitle(null)
                        .setMessage(me.getString(R.string.app_saved))
                        .setPositiveButton("YES", null).show();
            }
        });
    }


    public static void exitAppConfirmJNI() {
        me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(me).setTitle(me.getString(R.string.exit_title))
                        .setMessage(me.getString(R.string.exit_msg))
                        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The native exitGame is called on the UI thread when the user
                                // confirms; NO only closes the dialog.
                                HelloCpp.exitGame();
                            }
                        })
                        .setNeutralButton("NO", null).show();
            }
        });
    }

    public static void resetAlertJNI(final int alertType) {

        me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String title = null;
                String msg = null;
                // alertType 0 picks the start-over texts; any other value picks the reset texts.
                if (alertType == 0) {
                    title = me.getString(R.string.startover_title);
                    msg = me.getString(R.string.startover_msg);
                } else {
                    title = me.getString(R.string.reset_title);
                    msg = me.getString(R.string.reset_msg);
                }

                new AlertDialog.Builder(me).setTitle(title)
                        .setMessage(msg)
                        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The confirmation goes back to C++ on the GL thread with the same
                                // alertType; choosing NO sends nothing.
                                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                                    @Override
                                    public void run() {
                                        HelloCpp.resetAlertOKResult(alertType);
                                    }
                                });
                            }
                        })
                        .setNeutralButton("NO", null).show();
            }
        });
    }

    /**
     * The native methods below are resolved from the hellocpp library loaded in the static block.
     */
    public static native void sendBoughtProductId(String productId);

    public static native void sendCameraResultImagePath(String imagePath);

    public static native void admobLoaed();

    public static native void resetAlertOKResult(int alertType);

    public static native boolean isIapPurchased();

    public static native void exitGame();

    public static native void sendRestoreProductId(String productId, boolean canceled);

    public static native void sendBoughtFail();

    public static String getPurchaseFailMsg() {
        return me.getString(R.string.iap_purchaseFailMsg);
    }

    public static void iapPurchaseFail(String failMsg) {
        // The native code is notified before the failure dialog is shown, both on the caller's
        // thread.
        sendBoughtFail();
        alert(failMsg);
    }

    public static void iapPurchaseSuccess(final String productId,
                                          boolean recordAll) {
        // recordAll true logs a purchase event with the product ID and shows the success message.
        // False shows the already-owned message without an event. Either way the product ID is
        // then sent to C++ on the GL thread.
        if (recordAll) {
            MobclickAgent.onEvent(me, purchased_eventID, productId);
            alert(me.getString(R.string.iap_purchaseSuccessMsg));
        } else {
            alert(me.getString(R.string.iap_purchaseOwnedMsg));
        }
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                sendBoughtProductId(productId);
            }
        });
    }

    public static String getRestoreFailMsg() {
        return me.getString(R.string.iap_restoreFailMsg);
    }

    public static String getRestoreNoneMsg() {
        return me.getString(R.string.iap_restoreNoneMsg);
    }

    public static void iapRestoreFail(String failMsg) {
        sendBoughtFail();
        closeWatiScree();
        alert(failMsg);
    }

    /**
     * On the GL thread, each restored ID is sent in order with a flag set only for the final one.
     * For ["a","b"] this sends ("a", false) then ("b", true). An empty list sends nothing, and the
     * wait dialog is closed after the loop.
     */
    public static void iapRestoreSuccess(final List<String> restoreProudcts) {
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < restoreProudcts.size(); i++) {
                    boolean last = false;
                    if (i == restoreProudcts.size() - 1)
                        last = true;
                    HelloCpp.sendRestoreProductId(restoreProudcts.get(i), last);
                }
                closeWatiScree();
            }
        });
        // This alert is shown on the caller's thread right away, possibly before the queued
        // restore calls have run.
        alert(me.getString(R.string.iap_restoreSuccessMsg));
    }

    /**
     * Filled by refreshVideoPlayPriority from the server response, and reset to an empty string on
     * any failure.
     */
    private static String videoPlayPriority = "";

    /**
     * Runs a GET request on a new background thread, with the platform name, app ID and device
     * language as query parameters.
     */
    private void refreshVideoPlayPriority() {
        new Thread() {
            @Override
            public void run() {
                StringBuilder sbUrl = new StringBuilder();
                sbUrl.append("http://www.studio.example/videoAds/videoAdsPriority.jsp");
                sbUrl.append("?platform=").append(utils.getPlatformName());
                sbUrl.append("&appid=").append(THIS_APP_ID);
                sbUrl.append("&lang=").append(Locale.getDefault().getLanguage());
                System.out.println(sbUrl.toString());

                HttpURLConnection conn = null;
                InputStream is = null;
                String inputLine;
                try {
                    URL url = new URL(sbUrl.toString());
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);

                    conn.setRequestMethod("GET");
                    is = conn.getInputStream();

                    InputStreamReader isr = new InputStreamReader(is);
                    BufferedReader bufferReader = new BufferedReader(isr);
                    while ((inputLine = bufferReader.readLine()) != null) {
                        // Each line is appended to the current value with no separator, rather
                        // than replacing it.
                        videoPlayPriority += inputLine;
                    }
                    System.out.println("videoPlayPriority=" + videoPlayPriority);
                } catch (Exception e) {
                    videoPlayPriority = "";
                } finally {
                    // The stream is closed and the connection dropped in finally, on both the
                    // success and the failure path.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }.start();
    }

    public static native void refreshGetFree();

    public static native void unlockProductByGetFree();
    
    public static native void onVideoClose();

	public static native void pauseSoundByRewardedVideo();
	
	public static native void resumeSoundByRewardedVideo();
    
}
