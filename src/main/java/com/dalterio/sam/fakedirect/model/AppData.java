package com.dalterio.sam.fakedirect.model;

/**
 * The remote config the splash reads at start: the latest version, where to get it, whether the
 * update is forced and whether ads are shown.
 */
public class AppData {
    public int versionCode;
    public String updateLink;
    public boolean forceUpdate;
    public boolean showAds;

    public AppData(int versionCode, String updateLink, boolean forceUpdate, boolean showAds) {
        this.versionCode = versionCode;
        this.updateLink = updateLink;
        this.forceUpdate = forceUpdate;
        this.showAds = showAds;
    }
}
