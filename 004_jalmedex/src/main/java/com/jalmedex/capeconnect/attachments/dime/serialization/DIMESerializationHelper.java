/*
 * Builds and caches, per schema component, the DIMEAppInfo objects that later set MIME headers on
 * that component's attachments. createAppInfo scans the element children of each appinfo entry for
 * documentType, type and mediaType elements in the content-type namespace. It maps each match to
 * its own DIMEAppInfo and ignores other children. getAppInfo runs that scan once under the
 * component's monitor and stores the result as a component property, so later calls return the
 * same array.
 */
package com.jalmedex.capeconnect.attachments.dime.serialization;

import com.jalmedex.capeconnect.attachments.dime.DIMEConstants;
import com.jalmedex.serialization.schema.SchemaComponent;
import com.jalmedex.xml.DOMNamespaces;
import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.QNameUtils;
import com.jalmedex.xml.schema.som.XsdAppInfo;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DIMESerializationHelper
{
  private static final String PROP_APPINFO = "_dime_appinfo_";

  /**
   * returns the DIMEAppInfo objects of a schema component, creating and
   * caching them on the component on first use
   */
  public static DIMEAppInfo[] getAppInfo(SchemaComponent aComp)
  {
    // Locking on the component makes the check and the store one step, so concurrent callers see
    // one cached array rather than each building its own.
    synchronized (aComp)
    {
      DIMEAppInfo[] i = (DIMEAppInfo[]) aComp.getProperty(PROP_APPINFO);

      if (i == null)
      {
        i = createAppInfo(aComp);
        aComp.setProperty(PROP_APPINFO, i);
      }

      return i;
    }
  }

  /**
   * Returned when the component has no appinfo list or an empty one.
   */
  private static final DIMEAppInfo[] EMPTY_APPINFO_LIST = new DIMEAppInfo[0];

  /**
   * creates an array of DIMEAppInfo objects that will help update the
   * Attachment headers within a DIMEXMLWriter serialization
   * 
   * @param aComp
   *          the schema component whose appinfo is read
   * @return the DIMEAppInfo objects found, never null
   */
  public static DIMEAppInfo[] createAppInfo(SchemaComponent aComp)
  {
    DIMEAppInfo[] ai = null;
    List appInfo = aComp.getAppInfoList();
    if (appInfo != null && appInfo.size() > 0)
    {
      List infoList = new ArrayList();
      for (int i = 0; i < appInfo.size(); i++)
      {
        XsdAppInfo cai = (XsdAppInfo) appInfo.get(i);
        NodeList childList = cai.getContent();

        for (int j = 0; j < childList.getLength(); j++)
        {
          Node child = childList.item(j);

          // Only element children are examined; text and comment nodes inside appinfo are skipped.
          if (child.getNodeType() == Node.ELEMENT_NODE)
          {
            Element elt = (Element) child;
            QName eltName = new QName(elt.getNamespaceURI(), elt.getLocalName());

            if (DIMEConstants.QNAME_CONTENT_DOCUMENTTYPE.equals(eltName))
            {
              Namespaces ns = new DOMNamespaces(elt, true);
              // The value attribute is a prefixed name resolved through namespace declarations
              // gathered from this element.
              QName value = QNameUtils.createQName(elt.getAttribute("value"), ns);
              infoList.add(new DIMEDocumentTypeAppInfo(value));
            }
            else if (DIMEConstants.QNAME_CONTENT_TYPE.equals(eltName))
            {
              infoList.add(new DIMETypeAppInfo(elt.getAttribute("value")));
            }
            else if (DIMEConstants.QNAME_CONTENT_MEDIATYPE.equals(eltName))
            {
              infoList.add(new DIMEMediaTypeAppInfo(elt.getAttribute("type")));
            }
          }
        }

        // Rebuilt after each appinfo entry from the cumulative list, so the final array holds
        // matches from all entries in document order.
        ai = (DIMEAppInfo[]) infoList.toArray(new DIMEAppInfo[infoList.size()]);
      }
    }
    if (ai == null) ai = EMPTY_APPINFO_LIST;

    return ai;
  }
}
