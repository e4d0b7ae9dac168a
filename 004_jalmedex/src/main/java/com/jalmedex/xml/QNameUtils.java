package com.jalmedex.xml;

import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;

import javax.xml.namespace.QName;

public class QNameUtils
{
  private static final I18NHelper resources = I18NHelper.getInstance(QNameUtils.class);


  /**
   * Creates a {@link javax.xml.namespace.QName QName}.
   * @param namespacePrefix namespace prefix that is mapped to an URI - can be <code>null</code>;
   * in this case the result QNames URI will be <code>null</code>.
   * @param localName local name.
   * @param nsStack namespace stack; not required if namespacePrefix is <code>null</code>
   * @throws IllegalArgumentException if namespace prefix is not <code>null</code>, but nsStack is.
   * @throws IllegalArgumentException if an URI cannot be resolved for the namespace prefix.
   */
  public static QName createQName (final String namespacePrefix, final String localName, final NamespaceLookup nsStack)
  {
    // An empty prefix counts as no prefix, so the QName gets no namespace URI instead of the
    // default namespace.
    String ns    = StringUtils.normalizeToNull(namespacePrefix, false);
    String nsUri = null;

    if (ns!=null) {
      if (nsStack==null)
        throw new IllegalArgumentException(resources.msg("xml.qname.nullns"));

      nsUri = nsStack.getURIForPrefix(ns);

      if (nsUri==null)
        throw new IllegalArgumentException(resources.msg("xml.qname.resolvens", ns));
    }

    return new QName(nsUri, localName);
  }

  /**
   * Creates a {@link javax.xml.namespace.QName QName} from an Uri QName.
   * The ns prefix of the uriName should not be used for lookup !!!!
   * @param qName uri qname.  Can be null.
   */
  public static QName createQName (final String qName)
  {
    if (StringUtils.isNullOrEmpty(qName, true)) return null;

    String nsUri    = null;
    String localName;

    int i = qName.lastIndexOf(':');

    if (i<0) {
      localName = qName;
    } else {
      if (i==0) {
        localName = qName.substring(1);
      } else {
        nsUri = qName.substring(0, i);
        localName = qName.substring(i+1);
      }
    }

   return new QName(nsUri, localName);
  }

  /**
   * Creates a {@link javax.xml.namespace.QName QName} from a tag QName.
   * @param qName tag (i.e. prefix not uri) qname.  Can be null.
   * @param namespaces the namespace prefix lookup that will be used to map prefix to URI.
   * @throws IllegalArgumentException if an URI cannot be resolved for the namespace prefix.
   */
  public static QName createQName (final String qName, final NamespaceLookup namespaces)
  {
    if (StringUtils.isNullOrEmpty(qName, false)) return null;

    String localName = qName;
    String nsUri = null;

    int i = qName.lastIndexOf(':');

    // A leading colon is rejected here, unlike the URI form and convertName, which drop it.
    if (i==0) throw new IllegalArgumentException(resources.msg("xml.qname.colonchar", qName));

    if (i>0) {
      String ns = qName.substring(0, i);
      localName = qName.substring(i+1);

      if (namespaces==null)
        throw new IllegalArgumentException(resources.msg("xml.qname.resolvens", ns));

      nsUri = namespaces.getURIForPrefix(ns);

      if (nsUri==null)
        throw new IllegalArgumentException(resources.msg("xml.qname.resolvens", ns));
    } else {
      // An unprefixed name takes the default namespace only when a lookup is given and has a
      // default; otherwise it has no namespace.
      if (namespaces!=null) {
        nsUri = namespaces.getURIForPrefix("");
      }
    }

    return new QName(nsUri, localName);
  }

  /**
   * Converts an uri qualified name to a tag qualified name. Used primarily for output by
   * IXMLHandler's. If name is null or empty, null is returned.
   * @param qname uri qualified name.
   * @param namespaces namespace stack that can convert uri -> prefix.
   * @param buf buffer that is written with namespace declarations if prefix is added. Can
   * be <code>null</code>.
   * @throws IllegalArgumentException thrown if a namespace prefix cannot be found for the
   * uri.
   */
  public static final String getTagQNameFromUriQName (final String qname, final Namespaces namespaces, final StringBuffer buf) throws IllegalArgumentException
  {
    return convertName(qname, namespaces, true, buf);
  }


