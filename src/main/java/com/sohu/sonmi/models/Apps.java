/*
 * Holds a list of App entries that starts empty, not null, until setApps replaces it.
 */
package com.sohu.sonmi.models;

import java.util.ArrayList;
import java.util.List;

public class Apps {

    private List<App> appRecommends = new ArrayList<App>();

    public List<App> getApps() {
        return appRecommends;
    }

    public void setApps(List<App> apps) {
        this.appRecommends = apps;
    }

}
