/*
 * Stores the optional xml:lang value of an annotation's documentation element and reports whether
 * one was set.
 */
package com.jalmedex.xml.schema.som;

/**
 * Documentation container.  Contains a documentation element.
 * <pre>{@code
 * <documentation source="..." xml:lang="the-lang">
 *   Documentation text for the given language.
 * </documentation>}</pre>
 */
public class XsdDocumentation extends AnnotationContent
    implements Capabilities.XmlLangCapable
{
    private String lang;

    protected XsdDocumentation( Schema schema, XsdAnnotation parent )
    {
        super( schema, parent );
    }

    /**
     * Null is accepted and clears the value, so hasLang returns false again.
     */
    public void setLang( String lang )
    {
        this.lang = lang;
    }

    public String getLang()
    {
        return lang;
    }

    /**
     * Only null counts as unset; an empty string still returns true.
     */
    public boolean hasLang()
    {
        return lang != null;
    }

    public int getTypeIndex()
    {
        return 28;
    }

    // Object overrides ---------------------------
    
    public String toString()
    {
        // Prints only the superclass state; the lang value is not included.
        return new StringBuffer()
                .append("XsdDocumentation[super=")
                .append(super.toString())
                .append(']')
                .toString();
    }
    
}