  /**
   * Converts a tag qualified name to a uri qualified name. Used primarily for input by
   * IXMLHandler's.
   * @param qname tag qualified name.
   * @param namespaces namespace stack that can convert prefix -> uri.
   * @throws IllegalArgumentException thrown if a namespace uri cannot be found for the
   * prefix.
   */
  public static final String getUriQNameFromTagQName (final String qname, final Namespaces namespaces)
      throws IllegalArgumentException
  {
    return convertName(qname, namespaces, false, null);
  }


  /** returns the input qname with the tag converted */
  private static final String convertName (final String qname, final Namespaces namespaces, boolean isUri, final StringBuffer buf)
      throws IllegalArgumentException
  {
    String result = null;

    // Null or empty input returns null.
    if(qname != null && qname.length() > 0) {
      // strip the namespace prefix + ':' from the string to obtain the local name
      String tag       = null;
      String localName = null;
      int i            = qname.lastIndexOf(':');

      if(i > 0) {
        // prefix + ':' + localname
        tag = qname.substring(0, i);
        localName = qname.substring(i + 1);
      } else if(i < 0) {
        // no prefix, just a local name (in default namespace)
        tag = null;
        localName = qname;
      } else {
        // weird but handled, e.g - :element, treated as default namespace element
        tag = null;
        localName = qname.substring(1);
      }

      if(tag != null) {
        // For output, tag is a URI and gets a prefix, added if missing with its declaration
        // appended to buf. If the URI is the default namespace, the prefix is "" and the result
        // starts with a colon, e.g. ":item". For input, tag is a prefix and is resolved to a URI.
        result = isUri ? namespaces.getNamespacePrefixOrAdd(tag, buf) :
            namespaces.getURIForPrefix(tag);

        if(result == null) {
          throw new IllegalArgumentException(resources.msg("xml.qname.resolvens", tag));
        }
        // append the local name to the given namespace and restore the ':' separator
        StringBuffer tmp = new StringBuffer(result.length() + 1 + localName.length());
        result = tmp.append(result).append(':').append(localName).toString();
      } else {
        // An unprefixed name passes through unchanged, with no default-namespace lookup.
        result = localName;
      }
    }

    return result;
  }


  /**
   * Converts the supplied QName to a String using the supplied namespace stack for uri to prefix resolution.
   * @see #toString(QName, Namespaces, boolean, StringBuffer)
   * @param qname qname to stringify.
   * @param nsStack namespace stack for uri->prefix resolution.
   * @param addNew true adds a new namespace, false searches for existing one.
   * @throws IllegalArgumentException when a namespace cannot be resolved / added.
   */
  public static String toString (final QName qname, final Namespaces nsStack, boolean addNew)
  {
    return toString(qname, nsStack, addNew, null);
  }

  /**
   * Converts the supplied QName to a String using the supplied namespace stack for uri to prefix resolution.
   * @param qname qname to stringify.
   * @param nsStack namespace stack for uri->prefix resolution.
   * @param addNew true adds a new namespace, false searches for existing one.
   * @param out if not null, receives the xmlns declaration of a newly added prefix.
   * @throws IllegalArgumentException when a namespace cannot be resolved / added.
   */
  public static String toString (final QName qname, final Namespaces nsStack, boolean addNew, StringBuffer out)
  {
    String prefix = null;
    String nsUri  = qname.getNamespaceURI();

    if(nsUri != null && nsUri.length() > 0) {
      prefix = addNew ? nsStack.getNamespacePrefixOrAdd(nsUri, out) :
                nsStack.getPrefixForURI(nsUri);

      if(prefix == null) {
        throw new IllegalArgumentException(resources.msg("xml.qname.resolveuri", nsUri));
      }
    }

    // should be 'prefix:localName' or just 'localName' if no uri
    String localName = qname.getLocalPart();
    // Exact size for the result: prefix, colon and local part, e.g. "s" and "Body" give "s:Body".
    StringBuffer sb = new StringBuffer((prefix == null ? 0 : prefix.length() +1) + localName.length());

    if(prefix != null) {
      sb.append(prefix).append(":");
    }
    sb.append(localName);

    return sb.toString();
  }
}
