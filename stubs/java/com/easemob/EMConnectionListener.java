// Stand-in for the EaseMob chat SDK 2.x: the connection listener (told at login and logout).
package com.easemob;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int error);
}
