package com.sohu.sonmi.models;

/**
 * One recommended app in the {"apps":[...]} reply; the list shows its name.
 */
public class App {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

}
