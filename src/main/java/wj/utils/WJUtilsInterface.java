/*
 * Lists what a host must provide to the utility layer: activity and layout access, an engine
 * check, and hooks that run before message handling and AR dialogs. It also carries notifications
 * for more-game clicks, dialog opens and successful purchases.
 */
package wj.utils;

import android.app.Activity;
import android.net.Uri;
import android.os.Message;
import android.widget.AbsoluteLayout;

public interface WJUtilsInterface {
    void unityCallback(int tag, String actionName, int actiontype);

    Activity getActivity();
    AbsoluteLayout getLayout();
    boolean isUnity();

    boolean onARCameraComplete(String params);
    boolean onShowARCameraDialog(Uri uri, String params);
    boolean onBeforeShowARDialogPrompt(String params);
    boolean onBeforeHandleMessage(Message msg);
    String onBeforeHandleRetStringMessage(int actiontype, String param);
    void moregameAppClicked(String bundleId);
    void moregameDialogOpened();
    void iapSuccess(String identifier);
}
