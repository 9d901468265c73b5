/*
 * Stand-in for the maker's licence client, which no registry serves: no licence server answers
 * it, so every verification fails and there is no serial.
 */
package com.obroro.licensesclient;

import com.obroro.licensesclient.entity.JErrorResponse;

/**
 * Verifies the licence of one application namespace.
 */
public class JLicenseService {

    private final String namespace;

    public JLicenseService(String namespace) {
        this.namespace = namespace;
    }

    /**
     * Verifies the licence of a product. No licence server answers this stand-in, so the failure
     * listener is called and the success listener never is.
     * @param product the product code
     * @param successListener called with a valid licence
     * @param failureListener called with the reason of a failed verification
     */
    public void scheduleVerification(String product, ILicenseSuccessListener successListener,
                                     ILicenseFailureListener failureListener) {
        failureListener.onFailure(new JErrorResponse("No licence server answered for product " + product
                + " of " + namespace));
    }

    /**
     * Returns the serial of this installation; without a licence server there is none.
     */
    public String getSerial() {
        return null;
    }
}
