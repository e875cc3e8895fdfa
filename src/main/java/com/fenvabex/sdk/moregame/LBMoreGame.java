/*
 * Static entry points that show or hide the button from LBMoreGameButton.getInstance() and open
 * LBMoreGameDialog, both given Utils' default URL.
 */
package com.fenvabex.sdk.moregame;

import android.view.ViewGroup;

import lb.moregame.LBMoreGameButton;
import lb.moregame.LBMoreGameDialog;
import lb.moregame.Utils;

public class LBMoreGame {
    public enum Platform {
        GooglePlay,
        Amazon
    }

    public static void showMoreGameButton() {
        LBMoreGameButton button = LBMoreGameButton.getInstance();
        ViewGroup.LayoutParams size = button.findViewById(R.id.lbmoregame_button_image).getLayoutParams();
        // The layout's image size becomes the shown width and height.
        button.show(Utils.getDefUrl(), -1, -1, size.width, size.height, '1');
    }

    public static void hideMoreGameButton() {
        // Checking isInstanced first means hiding never calls getInstance when no button exists.
        if (LBMoreGameButton.isInstanced()) {
            LBMoreGameButton.getInstance().hide();
        }
    }

    public static void showMoreGameDialog() {
        LBMoreGameDialog.show(Utils.getDefUrl());
    }
}
