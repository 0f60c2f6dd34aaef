// Stand-in for the EaseMob chat SDK 2.x: SDK start-up.
package com.easemob.chat;

import android.content.Context;

public class EMChat {
    private static final EMChat instance = new EMChat();

    Context context;
    boolean appInited;

    public static EMChat getInstance() {
        return instance;
    }

    /** A new process: nobody is logged in on this device yet; the accounts and stores stay. */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        appInited = false;
        EMChatManager.getInstance().reset();
    }

    /** From now on the SDK sends its broadcasts, first the ones held back. */
    public void setAppInited() {
        appInited = true;
        EMChatManager.getInstance().flush();
    }

    public boolean isLoggedIn() {
        return EMChatManager.getInstance().getCurrentUser() != null;
    }
}
