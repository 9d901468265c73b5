/*
 * Stand-in for the maker's licence client, which no registry serves.
 */
package com.obroro.licensesclient.entity;

/**
 * Why a licence verification failed.
 */
public class JErrorResponse {

    private final String description;

    public JErrorResponse(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
