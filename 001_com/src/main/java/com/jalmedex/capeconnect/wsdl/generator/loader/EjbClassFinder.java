/*
 * Reads an EJB jar's ejb-jar.xml descriptor, loads each bean's home interface, remote interface
 * and bean class by name, and keeps them in a per-bean map that the public getters read. The
 * loadClasses(JarFile, Map) hook builds that map and adds each remote interface to the caller's
 * class map. It then passes matching jar entries to vendor fixers, and the Weblogic fixer replaces
 * a bean's default JNDI name, which is its bean name, with the one declared in
 * weblogic-ejb-jar.xml. The getters need loadClasses to have run first, and they return the shared
 * NULL_BEAN, whose class and name fields are all null, for unknown names.
 */
package com.jalmedex.capeconnect.wsdl.generator.loader;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.io.IOUtils;
import com.jalmedex.xml.QNameUtils;
import com.jalmedex.xml.utils.DOMUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * EjbClassFinder is responsible for finding all necessary classes
 * for the given EJB spec.
 *
 */
public class EjbClassFinder extends JarClassFinder{

    private static final Logger logger = LogControl.getLogger(EjbClassFinder.class);

    public static final String EJBJAR_DESCRIPTOR = "ejb-jar.xml";
    /**
     * Shared result for unknown bean names, so the getters return null fields instead of callers
     * having to check for a missing BeanInfo.
     */
    private static final BeanInfo NULL_BEAN = new BeanInfo(null, null, null, null);

    /**
     * Keys are full entry paths in lower case, because fixupBeans lowercases each entry name
     * before the lookup, so an entry named META-INF/weblogic-ejb-jar.xml still finds the Weblogic
     * fixer.
     */
    private static final Map FIXERS = new HashMap();

    static {
        FIXERS.put("meta-inf/weblogic-ejb-jar.xml", new WeblogicFixer());
    }

    /**
     * Bean name to BeanInfo, replaced with a new map on every loadClasses call.
     */
    private Map beans;

    EjbClassFinder(ConfigClassLoader loader, File file)
        throws ConfigClassFinderException{

        super(loader, file);
    }

    public Class getHomeInterface(String beanname){
        return lookupBean(beanname).homeInterface;
    }

    public Class getRemoteInterface(String beanname){
        return lookupBean(beanname).remoteInterface;
    }

    public Class getEjbClass(String beanname){
        return lookupBean(beanname).beanClass;
    }

    public String getJndiName(String beanname){
        return lookupBean(beanname).jndiName;
    }

    private BeanInfo lookupBean(String name){
        BeanInfo result = (BeanInfo)beans.get(name);
        return (result==null ? NULL_BEAN : result);
    }

    /**
     * @return the names of the beans found in the jar.
     */
    public String[] getBeanNames(){
        // Names come from a HashMap key set, so their order is unspecified.
        String[] names = new String[beans.size()];
        beans.keySet().toArray(names);
        return names;
    }

    /**
     * @return the methods of the remote interface of the specified bean.
     */
    public Method[] getMethods(String beanname){

        // An unknown bean name gives a null remote interface from NULL_BEAN, and that null is
        // passed on as is.
        return getMethods(getRemoteInterface(beanname));
    }

    public static Method[] getMethods(Class remote, Class bean)
        throws NoSuchMethodException {

        // The capacity is only a starting size taken from the count of public methods, and the
        // list grows if findMethods adds more.
        List methodList = new ArrayList(remote.getMethods().length);
        findMethods(remote, methodList);

        Method[] methods = new Method[methodList.size()];
        for(int i=0; i<methods.length; i++){
			Method remoteMethod = (Method)methodList.get(i);
			// Class.getMethod matches public methods only, including inherited ones, by name and
			// exact parameter types, and throws NoSuchMethodException itself when none matches,
			// which ends the whole call.
			Method beanMethod = bean.getMethod(remoteMethod.getName(), remoteMethod.getParameterTypes());
		
			if (null==beanMethod) {
					throw new NoSuchMethodException( "Remote method ["+remoteMethod+"] could not be found in the bean class ["+bean.getName()+"]." );
			}
		
            methods[i] = beanMethod;
        }

        return methods;
    }

