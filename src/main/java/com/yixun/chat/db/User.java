/*
 * A plain mutable holder for one chat contact: username, nickname, sex and avatar, all strings and
 * null until set. UserDao writes each field to the column of the same name.
 */
package com.yixun.chat.db;

/**
 * 聊天联系人
 */
public class User {
    /**
     * This is the primary key column in UserDao, so saving two User objects with the same username
     * keeps only the later one.
     */
    private String username;
    private String nick;
    private String sex;
    private String avatar;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
