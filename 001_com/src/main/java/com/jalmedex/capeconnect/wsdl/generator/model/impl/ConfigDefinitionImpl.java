package com.jalmedex.capeconnect.wsdl.generator.model.impl;

import com.jalmedex.capeconnect.corba.idl.parser.typedefs.InterfaceDef;
import com.jalmedex.capeconnect.wsdl.generator.args.ArgumentRetriever;
import com.jalmedex.capeconnect.wsdl.generator.args.ArgumentRetrieverFactory;
import com.jalmedex.capeconnect.wsdl.generator.config.ClassComponent;
import com.jalmedex.capeconnect.wsdl.generator.config.Component;
import com.jalmedex.capeconnect.wsdl.generator.config.Config;
import com.jalmedex.capeconnect.wsdl.generator.config.CorbaComponent;
import com.jalmedex.capeconnect.wsdl.generator.config.EjbComponent;
import com.jalmedex.capeconnect.wsdl.generator.model.DefinitionException;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeFactory;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The model for the Definition interface.
 * 
 */
public class ConfigDefinitionImpl extends DefinitionImpl {

    /**
     * Creates the definition from the given configuration.
     *
     * @param config <code>Config</code> configuration object used to
     * populate model data
     * @throws DefinitionException if an error occurs
     */
    public ConfigDefinitionImpl(Config config) throws DefinitionException {
        super(config.getName(), config.getTargetNamespace(), 
              config.getProperties());

        // The order matters. The factory is created, the extra types are registered, the factory
        // is installed, and only then are the port types built, so everything shares one type
        // pool.
        DataTypeFactory factory = createTypesFactory(config);
        addAdditionalTypes(factory, config);
        setTypeFactory(factory);

        // Port types are built last, because they register their own types into the installed
        // factory.
        setPortTypes(getPortTypes(config, factory));

    } // constructor


    /**
     * The types created in the port types does not contain types referenced
     * or contained in other port types. Therefore, register all additional
     * ones here.
     *
     * @param factory the type factory to register with
     * @param config <code>Config</code> configuration object used to
     * populate model data
     */
    private static void addAdditionalTypes(DataTypeFactory factory, 
                                           Config config) {
        int comptype = config.getComponentType();

        // Only class (0) and EJB (1) components carry additional types.
        if ((comptype == 0) || (comptype == 1)) {
            // nothing to do
        } else {
            // nothing to do
            return;
        }

        // EJB components take this cast too, so EjbComponent must be a ClassComponent.
        ClassComponent component = (ClassComponent) config.getComponent() ;
        
        Iterator types = component.getTypes();

        while( types.hasNext() ) {
            // The result is discarded; the call is made only to register the class with the
            // factory.
            factory.getTypeByClass((Class)types.next());
        }

    } // addAdditionalTypes


    /**
     * Creates a contained type factory.
     * 
     * @param config <code>Config</code> configuration object used to
     * populate model data
     * @return <code>DataTypeFactory</code> containing types
     */
    private static DataTypeFactory createTypesFactory(Config config) {
        // The factory is bound to the schema namespace and the serialization policy from the
        // configuration properties.
        return DataTypeFactory.createInstance(
            config.getSchemaNamespace(), config.getProperties().getSerializationPolicy()
        );
    } // createTypesFactory


    /**
     * Creates a number of <code>PortType</code> objects based on 
     * component type (ejb, corba, interface, etc) contained in the 
     * <code>Config</code>
     * 
     * @param config <code>Config</code> configuration object used to
     * populate model data
     * @param typefactory the data type factory to use
     * @return a list of <code>PortType</code> objects
     * @throws DefinitionException if an error occurs
     */
    private static List getPortTypes(Config config, 
                                     DataTypeFactory typefactory) 
            throws DefinitionException {

        // Any component type other than 0, 1 or 2 leaves this null, and null is what the caller
        // gets.
        List porttypes = null;
        Component component = config.getComponent();

        // 0: class, 1: EJB, 2: CORBA
        switch(config.getComponentType()) {
            case 0:
                porttypes = createPortTypes(config, (ClassComponent) component, typefactory);
                break;
            case 1:
                porttypes = createPortTypes(config, (EjbComponent) component, typefactory);
                break;
            case 2:
                porttypes = createPortTypes(config, (CorbaComponent) component);
                break;
        }

        return porttypes;

    } // getPortTypes


