package com.sohu.sonmi.models;

import java.util.ArrayList;

/**
 * One page of server notices, under the key "notifications".
 */
public class Notifications {

    private ArrayList<Notification> notifications;

    public ArrayList<Notification> getNotifications() {
        return notifications;
    }

    public void setNotifications(ArrayList<Notification> notifications) {
        this.notifications = notifications;
    }

}
