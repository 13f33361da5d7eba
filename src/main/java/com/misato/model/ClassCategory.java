/*
 * Holds a category id and name, either read by Gson from CategoryId and CategoryName or built
 * directly with the two-argument constructor.
 */
package com.misato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ClassCategory {

    @SerializedName("CategoryId")
    @Expose
    private int id;

    @SerializedName("CategoryName")
    @Expose
    private String name;

    /**
     * No-argument constructor that Gson can use when building the object from JSON.
     */
    public ClassCategory() {
    }

    public ClassCategory(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
