/*
 * Holds the values of one content entry exactly as passed to the constructor and returns them
 * through getters. Nothing is validated or derived. The snapshot list is stored and returned as
 * the same reference, so changes made through either side are visible to the other. The isEmpty
 * flag is kept separately and is not computed from that list, so the two can disagree.
 */
package com.caltevik.online.edu.model;

import com.google.firebase.firestore.DocumentSnapshot;

import java.util.List;

public class ContentItem {

    private String title;
    private String title2;
    private String description;
    private String subtitle;
    private String path;
    private int type;
    private long price;
    private long discount;
    private int imageRes;
    /**
     * Kept as the caller's list, not a copy, and it may be null if null was passed.
     */
    private List<DocumentSnapshot> documentSnapshotList;
    /**
     * Set only by the constructor. An instance with a non-empty list can still report true.
     */
    private boolean isEmpty;

    public ContentItem(String title, String title2, String description, String subtitle, String path, int type, long price, long discount, int imageRes, List<DocumentSnapshot> documentSnapshotList, boolean isEmpty) {
        this.title = title;
        this.title2 = title2;
        this.description = description;
        this.subtitle = subtitle;
        this.path = path;
        this.type = type;
        this.price = price;
        this.discount = discount;
        this.imageRes = imageRes;
        this.documentSnapshotList = documentSnapshotList;
        this.isEmpty = isEmpty;
    }

    public String getTitle() {
        return title;
    }

    public String getTitle2() {
        return title2;
    }

    public String getDescription() {
        return description;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }

    public long getPrice() {
        return price;
    }

    public long getDiscount() {
        return discount;
    }

    public int getImageRes() {
        return imageRes;
    }

    public List<DocumentSnapshot> getDocumentSnapshotList() {
        return documentSnapshotList;
    }

    public boolean isEmpty() {
        return isEmpty;
    }
}
