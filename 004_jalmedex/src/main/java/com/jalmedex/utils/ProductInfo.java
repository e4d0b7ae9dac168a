/*
 * Reads the product's identity from the "product.info" properties resource on the classpath and
 * turns it into display strings. The constructor is private, so instances come from
 * loadProductIdent: it finds the resource through the class loader, loads it into a Properties
 * object, closes the stream, and then has parseServerIdentData copy each key into the fields.
 * Numbered entries such as credits and patches are collected by getStringList. The formatting
 * methods only read those fields, so they depend on parsing having run first.
 */
package com.jalmedex.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

public final class ProductInfo
{
	private static final String PRODUCT_IDENT_FILENAME = "product.info";

	private static final String KEY_PRODUCT_NAME = "product.name";
	private static final String KEY_PRODUCT_DESC = "product.desc";

	private static final String KEY_PRODUCT_VERSION = "product.version";
	private static final String KEY_PRODUCT_BUILD_NUM = "product.build";

	private static final String KEY_PRODUCT_COPYRIGHT = "product.copyright";

	private static final String KEY_PRODUCT_HOMEPAGE = "product.homepage";

	private static final String KEY_PRODUCT_CREDITS = "product.credits";

	private static final String KEY_PRODUCT_PATCH_LEVEL = "product.patch.level";

	private static final String KEY_PRODUCT_PATCHES = "product.patches";

	private static final String KEY_SHOW_VERSION = "show.version";

	// creation disabled - use the factory method
	private ProductInfo()
	{
	}

	// product details string.
	public static String getProductDetails() throws IOException
	{
		// A fresh load happens on every call. For example, name "X", version "2.1", patch level
		// "3" and build "45" give "X Version 2.1.3 (build: 45)".
		ProductInfo ident = ProductInfo.loadProductIdent();
		StringBuffer buffer = new StringBuffer(100);
		buffer.append(ident.getProductName());
		buffer.append(" Version ");
		buffer.append(ident.getProductVersion());
		String patchLevel = ident.getPatchLevel();
		// A missing or whitespace-only patch level drops the ".level" suffix. A null name, version
		// or build is appended by StringBuffer as the text "null".
		if (patchLevel != null && !patchLevel.trim().equals(""))
		{
			buffer.append(".");
			buffer.append(patchLevel);
		}
		buffer.append(" (build: ");
		buffer.append(ident.getBuildNumber());
		buffer.append(")");
		return buffer.toString();
	}

	/**
	 * Loads the ProductInfo from the resource file.
	 * 
	 * @return a ProductInfo instance containing the details read from the
	 *         resources.
	 * @throws IOException
	 *             if an error occurs reading the product.info file.
	 */
	public static ProductInfo loadProductIdent() throws IOException
	{
		ProductInfo serverIdent = new ProductInfo();
		Properties p = new Properties();
		InputStream is = ProductInfo.class.getClassLoader().getResourceAsStream(
				PRODUCT_IDENT_FILENAME);
		// getResourceAsStream returns null when the resource cannot be found, so that case is
		// turned into a checked IOException.
		if (is == null)
		{
			throw new IOException(
					"failed to find Product Info file " + "product.info");
		}
		try
		{
			p.load(is);
		}
		finally
		{
			// The stream is closed in finally, so it is released even when load throws; that
			// exception still propagates to the caller.
			is.close();
		}
		serverIdent.parseServerIdentData(p);
		return serverIdent;
	}

	/**
	 * Loads the data from the supplied properties
	 * 
	 * @param identData
	 *            a Properties object containing the data loaded from a resource
	 *            file.
	 */
	protected void parseServerIdentData(Properties identData)
	{
		productName = identData.getProperty(KEY_PRODUCT_NAME);
		productDesc = identData.getProperty(KEY_PRODUCT_DESC);
		productCopyright = identData.getProperty(KEY_PRODUCT_COPYRIGHT);
		productHomepage = identData.getProperty(KEY_PRODUCT_HOMEPAGE);
		productVersion = identData
				.getProperty(KEY_PRODUCT_VERSION, null /* default */);

		// check if we have a empty/blank product version string.
		if (productVersion != null && productVersion.trim().length() <= 0)
		{
			productVersion = null;
		}

		productBuildNumber = identData
				.getProperty(KEY_PRODUCT_BUILD_NUM, null /* default */);
		productPatchLevel = identData
				.getProperty(KEY_PRODUCT_PATCH_LEVEL, null /* default */);
		patches = getStringList(identData, KEY_PRODUCT_PATCHES);
		credits = getStringList(identData, KEY_PRODUCT_CREDITS);
		// A missing key means true. Boolean.valueOf treats any text other than "true" (in any
		// case) as false.
		showProductVersion = Boolean.valueOf(
				identData.getProperty(KEY_SHOW_VERSION, "true")).booleanValue();
	}

