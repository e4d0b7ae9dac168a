/*
 * Keeps EJB beans for WSDL generation on top of the inherited class and method storage, with each
 * bean's remote interface as the class whose methods are kept. Five maps link the remote class to
 * its bean name, and the bean name to its home, remote, bean class and JNDI name. Every add first
 * registers the bean through addBean, because the inherited add(Class) asks findMethods for
 * methods, and that lookup goes from the remote class to the bean class. The plain class and
 * method add overloads throw, so each stored entry has bean information.
 */
package com.jalmedex.capeconnect.wsdl.generator.config.impl;

import com.jalmedex.capeconnect.wsdl.generator.config.EjbComponent;
import com.jalmedex.capeconnect.wsdl.generator.loader.EjbClassFinder;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * EjbComponentImpl stores the config information for generating 
 * the WSDL, xsd, etc. for an EJB component. It 
 * extends the class component with EJB specifics.
 */
public class EjbComponentImpl extends ClassComponentImpl implements EjbComponent {

	private Map beannames;
	private Map homes;
	private Map remotes;
	private Map beans;
	private Map jndinames;

	public Iterator getMethods(String beanname) {
		return this.getMethods(getRemote(beanname));
	}
	
	/**
	 * An unknown bean name gives 0 here, because the count is skipped when getRemote returns null.
	 */
	public int getMethodsCount(String beanname){
		Class bean = getRemote(beanname);
		return (bean == null? 0 : getMethodsCount(bean));
	}

	public void add(String beanname, Class home, Class remote, Class bean) {
		// addBean must run first: super.add(remote) calls the overridden findMethods, which finds
		// the bean class through the remote-to-name and name-to-bean maps filled here.
		this.addBean(beanname, beanname, home, remote, bean);
		super.add(remote);
	}
	
	public void add(Class cls){
		throw new UnsupportedOperationException("use add(String, Class, Class, Class) instead");
	}

	public void add(String beanname, Class home, Class remote, Method m ) {
		// The bean class is taken as the method's declaring class, while the method itself is
		// stored under the remote class.
		this.addBean(beanname, beanname, home, remote, m.getDeclaringClass());
		super.add(m, remote);
	}	

	public void add(Method method){
		throw new UnsupportedOperationException("use add(String, Class, Class, Method) instead");
	}

	public void add(Method method, Class cls){
		throw new UnsupportedOperationException("use add(String, Class, Class, Class) instead");
	}
	
	public void add(Method[] methods, Class cls){
		throw new UnsupportedOperationException("use add(String, Class, Class, Method) instead");
	}

	public void remove(String beanname){
		this.remove(getRemote(beanname));
	}

	/**
	 * The argument is the remote class, since bean names are keyed by remote; the name removed
	 * here then clears the four maps keyed by bean name.
	 */
	public void remove(Class bean){
		super.remove(bean);
		String beanname = (String)this.getBeanNamesMap().remove(bean);
		this.getHomesMap().remove(beanname);
		this.getRemotesMap().remove(beanname);
		this.getBeansMap().remove(beanname);
		this.getJndiNamesMap().remove(beanname);
	}

	public Iterator getBeanNames(){
		return this.getBeanNamesMap().values().iterator();
	}

	public int getBeanNamesCount(){
		return this.getBeanNamesMap().size();
	}

	public Iterator getJndiNames(){
		return this.getJndiNamesMap().values().iterator();
	}

	public int getJndiNamesCount(){
		return this.getJndiNamesMap().size();
	}

	public String getBeanName(Class bean){
		return (String)this.getBeanNamesMap().get(bean);
	}

	public Class getBean(String beanname){
		return (Class)this.getBeansMap().get(beanname);
	}

	public Class getHome(String beanname){
		return (Class)this.getHomesMap().get(beanname);
	}

	public Class getRemote(String beanname){
		return (Class)this.getRemotesMap().get(beanname);
	}

	public String getJndiName(String beanname){
		return (String)this.getJndiNamesMap().get(beanname);
	}

	public void setJndiName(String beanname, String jndiname){
		this.getJndiNamesMap().put(beanname, jndiname);
	}

	protected Method[] findMethods(Class remote){
		try
		{
			// Remote to bean name to bean class; if the remote was never registered, both lookups
			// return null.
			Class bean = this.getBean(this.getBeanName(remote));
			return EjbClassFinder.getMethods(remote, bean);
		}
		catch(NoSuchMethodException exc)
		{
			// The checked exception is rethrown as IllegalArgumentException that names the remote
			// class, so add callers need no throws clause.
			throw new IllegalArgumentException("While getting methods for "
				+ remote + " remote class: " + exc.getMessage());
		}
	}

	protected Map getBeanNamesMap() {
		if(this.beannames == null)
			this.beannames = new HashMap();
		return this.beannames;
	}

	protected Map getHomesMap() {
		if(this.homes == null)
			this.homes = new HashMap();
		return this.homes;
	}

	protected Map getRemotesMap() {
		if(this.remotes == null)
			this.remotes = new HashMap();
		return this.remotes;
	}

	protected Map getBeansMap() {
		if(this.beans == null)
			this.beans = new HashMap();
		return this.beans;
	}

	protected Map getJndiNamesMap() {
		if(this.jndinames == null)
			this.jndinames = new HashMap();
		return this.jndinames;
	}

	/**
	 * Each map keeps the entry it already holds, so re-adding a bean name never replaces its home,
	 * remote, bean or JNDI name. Callers pass the bean name as the JNDI name, and setJndiName can
	 * overwrite it later.
	 */
	private void addBean(String beanname, String jndiname, Class home, Class remote, Class bean) {
		// put into the map
		if(this.getBeanNamesMap().containsKey(remote) == false)
			this.getBeanNamesMap().put( remote, beanname);
		if(this.getHomesMap().containsKey(beanname) == false)
			this.getHomesMap().put( beanname, home);
		if(this.getRemotesMap().containsKey(beanname) == false)
			this.getRemotesMap().put( beanname, remote);
		if(this.getBeansMap().containsKey(beanname) == false)
			this.getBeansMap().put( beanname, bean);
		if(this.getJndiNamesMap().containsKey(beanname) == false)
			this.getJndiNamesMap().put( beanname, jndiname);
	}
}
