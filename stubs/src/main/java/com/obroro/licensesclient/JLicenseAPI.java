/*
 * Stand-in for the maker's licence client, which no registry serves: it hands out a licence
 * service that always refuses.
 */
package com.obroro.licensesclient;

/**
 * Entry point of the licence client.
 */
public class JLicenseAPI {

    /**
     * Returns the licence service for an application namespace.
     * @param namespace the calling application's namespace
     */
    public JLicenseService getLicenseService(String namespace) {
        return new JLicenseService(namespace);
    }
}
