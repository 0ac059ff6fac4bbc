package com.example.myapplication.birds;

/**
 * One bird type as BirdsFragment reads it from the server, every value kept as the server's text.
 * BirdAdapter reads each value back under the name that the card shows it by.
 */
public final class Bird {
    private String id;
    private String name;
    private String egg;
    private String price;
    private String profit;
    private String quantity;
    private String eggQuantity;
    private String percent;
    private String img;

    public final String getId() {
        return this.id;
    }

    public final String getTitle() {
        return this.name;
    }

    public final String getEggName() {
        return this.egg;
    }

    public final String getPrice() {
        return this.price;
    }

    public final String getProfit() {
        return this.profit;
    }

    public final String getQuantity() {
        return this.quantity;
    }

    /** Eggs the bird lays per hour. */
    public final String getHoursToHatch() {
        return this.eggQuantity;
    }

    public final String getWarehousePercent() {
        return this.percent;
    }

    public final String getImageUrl() {
        return this.img;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setEgg(String egg) {
        this.egg = egg;
    }

    public final void setPrice(String price) {
        this.price = price;
    }

    public final void setProfit(String profit) {
        this.profit = profit;
    }

    public final void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public final void setEggQuantity(String eggQuantity) {
        this.eggQuantity = eggQuantity;
    }

    public final void setPercent(String percent) {
        this.percent = percent;
    }

    public final void setImg(String img) {
        this.img = img;
    }
}
