/* Stand-in for Facebook's share dialog: the game glue only declares a field of this type. */
package com.facebook.share.widget;

public class ShareDialog {
}
