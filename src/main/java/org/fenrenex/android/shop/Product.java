/*
 * Holds the fixed description of one shop item: its id, title, description text, image and a
 * coming-soon flag. The id keys the shop rows and the purchase checks; toString leaves out the
 * image and the flag.
 */
package org.fenrenex.android.shop;

import android.graphics.drawable.Drawable;

public class Product {

    private final String id;

    private final String title;

    private final String description;

    private final Drawable image;

    private final boolean comingSoon;

    public Product(String id, String title, String description, Drawable image, boolean comingSoon) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.image = image;
        this.comingSoon = comingSoon;
    }

    public String getDescription() {
        return description;
    }

    public Drawable getImage() {
        return image;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isComingSoon() {
        return comingSoon;
    }

    @Override
    public String toString() {
        return "Product[id=" + id + ",title=" + title + ",description="
                + description + "]";
    }
}