	/**
	 * Reads base.0, base.1 and so on until the first missing index after 0, so a list may start at
	 * 0 or 1. For credits.1 and credits.2 only: index 0 is skipped, 1 and 2 are added, and 3 ends
	 * the loop, giving two entries. Any entry after a gap is ignored. With no entries the result
	 * is an empty array, not null.
	 */
	private String[] getStringList(Properties identData, String basePropertyName)
	{
		ArrayList list = new ArrayList();
		boolean done = false;
		int index = 0;
		while (!done)
		{
			String propertyName = basePropertyName + "." + index;
			String value = identData.getProperty(propertyName);
			if (value == null)
			{
				// were at the end, unless the list starts at index 1.
				if (index != 0)
				{
					done = true;
					break;
				}
			}
			else
			{
				list.add(value);
			}
			index++;
		}

		String returnList[] = new String[list.size()];
		list.toArray(returnList);
		return returnList;
	}

	public String getProductName()
	{
		return productName;
	}

	public String getProductDescription()
	{
		return productDesc;
	}

	public String getProductCopyrightString()
	{
		return productCopyright;
	}

	public String getProductHomePage()
	{
		return productHomepage;
	}

	public String getProductVersion()
	{
		return productVersion;
	}

	public String getBuildNumber()
	{
		return productBuildNumber;
	}

	public String getPatchLevel()
	{
		return productPatchLevel;
	}

	public String[] getPatchList()
	{
		// Returns the held array itself, so a change made by the caller changes this object's
		// patch list.
		return this.patches;
	}

	public boolean getShowVersionFlag()
	{
		return showProductVersion;
	}

	public String[] getProductCredits()
	{
		return credits;
	}

	// info strings
	public String getIdentShort()
	{
		// The version is shown only when the flag is set and the version is non-null; otherwise
		// just the name is returned.
		if (showProductVersion && productVersion != null)
		{
			return new StringBuffer().append(productName).append(" ").append(
					productVersion).toString();
		}
		else
		{
			return productName;
		}
	}

	public String getIdentLong()
	{
		StringBuffer sb = new StringBuffer(500);
		sb.append(getIdentShort());
		sb.append("\n");
		sb.append(productDesc);
		sb.append("\n");
		sb.append(productCopyright);
		sb.append("\n");
		sb.append(productHomepage);

		// Each credit goes on its own line after the homepage. The credits array is non-null once
		// parsing has run.
		for (int i = 0; i < credits.length; i++)
		{
			sb.append("\n");
			sb.append(credits[i]);
		}
		return sb.toString();
	}

	public String getFullVersionInfo()
	{
		StringBuffer sb = new StringBuffer(200);

		sb.append(getIdentShort());
		sb.append(" Build ");
		// A null build number or patch level appears here as "null".
		sb.append(productBuildNumber);

		sb.append(" Patch level ");
		sb.append(productPatchLevel);

		// Patches go on a second line, separated by commas, for example "Patches: a, b".
		if (patches.length > 0)
		{
			sb.append("\n");
			sb.append("Patches: ");
			for (int i = 0; i < patches.length; ++i)
			{
				if (i > 0) sb.append(", ");
				sb.append(patches[i]);
			}
		}

		return sb.toString();
	}

	private String productName;
	private String productDesc;
	private String productCopyright;
	private String productHomepage;
	private String productVersion;
	private String productBuildNumber;
	/**
	 * This true default is always overwritten by parseServerIdentData, which loadProductIdent
	 * calls before returning.
	 */
	private boolean showProductVersion = true;
	private String credits[];
	private String productPatchLevel;
	private String patches[];
}
