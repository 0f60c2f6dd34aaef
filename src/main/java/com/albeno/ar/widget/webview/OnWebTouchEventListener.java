/*
 * Abstract callback that receives a string coming from web content. It implements Parcelable but
 * writes nothing, so the parcel carries no state.
 */
package com.albeno.ar.widget.webview;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class OnWebTouchEventListener implements Parcelable {
    public static final Creator<OnWebTouchEventListener> CREATOR = new Creator<OnWebTouchEventListener>() {
        @Override
        public OnWebTouchEventListener createFromParcel(Parcel in) {
            // A copy read from a Parcel is always a fresh anonymous subclass whose doWebTouchEvent
            // does nothing, so any behaviour of the sender's listener is lost.
            return new OnWebTouchEventListener(in) {
                @Override
                public void doWebTouchEvent(String itemPK) {

                }
            };
        }

        @Override
        public OnWebTouchEventListener[] newArray(int size) {
            return new OnWebTouchEventListener[size];
        }
    };

    protected OnWebTouchEventListener(Parcel in) {
    }

    public OnWebTouchEventListener() {
    }

    public abstract void doWebTouchEvent(String webToActivityParams);

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        //nothing to do
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