    public static boolean isEjb(File jar)
        throws IOException{

        // The suffix check is case-sensitive, so a file named X.JAR returns false without being
        // opened.
        if (!jar.getAbsolutePath().endsWith(".jar"))
          return false;

        JarFile jarfile = new JarFile(jar);
        try{
            // The stream is closed at once because only the presence of the descriptor matters,
            // and the reference stays non-null after closing.
            InputStream is = getDescriptor(jarfile);
            IOUtils.closeInputStream(is);
            return (is != null);
        }finally{
            if(jarfile!=null)
                jarfile.close();
        }
    }

    protected void loadClasses(JarFile jar, Map classes)
        throws ConfigClassFinderException{

        beans = new HashMap();

        try{
            EjbDesriptorSaxHandler saxhandler = loadDescriptor(jar);

            List beanNames = saxhandler.getBeanNames();

            // Each map is keyed by bean name; if any one class cannot be found,
            // ClassNotFoundException ends the whole load and is wrapped below.
            Map beanHomes = loadClasses(saxhandler.getHomeInterfaces());
            Map beaninterfaces = loadClasses(saxhandler.getRemoteInterfaces());
            Map beanclasses = loadClasses(saxhandler.getBeanClasses());

            // A bean named in the descriptor but absent from one of the maps gets null for that
            // class.
            for(int i=0; i<beanNames.size(); i++){
                String name = (String)beanNames.get(i);
                beans.put(name, new BeanInfo(name,
                                (Class)beanHomes.get(name),
                                (Class)beaninterfaces.get(name),
                                (Class)beanclasses.get(name)));
            }

            // Only remote interfaces are registered in the caller's map, keyed by their class
            // names.
            Iterator ejbClassNames = saxhandler.getRemoteInterfaces().values().iterator();
            while (ejbClassNames.hasNext()) {
                String ejbClassName = (String) ejbClassNames.next();
               classes.put(ejbClassName, getClass(ejbClassName));
            }

            // now for the custom stuff
            fixupBeans(jar, beans);
        }catch(IOException exc){
            // All four failure types are wrapped the same way, so callers see a single
            // ConfigClassFinderException with the cause kept.
            throw new ConfigClassFinderException("while loading classes", exc);
        }catch(SAXException exc){
            throw new ConfigClassFinderException("while loading classes", exc);
        } catch (ParserConfigurationException exc) {
            throw new ConfigClassFinderException("while loading classes", exc);
        } catch (ClassNotFoundException exc) {
            throw new ConfigClassFinderException("while loading classes", exc);
        }
    }

    /**
     * Scans every jar entry and hands each one with a registered fixer an open stream, so the
     * fixer can change the BeanInfo objects in place; a failing fixer is logged as a warning and
     * the remaining entries are still processed.
     */
    private static void fixupBeans(JarFile jar, Map beans){

        if(FIXERS.size()==0)
            return;

        Enumeration iter = jar.entries();

        while(iter.hasMoreElements()){
            JarEntry entry = (JarEntry)iter.nextElement();

            String name = entry.getName().toLowerCase();

            Fixer fixer = (Fixer)FIXERS.get(name);
            if(fixer==null)
                continue;

            InputStream is = null;
            try {
                is = jar.getInputStream(entry);
                fixer.fixup(beans, is);
            } catch (Exception e) {
                logger.warning("Problem processing custom file '"+entry.getName()+"'. Reason: "+e.getMessage());
            } finally {
                // Runs whether or not the fixer failed, closing the stream of that entry.
                IOUtils.closeInputStream(is);
            }
        }
    }

    /**
     * load the ejb-jar descriptor file.
     */
     protected EjbDesriptorSaxHandler loadDescriptor(JarFile jar)
        throws IOException, SAXException, ParserConfigurationException{

        EjbDesriptorSaxHandler saxhandler = null;

        // in is null when the jar has no descriptor entry, which is why the close below is
        // guarded.
        InputStream in = getDescriptor(jar);
        try{
            saxhandler = loadDescriptor(in);
        }finally {
            if (in!=null)
                in.close();
        }

        return saxhandler;
    }

     protected static InputStream getDescriptor(JarFile jar)
        throws IOException{

        JarEntry entry = findJarEntry(jar, EJBJAR_DESCRIPTOR);
        if (entry!=null) {
            return jar.getInputStream(entry);
        }
        return null;
     }

