/*
 * Extends the class-based component so it can describe EJBs. Each bean is registered under a bean
 * name together with its home, remote and bean classes and a JNDI name. The remote interface is
 * also handed to the superclass as the class whose methods are exposed. Five lazily created maps
 * hold these links. findMethods resolves a remote interface to its bean name and then to its bean
 * class, and asks EjbClassFinder for the methods. The superclass overloads that take only a class
 * or method throw, so registration must go through the named variants.
 */
package com.jalmedex.capeconnect.wsdl.generator.config.impl;

import com.jalmedex.capeconnect.wsdl.generator.config.EjbComponent;
import com.jalmedex.capeconnect.wsdl.generator.loader.EjbClassFinder;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EjbComponentImpl extends ClassComponentImpl
										implements EjbComponent
{

	/**
	 * This map is keyed by the remote interface class with the bean name as value. The other four
	 * maps are keyed by bean name.
	 */
	private Map beannames;
	private Map homes;
	private Map remotes;
	private Map beans;
	private Map jndinames;

	public Iterator getMethods( final String beanname )
	{
		// The bean name is first resolved to its remote interface, so methods are listed for the
		// remote, not the bean class.
		return getMethods( getRemote( beanname ) );
	}

	public int getMethodsCount( final String beanname )
	{
        Class bean = getRemote( beanname );
        // An unknown bean name yields 0 without calling the superclass.
        return bean == null ? 0 : getMethodsCount( bean );
	}

	public void add( final String beanname,
					 final String jndi,
					 final Class home,
	                 final Class remote,
	                 final Class bean )
	{
		// The name, home, remote, bean and JNDI links are recorded first, and then the remote
		// interface is registered with the superclass.
		addBean( beanname, jndi, home, remote, bean );
		super.add( remote );
	}

	public void add( final String beanname,
	                 final Class home,
	                 final Class remote,
	                 final Class bean )
	{
		// The JNDI name defaults to the bean name.
		add( beanname, beanname, home, remote, bean );
	}

	public void add( final Class cls )
	{
		throw new UnsupportedOperationException( "use add(String, Class, Class, Class) instead" );
	}


	public void add( final String beanname,
					 final String jndi,
					 final Class home,
	                 final Class remote,
	                 final Method m )
	{
		// The bean class is taken from the method's declaring class. Only that method, paired with
		// the remote interface, is given to the superclass.
		addBean( beanname, jndi, home, remote, m.getDeclaringClass() );
		super.add( m, remote );
	}

	public void add( final String beanname,
	                 final Class home,
	                 final Class remote,
	                 final Method m )
	{
		add( beanname, beanname, home, remote, m );
	}

	public void add( final Method m )
	{
		throw new UnsupportedOperationException( "use add(String, Class, Class, Method) instead" );
	}

	public void add( final Method m, final Class cls )
	{
		throw new UnsupportedOperationException( "use add(String, Class, Class, Class) instead" );
	}

	public void add( final Method[] m, final Class cls )
	{
		throw new UnsupportedOperationException( "use add(String, Class, Class, Method) instead" );
	}

	public void remove( final String beanname )
	{
		remove( getRemote( beanname ) );
	}

	public void remove( final Class bean )
	{
		super.remove( bean );

		// Removal is keyed by the remote class. The remaining maps are cleared under the bean name
		// stored for it, and nothing matches there if that class was never registered.
		String beanname = (String)getBeanNamesMap().remove( bean );
		getHomesMap().remove( beanname );
		getRemotesMap().remove( beanname );
		getBeansMap().remove( beanname );
		getJndiNamesMap().remove( beanname );
	}

	public Iterator getBeanNames()
	{
		// Values come back in HashMap order, which is not the order they were added.
		return getBeanNamesMap().values().iterator();
	}

	public int getBeanNamesCount()
	{
		return getBeanNamesMap().size();
	}

	public Iterator getJndiNames()
	{
		return getJndiNamesMap().values().iterator();
	}

	public int getJndiNamesCount()
	{
		return getJndiNamesMap().size();
	}

	public String getBeanName( final Class bean )
	{
		return (String)getBeanNamesMap().get( bean );
	}

	public Class getBean( final String beanname )
	{
		return (Class)getBeansMap().get( beanname );
	}

	public Class getHome( final String beanname )
	{
		return (Class)getHomesMap().get( beanname );
	}

	public Class getRemote( final String beanname )
	{
		return (Class)getRemotesMap().get( beanname );
	}

	public String getJndiName( final String beanname )
	{
		return (String)getJndiNamesMap().get( beanname );
	}

	public void setJndiName( final String beanname, final String jndiname )
	{
		// Unlike addBean, this overwrites any existing JNDI name for the bean.
		getJndiNamesMap().put( beanname, jndiname );
	}

	protected Method[] findMethods( final Class remote )
	{
		try {
			// The path is remote interface to bean name to bean class. A NoSuchMethodException is
			// rethrown as IllegalArgumentException naming the remote.
			Class bean = getBean( getBeanName( remote ) );
			return EjbClassFinder.getMethods( remote, bean );
		} catch( NoSuchMethodException e ) {
			throw new IllegalArgumentException(
				"While getting methods for " + remote + " remote class: "+
				e.getMessage() 
			);
		}
	}

	protected Map getBeanNamesMap()
	{
		if( beannames == null )
			beannames = new HashMap();

		return beannames;
	}

	protected Map getHomesMap()
	{
		if( homes == null )
			homes = new HashMap();

		return homes;
	}

	protected Map getRemotesMap()
	{
		if( remotes == null )
			remotes = new HashMap();

		return remotes;
	}

	protected Map getBeansMap()
	{
		if( beans == null )
			beans = new HashMap();

		return beans;
	}

	protected Map getJndiNamesMap()
	{
		if( jndinames == null )
			jndinames = new HashMap();

		return jndinames;
	}

	private void addBean( final String beanname,
						  final String jndiname,
						  final Class home,
	                      final Class remote,
	                      final Class bean )
	{
		// bean names are keyed by the remote interface
		if( !getBeanNamesMap().containsKey( remote ) )
			getBeanNamesMap().put( remote, beanname );

		// The first registration of a name wins. After add("A", H1, R1, B1) and add("A", H2, R2,
		// B2), the home, remote and bean stay H1, R1 and B1, yet R2 still maps to "A" because bean
		// names are keyed by remote.
		if( !getHomesMap().containsKey( beanname ) )
			getHomesMap().put( beanname, home );

		if( !getRemotesMap().containsKey( beanname ) )
			getRemotesMap().put( beanname, remote );

		if( !getBeansMap().containsKey( beanname ) )
			getBeansMap().put( beanname, bean );

		// The JNDI name also keeps its first value, so setJndiName is the only way to change it.
		if( !getJndiNamesMap().containsKey( beanname ) )
			getJndiNamesMap().put( beanname, jndiname );
	}
}
