/*
 * Serializable read-only view of one installed license, built by the management service from a
 * licensing record and returned to remote clients. The public no-argument constructor leaves the
 * strings empty, the quantity zero and the features null, while the package-private constructor
 * sets every field at once.
 */
package com.jalmedex.capeconnect.services.manage;

import java.io.Serializable;

public class LicenseInfo implements Serializable {
    private String productCode = "";
    private String registeredTo = "";
    private String serialNumber = "";
    private String licenseKey = "";
    private String expiresWhen = "";
    private int quantity = 0;
    private String[] features = null;


    // no-op ctor required for JAXRPC to function
    public LicenseInfo() {
    }

    /**
     * Argument order differs from field order: the serial number comes before the registered
     * owner, and the license key follows the expiry string.
     */
    LicenseInfo(String productCode, String serialNumber, String registeredTo,
                String expiresWhen, String licenseKey, int quantity, String features[]) {
        this.productCode = productCode;
        this.serialNumber = serialNumber;
        this.registeredTo = registeredTo;
        this.expiresWhen = expiresWhen;
        this.licenseKey = licenseKey;
        this.quantity = quantity;
        this.features = features;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getRegisteredTo() {
        return registeredTo;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public String getExpiresWhen() {
        return expiresWhen;
    }

    public int getQuantity() {
        return quantity;
    }

    public String[] getFeatures() {
        return features;
    }
}
