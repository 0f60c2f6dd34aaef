// Stand-in for the EaseMob chat SDK 2.x: a message's body.
package com.easemob.chat;

public abstract class MessageBody {
}
