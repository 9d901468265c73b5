/*
 * Stand-in for the maker's licence client, which no registry serves.
 */
package com.obroro.licensesclient;

import com.obroro.licensesclient.entity.JErrorResponse;

/**
 * Receives the reason of a failed verification.
 */
public interface ILicenseFailureListener {

    void onFailure(JErrorResponse errorResponse);
}
