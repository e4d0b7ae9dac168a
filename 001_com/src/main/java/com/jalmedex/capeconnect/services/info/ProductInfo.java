/*
 * Serializable value object that carries product identity, version, patch and credit details to
 * remote clients. Public getters expose the values, while the setters are package-private, so only
 * code in this package, such as the information service implementation, fills an instance in.
 */
package com.jalmedex.capeconnect.services.info;

import java.io.Serializable;

public class ProductInfo implements Serializable {
    // instance attributes
    private String productName;
    private String productDesc;
    private String productCopyright;
    private String productHomepage;
    private String productVersion;
    private String productBuildNumber;
    /**
     * Defaults to true, so an instance whose flag is never set reports that the version should be
     * shown.
     */
    private boolean showProductVersion = true;
    /**
     * Credits and patches keep the array references passed to their setters, and the getters hand
     * back those same references.
     */
    private String[] credits;
    private String productPatchLevel;
    private String[] patches;

    public String[] getPatches() {
        return patches;
    }

    /**
     * Package-private setters leave remote clients read-only; the service copies values in through
     * them.
     */
    void setPatches(String[] patches) {
        this.patches = patches;
    }

    public String getProductName() {
        return productName;
    }

    void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getProductCopyright() {
        return productCopyright;
    }

    void setProductCopyright(String productCopyright) {
        this.productCopyright = productCopyright;
    }

    public String getProductHomepage() {
        return productHomepage;
    }

    void setProductHomepage(String productHomepage) {
        this.productHomepage = productHomepage;
    }

    public String getProductVersion() {
        return productVersion;
    }

    void setProductVersion(String productVersion) {
        this.productVersion = productVersion;
    }

    public String getProductBuildNumber() {
        return productBuildNumber;
    }

    void setProductBuildNumber(String productBuildNumber) {
        this.productBuildNumber = productBuildNumber;
    }

    public boolean isShowProductVersion() {
        return showProductVersion;
    }

    void setShowProductVersion(boolean showProductVersion) {
        this.showProductVersion = showProductVersion;
    }

    public String[] getCredits() {
        return credits;
    }

    void setCredits(String[] credits) {
        this.credits = credits;
    }

    public String getProductPatchLevel() {
        return productPatchLevel;
    }

    void setProductPatchLevel(String productPatchLevel) {
        this.productPatchLevel = productPatchLevel;
    }
}
