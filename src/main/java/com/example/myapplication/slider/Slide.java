/*
 * Holds one slider entry's title, image URL and HTML text. Each field starts as an empty string,
 * so a getter returns null only after the matching setter was given null.
 */
package com.example.myapplication.slider;

public final class Slide {
    private String title = "";
    private String imageUrl = "";
    private String text = "";

    public final String getTitle() {
        return title;
    }

    public final String getImageUrl() {
        return imageUrl;
    }

    public final String getText() {
        return text;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public final void setText(String text) {
        this.text = text;
    }
}
