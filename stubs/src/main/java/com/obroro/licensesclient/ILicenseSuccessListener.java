/*
 * Stand-in for the maker's licence client, which no registry serves.
 */
package com.obroro.licensesclient;

import com.obroro.licensesclient.entity.JLicense;

/**
 * Receives the licence of a successful verification.
 */
public interface ILicenseSuccessListener {

    void onSuccess(JLicense license);
}
