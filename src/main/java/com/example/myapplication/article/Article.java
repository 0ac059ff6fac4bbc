/*
 * A plain mutable holder for one article record, with one getter and one setter per field and no
 * validation. ArticleAdapter reads it to fill a list card, and it may overwrite the start and end
 * dates while working out an event's status.
 */
package com.example.myapplication.article;

public final class Article {

    private String date;

    /**
     * Stored as text. ArticleAdapter parses it with the pattern yyyy-MM-dd HH:mm:ss and replaces a
     * null or app_null value with a fixed past timestamp before parsing.
     */
    private String startDate;

    private String endDate;

    private String id;

    private String title;

    private String shortText;

    /**
     * The adapter calls equals on this value once its picture view already holds a drawable, so it
     * is expected to be non-null by then.
     */
    private String imageUrl;

    /**
     * Only the exact value "event" gets a status line and countdown in the adapter; any other
     * value, including null, leaves the status empty.
     */
    private String type;

    public final String getDate() {
        return this.date;
    }

    public final String getEndDate() {
        return this.endDate;
    }

    public final String getStartDate() {
        return this.startDate;
    }

    public final String getId() {
        return this.id;
    }

    public final String getImageUrl() {
        return this.imageUrl;
    }

    public final String getShortText() {
        return this.shortText;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getType() {
        return this.type;
    }

    public final void setDate(String date) {
        this.date = date;
    }

    public final void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public final void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public final void setShortText(String shortText) {
        this.shortText = shortText;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setType(String type) {
        this.type = type;
    }
}
