/*
 * Stand-in for the maker's licence client, which no registry serves.
 */
package com.obroro.licensesclient.entity;

/**
 * A verified licence.
 */
public class JLicense {

    private int quantity;

    public int getQuantity() {
        return quantity;
    }
}
