/*
 * Names server page paths. getRelativeUrl prefixes each with "client/", so SET_AVATAR yields
 * "client/setAvatar.html".
 */
package com.pritatia.game.common.model;

public enum  RelativeUrl {
    SET_AVATAR("setAvatar.html"),
    UPLOAD_AVATAR_URL("uploadAvatarUrl.html");

    private String relativeUrl;

    RelativeUrl(String relativeUrl) {
        this.relativeUrl = relativeUrl;
    }

    public String getRelativeUrl() {
        return "client/" + relativeUrl;
    }

    /**
     * Changes the shared constant. The "client/" prefix is still added on read.
     */
    public void setRelativeUrl(String relativeUrl) {
        this.relativeUrl = relativeUrl;
    }
}
