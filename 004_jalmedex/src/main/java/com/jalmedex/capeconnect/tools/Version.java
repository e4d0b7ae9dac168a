package com.jalmedex.capeconnect.tools;

import com.jalmedex.utils.ProductInfo;

/**
 * The Version program prints out details pertaining to the Version and
 * Copyright of this product.
 */
public final class Version {

    public static void main (String[] args)
    {
        try
        {
            // Product info is reloaded for each line; if any line fails, the fallback message is
            // printed and the remaining lines are skipped.
            System.out.println (ProductInfo.loadProductIdent().getFullVersionInfo());
            System.out.println (ProductInfo.loadProductIdent().getProductDescription());
            System.out.println (ProductInfo.loadProductIdent().getProductCopyrightString());
        }
        catch (Exception e)
        {
            System.err.println ("Version information not available.");
        }
    }
}
