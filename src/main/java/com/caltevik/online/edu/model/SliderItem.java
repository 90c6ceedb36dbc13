/*
 * Holds an image URL, an int type and an id for one slider entry. The values are fixed once the
 * constructor sets them.
 */
package com.caltevik.online.edu.model;

public class SliderItem {

    private String imageUrl;
    private int type;
    private String id;

    public SliderItem(String imageUrl, int type, String id) {
        this.imageUrl = imageUrl;
        this.type = type;
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getType() {
        return type;
    }

    public String getId() {
        return id;
    }
}
