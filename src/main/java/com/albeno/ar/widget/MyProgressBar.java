/*
 * ProgressBar subclass with only the Context constructor, so layout XML cannot inflate it.
 */
package com.albeno.ar.widget;

import android.content.Context;
import android.widget.ProgressBar;

public class MyProgressBar extends ProgressBar {

    public MyProgressBar(Context context) {
        super(context);
    }
}
