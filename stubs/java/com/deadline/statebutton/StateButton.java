package com.deadline.statebutton;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/** Stands in for StateButton (com.deadline:statebutton), a button drawn per state; the app uses it as a plain button. */
public class StateButton extends AppCompatButton {
    public StateButton(Context context, AttributeSet attrs) {
        // The per-state colour and radius attributes go unread here, unlike the real StateButton.
        super(context, attrs);
    }
}
