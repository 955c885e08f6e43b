/*
 * Wraps an array of RecommnedUser entries; the array is null until set.
 */
package com.sohu.sonmi.models;

public class Users {
    private RecommnedUser[] users;

    public RecommnedUser[] getUsers() {
        return users;
    }

    public void setUsers(RecommnedUser[] users) {
        this.users = users;
    }
}
