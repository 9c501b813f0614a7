package com.dalvetia.driver.models;

/**
 * A customer who has marked the driver as a favourite.
 */
public class FavouriteCustomer {
    String name, image;

    public FavouriteCustomer(String name, String image) {
        this.name = name;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
