/*
 * Owns one vertical LinearLayout that is added to the given parent at construction. Each
 * showFloatButtons call rebuilds its children from FixedButtonBean data. Each button is an
 * ImageView with a rounded coloured background, an optional icon loaded by Glide, and dp sizes
 * scaled by screen density. hideFloatButtons switches the whole column, and getFloatButtonsLayout
 * exposes the same view.
 */
package com.albeno.sdk.util;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.albeno.sdk.model.FixedButtonBean;
import com.albeno.sdk.server.ISARHttpServerURL;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.util.List;

/**
 * AR 浮动按钮: the fixed buttons of the current AR page in a column over the Unity view; a tap
 * hands the button's action (JSON) and id to the listener.
 */
public class ISARFloatButtonUtil {

    public interface OnFloatButtonClickListener {
        void onFloatButtonClick(String actionJson, String name);
    }

    private final LinearLayout buttonsLayout;
    /**
     * Called on every tap without a null check, so it must not be null.
     */
    private final OnFloatButtonClickListener listener;

    public ISARFloatButtonUtil(Context context, ViewGroup parent, OnFloatButtonClickListener listener) {
        this.listener = listener;
        buttonsLayout = new LinearLayout(context);
        buttonsLayout.setOrientation(LinearLayout.VERTICAL);
        // fills the Unity view (the capture draws it at 0,0 over the frame); the column stands at its end
        buttonsLayout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        parent.addView(buttonsLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void showFloatButtons(List<FixedButtonBean> buttons) {
        // Old buttons are always removed first, so passing null just clears the column.
        buttonsLayout.removeAllViews();
        if (buttons == null) {
            return;
        }
        Context context = buttonsLayout.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        for (final FixedButtonBean button : buttons) {
            ImageView buttonView = new ImageView(context);
            GradientDrawable background = new GradientDrawable();
            background.setColor(button.getColorInt());
            background.setCornerRadius(button.getRadius() * density);
            buttonView.setBackground(background);
            // Only icon buttons that have an MD5 get an image; the others show just the coloured
            // shape.
            if (button.isIcon() && !TextUtils.isEmpty(button.getMd5())) {
                Glide.with(context).load(ISARHttpServerURL.getUrlByMD5(button.getMd5())).into(buttonView);
            }
            buttonView.setTag(button.getId());
            buttonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action is serialised to JSON on every tap, so later changes to the
                    // bean's action show up. The name argument receives the button id.
                    listener.onFloatButtonClick(new Gson().toJson(button.getAction()), button.getId());
                }
            });
            // Sizes are in dp: a 48x48 button at density 3 becomes 144x144 px. The cast drops any
            // fraction.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (button.getWidth() * density),
                    (int) (button.getHeight() * density));
            // An 8 dp top margin spaces the buttons, and an 8 dp end margin keeps the column off
            // the edge.
            params.setMargins(0, (int) (8 * density), (int) (8 * density), 0);
            buttonsLayout.addView(buttonView, params);
        }
    }

    public void hideFloatButtons(boolean hide) {
        buttonsLayout.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    public View getFloatButtonsLayout() {
        return buttonsLayout;
    }
}