    /**
     * Creates a set of port types based on a component containing 
     * a number of classes.
     * 
     * @param config <code>Config</code> configuration object used to
     * populate model data
     * @param comp The component containing the classes.
     * @param typefactory the data type factory to use
     * @return a list of <code>PortType</code> objects
     * @throws DefinitionException if an error occurs
     */
    private static List createPortTypes(Config config, ClassComponent comp, 
                                        DataTypeFactory typefactory) 
            throws DefinitionException {

        List portTypesList = null;

        try {
            // Both name sets span every class of the component. Port type and message names are
            // therefore unique across all of them.
            NamesSet ptnames = new NamesSet();
            NamesSet msgnames = new NamesSet();

           portTypesList = new ArrayList(comp.getClassesCount());

            // Operation names carry the port type name only with more than one class and no
            // wrapping. Otherwise two classes that both declare foo could collide.
            final boolean usePortTypeName = 
                (comp.getClassesCount() > 1) && !config.getProperties().isWrapped();

            final boolean allowDuplicates = 
                config.getProperties().allowDuplicateNames();

            final boolean allowOneways =
                config.getProperties().generateOnewayOperations();

            Iterator classes = comp.getClasses();
            ClassLoader loader = null;
            ArgumentRetriever retriever = null;
            while( classes.hasNext() ) {
                Class cls = (Class) classes.next();

                Method[] methods = getMethods(cls, comp);

                if( cls.getClassLoader() != loader ) {
                    retriever = ArgumentRetrieverFactory.getRetriever();
                }

                portTypesList.add(
                    new ClassPortTypeImpl(ptnames, cls, msgnames, methods,
                                          usePortTypeName, allowDuplicates,
                                          allowOneways, typefactory, retriever)
                );

            }

            return portTypesList;
        } catch( Exception exc ) {
            throw new DefinitionException("while creating port type",
                                          exc);
        }

    } // createPortTypes


    /**
     * Creates a set of port types based on a component containing
     * a number of EJB's.
     * 
     * @param config <code>Config</code> configuration object used to
     * populate model data
     * @param comp The component containing the EJB's.
     * @param typefactory the data type factory to use
     * @return a list of <code>PortType</code> objects
     * @throws DefinitionException if an error occurs
     */
    private static List createPortTypes(Config config, EjbComponent comp, 
                                        DataTypeFactory typefactory) 
            throws DefinitionException {

        List portTypesList = null;

        try {
            NamesSet ptnames = new NamesSet();
            NamesSet msgnames = new NamesSet();

            portTypesList = new ArrayList(comp.getBeanNamesCount());

            // Unlike the class case, the wrapped property is ignored here; only the bean count
            // decides.
            final boolean usePortTypeName = 
                comp.getBeanNamesCount() > 1;

            final boolean allowDuplicates = 
                config.getProperties().allowDuplicateNames();

            final boolean allowOneways =
                config.getProperties().generateOnewayOperations();

            Iterator beannames = comp.getBeanNames();
            ClassLoader loader = null;
            ArgumentRetriever retriever = null;
            while( beannames.hasNext() ) {

                String beanname = (String) beannames.next();

                String jndiname = comp.getJndiName(beanname);
                Class home = comp.getHome(beanname);
                Class remote = comp.getRemote(beanname);
                Class bean = comp.getBean(beanname);

                // Operations come from the remote interface, while the retriever choice below
                // looks at the bean class.
                Method[] methods = getMethods(remote, comp);

                if( bean.getClassLoader() != loader ) {
                    retriever = ArgumentRetrieverFactory.getRetriever();
                }

                portTypesList.add(
                    new EjbPortTypeImpl(ptnames, beanname, jndiname,
                                        home, remote, bean,
                                        msgnames, methods,
                                        usePortTypeName, allowDuplicates, 
                                        allowOneways, typefactory, retriever)
                );

            }

            return portTypesList;
        } catch( Exception exc ) {
            throw new DefinitionException("while creating port type",
                                          exc);
        }

    } // createPortTypes


    /**
     * Creates a set of port types based on a component containing
     * a number of Interfaces's.
     *
     * @param config <code>Config</code> configuration object used to
     * populate model data
     * @param comp <code>CorbaComponent</code> object containing all
     * port types
     * @return a list of <code>PortType</code> objects
     * @throws DefinitionException if an error occurs
     */
    public static List createPortTypes(Config config, CorbaComponent comp) 
            throws DefinitionException {
        
        int numPorts = comp.getInterfacesCount();
        
        List portTypesList = new ArrayList(numPorts);
        
        Iterator it = comp.getInterfaces();

        // message names are shared by all interfaces
        NamesSet msgnames = new CorbaNamesSet();
        
        for( int i = 0; it.hasNext() ; ++i ) {
            InterfaceDef iface = (InterfaceDef) it.next();
            
            // Each interface gets its own port type, but all of them share msgnames.
            portTypesList.add(new CorbaComponentPortTypeImpl(config,
                                        comp, iface, msgnames));
        }
        
        return portTypesList;
        
    } // createPortTypes
    

    // Private static methods.
    
    /**
     * Gets the array of methods for the given class of the given component.
     * 
     * @param cls The class to access the methods of in the component.
     * @param comp the class component containing methods.
     * 
     * @return The array of methods for the class.
     */
    private static Method[] getMethods(Class cls, ClassComponent comp) {

        // The array is sized by getMethodsCount. The iterator must yield at least that many
        // methods or next throws NoSuchElementException, and any extra are ignored.
        Method[] methods = new Method[comp.getMethodsCount(cls)];

        Iterator methodList = comp.getMethods(cls);

        for( int i = 0; i < methods.length; i++ ) {
            methods[i] = (Method) methodList.next();
        }

        return methods;

    } // getMethods

} // class ConfigDefinitionImpl
