/*
 * Reads an EJB deployment descriptor with SAX and collects, for each stateless session bean, its
 * name and the home interface, remote interface and bean class named in its direct child elements.
 * parse feeds the stream to a shared parser with this handler as callback. startElement and
 * endElement keep a stack of the elements open inside the current session element, characters
 * buffers text only for the tracked children, and endElement hands that buffer to handleContent.
 * The getters return the collections filled by the last parse, so they are read after parse
 * returns and are null before the first parse.
 */
package com.jalmedex.capeconnect.wsdl.generator.loader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Locates the classes for the EJB
 */
class EjbDesriptorSaxHandler extends DefaultHandler {

	/** Re-used factory */
	private static SAXParserFactory factory;

	/** Re-used SAX parser */
	private static SAXParser parser;

	/**
	 * Parser feature that, when false, stops a non-validating parser from fetching an external DTD
	 * named in the DOCTYPE.
	 */
	private static final String DTD_FEATURE =
		"http://apache.org/xml/features/nonvalidating/load-external-dtd";
	private static final String ENC_FEATURE =
		"http://apache.org/xml/features/allow-java-encodings";

	/**
	 * Builds the factory and parser lazily on the first call; both are static, so every handler
	 * instance reuses one parser.
	 */
	private static SAXParser getSaxParser()
		throws SAXException, ParserConfigurationException {
		if (parser == null) {
			if (factory == null) {
				factory = SAXParserFactory.newInstance();
				factory.setFeature(DTD_FEATURE, false);
				// do not resolve external entities
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				// allows Java encoding names in the XML declaration
				factory.setFeature(ENC_FEATURE, true);
				factory.setValidating(false);
				factory.setNamespaceAware(false);
			}
			parser = factory.newSAXParser();
		}
		return parser;
	}

	void parse(InputStream in)
		throws IOException, SAXException, ParserConfigurationException {
		// Passing this handler as callback makes startDocument reset all collected state at the
		// start of each parse.
		getSaxParser().parse(in, this);
	}

	private static final String SESSION = "session";
	private static final String[] SESSION_PATH =
		new String[] { "ejb-jar", "enterprise-beans", SESSION };

	private static final String[] EJB_NAME = new String[] { "ejb-name" };
	private static final String[] HOME = new String[] { "home" };
	private static final String[] REMOTE = new String[] { "remote" };
	private static final String[] EJB_CLASS = new String[] { "ejb-class" };
	private static final String[] SESSION_TYPE =
		new String[] { "session-type" };
	private static final String STATELESS = "Stateless";

	/** Stores the content of the data value for the current element */
	private StringBuffer content = new StringBuffer(1024);

	/** In the session tag */
	private boolean inSession;

	/** The open elements inside the current session element */
	private List elements;

	private List names; // List<bean name>
	private Map homes; // Map<beanname, classname>
	private Map remotes; // Map<beanname, classname>
	private Map beans; // Map<beanname, classname>

	public List getBeanNames() {
		return names;
	}

	public Map getHomeInterfaces() {
		return homes;
	}

	public Map getRemoteInterfaces() {
		return remotes;
	}

	public Map getBeanClasses() {
		return beans;
	}

	public void startDocument() throws SAXException {
		resetContent();
		inSession = false;
		elements = new ArrayList();
		names = new ArrayList();
		homes = new HashMap();
		remotes = new HashMap();
		beans = new HashMap();
	}

	public void characters(char[] ch, int start, int length)
		throws SAXException {
		// Text is kept only while the element stack is exactly one of the five tracked names, that
		// is a direct child of session; text at any other depth is ignored.
		if (inSession)
			if (isEjbName()
				|| isHomeClass()
				|| isRemoteClass()
				|| isEjbClass()
				|| isSessionType()) {
				content.append(ch, start, length);
			}
	}

	public void startElement(
		String ns,
		String local,
		String qname,
		Attributes attrs)
		throws SAXException {

		if (inSession) {
			// clear the cache
			resetContent();
			// The session element itself is never pushed, so the stack holds only elements nested
			// inside session.
			elements.add(qname);
		} else {
			// Outside a session, each start tag recomputes the flag, so only a session tag turns
			// it on.
			inSession = SESSION.equals(qname);
		}
	}

	public void endElement(String ns, String local, String qname)
		throws SAXException {
		// don't bother with non-session information
		if (!inSession)
			return;

		if (content != null) {
			// Runs at every end tag inside a session; because the buffer is also cleared at each
			// start tag, only text since the last tag reaches handleContent.
			handleContent();
			resetContent();
		}

		// Closing session ends tracking; every nested end tag has already popped its own entry.
		if (SESSION.equals(qname)) {
			inSession = false;
		} else {
			int last = elements.size() - 1;
			String element = (String) elements.remove(last);
		}
	}

	private void handleContent() {
		if (content.length() == 0) {
			return;
		}

		String text = content.toString();

		if (isEjbName()) {
			names.add(text);
		} else if (isHomeClass()) {
			// Pairs the class with the latest ejb-name, so ejb-name must come before home, remote
			// and ejb-class in a session; with no name yet, get(-1) throws
			// IndexOutOfBoundsException.
			homes.put(getBeanName(), text);
		} else if (isRemoteClass()) {
			remotes.put(getBeanName(), text);
		} else if (isEjbClass()) {
			beans.put(getBeanName(), text);
		} else if (isSessionType()) {
			// For a session-type other than "Stateless", the last bean name and its home, remote
			// and bean class entries are dropped.
			if (!isStateless(text)) {
				// Example: with names [A, B] and B declared Stateful, B is taken off the end,
				// names.remove then drops the first remaining entry equal to B if there is one,
				// and B's three map entries are removed.
				String name = (String) names.remove(names.size() - 1);
				names.remove(name);
				homes.remove(name);
				remotes.remove(name);
				beans.remove(name);
			}
		}
	}

	private void resetContent() {
		content.delete(0, content.length());
	}

	private String getBeanName() {
		return (String) names.get(names.size() - 1);
	}

	private boolean isEjbName() {
		return isPath(elements, EJB_NAME);
	}

	private boolean isHomeClass() {
		return isPath(elements, HOME);
	}

	private boolean isRemoteClass() {
		return isPath(elements, REMOTE);
	}

	private boolean isEjbClass() {
		return isPath(elements, EJB_CLASS);
	}

	private boolean isSessionType() {
		return isPath(elements, SESSION_TYPE);
	}

	private boolean isStateless(String type) {
		return STATELESS.equals(type);
	}

	private static boolean isPath(List path, String[] correct) {
		return isPath(path, correct, 0);
	}

	/**
	 * True only when the stack size plus index equals the expected length and every entry from
	 * index on matches; with index 0, the stack [home] matches HOME, but [home, x] fails on size.
	 */
	private static boolean isPath(List path, String[] correct, int index) {
		if (path.size() + index != correct.length)
			return false;

		for (; index < correct.length; index++) {
			if (!correct[index].equals(path.get(index)))
				return false;
		}
		return true;
	}
}
