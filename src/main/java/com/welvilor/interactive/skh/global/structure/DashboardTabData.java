/*
 * Holds a dashboard tab's title and image path, set at construction.
 */
package com.welvilor.interactive.skh.global.structure;

public class DashboardTabData {
    public String title = "";
    public String image = "";

    public DashboardTabData(String title, String imagePath) {
        this.title = title;
        this.image = imagePath;
    }
}