    /**
     * Returns the first entry, in jar enumeration order, whose name is exactly name or ends with a
     * slash or backslash followed by name.
     */
    private static JarEntry findJarEntry(JarFile jar, String name) {
        String entryName = "";
        for (Enumeration entries = jar.entries(); entries.hasMoreElements();) {
            JarEntry entry = (JarEntry) entries.nextElement();
            // skip entries that do not end with the requested name at all
            entryName = entry.getName();
            if ((!entryName.endsWith(name))) {
                continue;
            }

            // For name ejb-jar.xml, META-INF/ejb-jar.xml matches, while
            // META-INF/weblogic-ejb-jar.xml passes the suffix test but fails here because a hyphen
            // comes before the name.
            if (entryName.equals(name)) {
                return entry;  // exact match
            } else if ((entryName.endsWith("/"+name)) ||
                       (entryName.endsWith("\\"+name))) {
                return entry;
            }
        }
        return null;
    }

     /**
     * load the ejb-jar descriptor file.
     */
     protected EjbDesriptorSaxHandler loadDescriptor(InputStream in)
        throws IOException, SAXException, ParserConfigurationException{

        EjbDesriptorSaxHandler saxhandler = new EjbDesriptorSaxHandler();

        saxhandler.parse(in);

        return saxhandler;
    }


    /**
     * Takes bean names mapped to class names and returns bean names mapped to loaded classes,
     * sorted by bean name in a TreeMap.
     */
    protected SortedMap loadClasses(Map classnames)
        throws ClassNotFoundException{

        SortedMap classes = new TreeMap();

        Iterator beans = classnames.keySet().iterator();
        while(beans.hasNext()){
            String bean = (String)beans.next();
            Class cls = getClass((String)classnames.get(bean));
            classes.put(bean, cls);
        }

        return classes;
    }


    /**
     * jndiName starts out equal to beanName and is changed only when a fixer finds a declared JNDI
     * name; the fields are public and mutable for that reason.
     */
    public static class BeanInfo {
        public String beanName;
        public String jndiName;
        public Class beanClass;
        public Class homeInterface;
        public Class remoteInterface;

        public BeanInfo(String beanName, Class homeInterface, Class remoteInterface, Class beanClass){
            super();
            this.beanClass = beanClass;
            this.homeInterface = homeInterface;
            this.remoteInterface = remoteInterface;
            this.beanName = beanName;
            this.jndiName = beanName;
        }
    }

    /**
     * Gets the shared bean map and an open stream for one matching entry; the caller closes the
     * stream.
     */
    private interface Fixer {
        void fixup(Map beans, InputStream is);
    }


    /**
     * Walks only the direct children of the root element and, for each weblogic-enterprise-bean
     * whose ejb-name matches a loaded bean, sets that bean's jndiName from its jndi-name child.
     */
    private static class WeblogicFixer implements Fixer {

        static QName NAME_ENT_BEAN = new QName("weblogic-enterprise-bean");
        static QName NAME_EJB_NAME = new QName("ejb-name");
        static QName NAME_JNDI_NAME = new QName("jndi-name");

        public void fixup(Map beans, InputStream is){

            Document doc;

            try {
                // A parse failure returns silently and leaves every bean's JNDI name unchanged.
                doc = DOMUtils.parseToDOM(new InputSource(is));
            } catch (Exception e) {
                return;
            }
            IOUtils.closeInputStream(is);

            Element root = doc.getDocumentElement();
            if(root==null)
                return;

            Element child = DOMUtils.getFirstChildElement(root);

            while(child!=null){
                // right at the weblogic level.
                if(QNameUtils.isMatch(NAME_ENT_BEAN, child)){
                    String beanName = DOMUtils.getTextFromElement(child, NAME_EJB_NAME);
                    // An element without ejb-name is skipped, and the sibling must be advanced
                    // before continue, or the loop would keep returning to the same element.
                    if(beanName!=null){
                        beanName = beanName.trim();
                    } else {
                        child = DOMUtils.getNextSiblingElement(child);
                        continue;
                    }
                    // Beans named here but not in ejb-jar.xml are ignored.
                    BeanInfo beanInfo = (BeanInfo)beans.get(beanName);
                    if(beanInfo!=null){
                        String jndiName = DOMUtils.getTextFromElement(child, NAME_JNDI_NAME);
                        // A missing or empty jndi-name keeps the default JNDI name, which is the
                        // bean name; a declared value is trimmed before it is stored.
                        if(!StringUtils.isNullOrEmpty(jndiName, true)){
                            beanInfo.jndiName = jndiName.trim();
                        }
                    }
                }
                child = DOMUtils.getNextSiblingElement(child);
            }
        }
    }
}
