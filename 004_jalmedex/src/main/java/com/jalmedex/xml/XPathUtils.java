package com.jalmedex.xml;

import com.jalmedex.utils.I18NHelper;

import java.util.LinkedList;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Utility methods to generate XPath expressions for locating elements and
 * attributes inside a DOM tree.
 */
public class XPathUtils {
	// Localized messages from resource bundle
	private static final I18NHelper resources = I18NHelper.getInstance( XPathUtils.class );

	/**
	 * Return an XPath expression that allows a particular element to be
	 * selected inside a Document. For example:
	 * /soap:Envelope/soap:Body/ns3:GET[2]/ns1:language
	 * 
	 * @param target
	 *            Element to find
	 * @return String XPath expression
	 */
	public static String pathToElement(Element target) {
		// A null element yields an empty path, not an exception.
		if (target == null) {
			return "";
		}
		StringBuffer buf;
		int len = 0;
		LinkedList stack = new LinkedList();
		Node parent;
		for (Node node = target; node != null; node = parent) {
			String nodeName = node.getNodeName();
			parent = node.getParentNode();
			// The document node adds no step, so the top element is emitted unindexed.
			if (parent instanceof Document) {
				parent = null;
			}
			String toAdd;
			if (parent == null)
				toAdd = node.getNodeName();
			else {
				int currentPos = 1;
				int foundPos = 0;

				// Positions count only same-named siblings; e.g. the second of three b siblings
				// gives foundPos 2, currentPos 3, so "b[2]".
				for (Node sibling = parent.getFirstChild(); sibling != null; sibling = sibling
						.getNextSibling()) {
					if (sibling == node)
						foundPos = currentPos;
					else {
						String siblingName = sibling.getNodeName();
						if (!nodeName.equals(siblingName))
							continue;
						currentPos += 1;
					}
				}

				// Zero means the node is not among its parent's children.
				if (foundPos == 0)
					throw new IllegalArgumentException(resources
							.msg("xml.xpath.confused"));
				if (currentPos == 1)
					toAdd = node.getNodeName();
				else {
					toAdd = new StringBuffer().append(node.getNodeName())
							.append("[").append(foundPos).append("]")
							.toString();
				}
			}
			// Steps are pushed to the front while walking upward, so the path reads root first;
			// len adds one per slash.
			stack.addFirst(toAdd);
			len += toAdd.length() + 1;
		}

		buf = new StringBuffer(len);
		int size = stack.size();
		for (int i = 0; i < size; i++) {
			buf.append("/").append((String) stack.removeFirst());
		}

		return buf.toString();
	}

	/**
	 * Return an XPath expression that allows a particular attribute to be
	 * selected inside a Document. For example:
	 * /soap:Envelope/soap:Body/ns3:GET[2]/@FAC
	 * 
	 * @param attr
	 *            Attribute to find
	 * @return String XPath expression
	 */
	public static String pathToAttribute(Attr attr) {
		// an attribute's parent node is always null in DOM; use its owner element
		return new StringBuffer().append(
				pathToElement(attr.getOwnerElement())).append("/@")
				.append(attr.getName()).toString();
	}

}
