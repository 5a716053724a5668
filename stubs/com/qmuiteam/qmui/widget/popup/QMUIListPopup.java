/*
 * Stand-in for QMUI 1.x's list popup, which no served QMUI version has (2.x dropped it). It is
 * only the type of an unused field of AbstractBaseActivity; here it is 2.x's plain popup.
 */
package com.qmuiteam.qmui.widget.popup;

import android.content.Context;

public class QMUIListPopup extends QMUIPopup {
    public QMUIListPopup(Context context, int width, int height) {
        super(context, width, height);
    }
}
