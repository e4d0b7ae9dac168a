package com.jalmedex.serialization.types.builtin;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.serialization.types.impl.SimpleJavaTypeImpl;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * This class implements the conversion to and from xsd:anyURI values.
 *  
 */
public class AnyURIJavaType extends SimpleJavaTypeImpl
{
    /**
     * Constructs an {@link AnyURIJavaType} for the given java class.
     * 
     * @param cls The java class.
     */
    public AnyURIJavaType(Class cls)
    {
        // No factory is passed; the handled class is whichever class the caller supplies.
        super(null, cls);
    }

    /**
     * Converts from a {@code java.net.URL} to the URL string. <p>
     * 
     * @param value A {@code java.net.URL} to convert.
     * @return The URL formatted into a string.
     * @exception TypesException
     */
    public String asString(Object value) throws TypesException
    {
        // A URL is written with toExternalForm(); a URI or String goes through toString(), so
        // value must not be null.
        if (value instanceof URL)
        {
            return ((URL)value).toExternalForm();
        }
        else
        {
            return value.toString();
        }
    }

    /**
     * Converts the given string into a {@link URL} or {@link URI} depending on the
     * needed type in asClass.
     * 
     * @param string The string to parse.
     * @param asClass The result class.
     * @return The new {@link URL} or {@link URI} constructed by parsing the given
     * string.
     * @exception TypesException If the given string could not be converted to
     * the given class or if the string is not a valid URL/URI based on
     * the given type.
     */
    public Object fromString(String string, Class asClass) throws TypesException
    {
        try
        {
            if (asClass == URL.class)
            {
                return new URL(string);
            }
            else if (asClass == URI.class)
            {
                return new URI(string);
            }
        }
        catch (MalformedURLException e)
        {
            throw new TypesException(
                new ResourceKey("serialization.types.anyuri.deser"), 
                new Object[] {string, e.getMessage()});
        }
        catch (URISyntaxException e2)
        {
            throw new TypesException
                (new ResourceKey("serialization.types.anyuri.deser"), 
                new Object[] {string, e2.getMessage()});
        }

        // Any other asClass, String included, gets the input back unchanged and unchecked.
        return string;
    }

    /**
     * Returns true if the given class is {@link URL}, {@link URI} or
     * {@link String}.
     * 
     * @param checkClass The class to check against. Will not be null.
     * @return True if this implementation can handle the given class.
     */
    public boolean canHandleClass(Class checkClass)
    {
        // Classes are compared by identity, so only URL, URI and String themselves match.
        return (checkClass == URL.class) ||
            (checkClass == URI.class) ||
            (checkClass == String.class);
    }
}
