package com.jalmedex.xml;

import com.jalmedex.xml.utils.DOMUtils;
import com.jalmedex.xml.utils.XmlUtils;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Utility methods to help cope with XPath expressions.
 * Any returned expression is valid XPath, but may not be the shortest
 * valid expression. For example: when using {@link #pathToElement(org.w3c.dom.Element)},
 * any unique attribute values will be used to build the path, which can
 * lead to possibly long paths.
 *
 */
public class XPathUtils
{
    /**
     * Order is priority: the first attribute present with a value no longer than the limit is
     * used.
     */
    private static final String[] KEY_ATTRIBS = { "id", "name", "value", "xml:Id" };
    private static final int DEFAULT_MAX_LEN = 30;

    /**
     * Property used to determine the max size of attribute value to
     * include with an XPath expression (see {@link #pathToElement(org.w3c.dom.Element, String[])}).
     */
    public static final String PROP_MAX_ATTRIB_LEN = "cc.xpath.maxlen.attrib";
    /**
     * Read once at class load; later changes to the property have no effect.
     */
    private static final int MAX_ATTRIB_VALUE_LEN;
    static
    {
        int value = DEFAULT_MAX_LEN;

        String str = System.getProperty(PROP_MAX_ATTRIB_LEN);

        if( str != null )
        try{
            value = Integer.parseInt(str);
        } catch( Throwable t )  {
            // An unparseable value falls back to 30. A negative value is kept, and then no value
            // fits, so only attribute names can be used.
            value = DEFAULT_MAX_LEN;
        }

        MAX_ATTRIB_VALUE_LEN = value;
    }


    /**
     * Builds an XPath expression that will lead to <b>target</b> for an XML document.
     * The element is located using the first unique attribute, or the position among
     * its sibiling elements with the same name
     *
     * @param target  the element for which to generate an element path
     * @return the XPath expression; an empty string if <b>target</b> is <b>null</b>
     */
    public static String pathToElement(Element target)
    {
        return( pathToElement(target, KEY_ATTRIBS) );
    }


    /**
     * Builds an XPath expression that will lead to <b>target</b> for an XML document.
     * The element is located using the first unique attribute, or the position among
     * its sibiling elements with the same name. <p>
     * This method considers the system property {@link #PROP_MAX_ATTRIB_LEN},
     * which indicates the maximum size of the attribute value that can be included
     * in the XPath expression.
     *
     * @param target  the element for which to generate an element path
     * @param attribs the list of attributes to consider in building the expression
     * @return the XPath expression; an empty string if <b>target</b> is <b>null</b>
     */
    public static String pathToElement(Element target, String[] attribs)
    {
        if( target == null )
            return( "" );

        // find the parent node that is not the document
        Node p = target.getParentNode();
        // This ends the recursion: an element under the document, or with no parent, is written as
        // an absolute "/name".
        if( p == null || p.getNodeType() == Node.DOCUMENT_NODE )
            return( "/" + target.getNodeName() );

        // locate first unique attribute value
        String a = null;
        String v = null;
        String s = null;

        // An over-long value records only the attribute name, and only if none was recorded yet; a
        // later short value still replaces it.
        if( attribs != null )
        for(int i=0 ; i < attribs.length && v == null ; i++ )
        {
            s = attribs[i];
            if( s == null || !target.hasAttribute(s) )
                continue;

            String x = target.getAttribute(s);

            // check the max size on the attribute value
            if( x.length() <= MAX_ATTRIB_VALUE_LEN )
            {
                a = s;
                v = x;
            }
            else if( a == null )
                // assign the name but blank value
                a = s;
        }

        // find the position of this node amongst its same named siblings
        String name = target.getNodeName();

        Element e   = null;
        int myIndex = 0;
        int count   = 0;
        int matches = 0;

        // count covers the target plus its same-named siblings, and myIndex is the target's
        // 1-based position among them, as XPath numbers them.
        for(e = DOMUtils.getFirstChildElement((Element)p); e != null; e = DOMUtils.getNextSiblingElement(e))
        {
            if( target == e )
            {
                count++;
                myIndex = count;

                // The target came after a same-named sibling and no attribute is left to tell them
                // apart, so the position is final and the scan can stop.
                if( count > 1 && a == null )
                    break;
            }
            else
            if( name.equals(e.getNodeName()) )
            {
                count++;

                // compare the atributes, if neccessary
                if( a != null && e.hasAttribute(a) )
                {
                    // matches counts siblings that carry the attribute at all, whatever its value.
                    matches++;
                    // we have a match on the attribute name, check the value
                    if( v == null || v.equals(e.getAttribute(a)) )
                    {
                        // reset the value
                        a = null;
                        // and check the position
                        if( myIndex > 0 )
                            break;
                    }
                }
            }
        }

        String desc = "";
        // A count of 1 means the target is the only element with its name, so it needs no
        // predicate.
        if( count != 1 )
        {
            // When no sibling has the attribute, its name alone identifies the target and the
            // value is left out.
            if( a != null && matches == 0 && !"id".equals(a) )
                desc = new StringBuffer().append("[@").append(a).append(']').toString();
            else
            if( a != null )
                desc = new StringBuffer().append("[@").append(a).append("='")
                    .append(XmlUtils.cleanString(target.getAttribute(a)))
                    .append("']").toString();
            else
            if( count > 1 )
                // use the position
                desc = new StringBuffer().append("[").append(myIndex).append("]").toString();
        }

        // and return the fully qualified path
        StringBuffer buf = new StringBuffer();

        // Recursion builds the path from the root down, one step per level of nesting.
        buf.append(pathToElement((Element)p, attribs)).append('/').append(target.getNodeName()).append(desc);
        return( buf.toString() );
    }

    /**
     * Builds an XPath expression that will locate <b>target</b> for an XML document.
     * The owner element is located using the first unique attribute, or the position among
     * its sibiling elements with the same name
     *
     * @param target  the attribute for which to generate a location path
     * @return the XPath expression
     */
    public static String pathToAttribute(Attr target)
    {
        // A detached attribute has no owner element, and the empty path gives just "/@name".
        return new StringBuffer()
            .append( pathToElement(target.getOwnerElement()) )
            .append("/@").append( target.getName() )
            .toString();
    }



}
