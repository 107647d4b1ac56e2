/*
 * Holds a parsed offer config: the list of offer apps, a base map URL and a new-user flag;
 * AppOfferConfigRequest fills it and AppOfferProvider reads it.
 */
package com.obraren.sceneadsdk.web.appOffer;

import java.util.List;

import unnamed.AppOfferInfo;

class AppOfferConfig {

    private boolean newUser;

    private String baseMapUrl;

    private List<AppOfferInfo> apps;

    List<AppOfferInfo> getApps() {
        return apps;
    }

    String getBaseMapUrl() {
        return baseMapUrl;
    }

    boolean isNewUser() {
        return newUser;
    }

    void setApps(List<AppOfferInfo> apps) {
        this.apps = apps;
    }

    void setBaseMapUrl(String baseMapUrl) {
        this.baseMapUrl = baseMapUrl;
    }

    void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }
}
