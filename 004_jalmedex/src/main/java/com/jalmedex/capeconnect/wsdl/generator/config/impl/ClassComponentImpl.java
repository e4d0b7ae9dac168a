package com.jalmedex.capeconnect.wsdl.generator.config.impl;

import com.jalmedex.capeconnect.wsdl.generator.config.ClassComponent;
import com.jalmedex.capeconnect.wsdl.generator.loader.ConfigClassFinder;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * <b>ClassComponentImpl</b> implements the {@link ClassComponent ClassComponent} interface
 * and uses {@link HashSet HashSet}s to store the classes and methods. When removing a method,
 * it is removed from the method sets of every class it was added under.<p>
 */
public class ClassComponentImpl implements ClassComponent {

	private String comment;

	// store all the classes
	private Set classes;

	// map the classes to their methods
	private Map methods;

	// store all the types
	private Set types;

	/**
	 * add a method to the class component. The class is 
	 * stored in the set of classes, so each class appears 
	 * only once, and the method is stored in the set of 
	 * methods mapped to that class.
	 */
	public void add(Method method, Class cls) {		
		// The class is recorded even when the method is already present, so it is counted by
		// getClassesCount from then on.
		this.getClassesSet().add( cls );
		this.getMethodsSet(cls).add(method);
	}

	public void add(Method methods[], Class cls) {
		for(int i = 0; i < methods.length; i++) {	
			this.add(methods[i], cls);
		}
	}

	/**
	 * remove a method 
	 */
	public void remove(Method m) {
		// The method is removed from the set of every class it was added under.
		// No new set is created.
		Iterator it = getMethodsMap().values().iterator();
		while(it.hasNext()) {
			((Set)it.next()).remove(m);
		}
	}

	/**
	 * @return Iterator of the methods of all the classes
	 */
	public Iterator getMethods() {
		// The iterator reads the live map values. Calling getMethods(Class) or
		// getMethodsCount(Class) for an unknown class adds a map entry, and doing that
		// mid-iteration makes the HashMap iterator throw ConcurrentModificationException.
		return new MethodIterator(getMethodsMap());
	}

	/**
	 * Provides the number of methods currently in 
	 * classcomponent
	 */
	public int getMethodsCount() {
		Iterator it = getMethodsMap().values().iterator();
		int count = 0;
		while(it.hasNext()){
			count += ((Set)it.next()).size();
		}
		return count;
	}

	/* ------------------------ Class methods ------------------------ */
	/**
	 * Adds a class to the config file
	 */
	public void add(Class cls) {
		// look for methods
		Method methods[] = this.findMethods(cls);
		// A class with a null or empty method list is never stored, so getClasses only lists
		// classes that had methods when added.
		if(methods == null || methods.length <= 0) return; // do not add it

		this.getClassesSet().add(cls);
		// get list of methods
		Set mets = this.getMethodsSet(cls);

		for(int i = 0; i < methods.length; i++) {
			mets.add(methods[i]);
		}
	}

	/**
	 * Adds classes to the config file
	 */
	public void add(Class classes[]) {
		for(int i = 0; i < classes.length; i++) {
			this.add(classes[i]);
		}
	}

	public void remove(Class cls) {
		// remove methods of the class
		this.getMethodsMap().remove(cls);
		// remove the class
		this.getClassesSet().remove(cls);
	}


	/**
	 * @return Iterator of all the classes
	 */
	public Iterator getClasses() {
		return this.getClassesSet().iterator();
	}


	/**
	 * Accesor for the number of classes.
	 */
	public int getClassesCount() {
		return this.getClassesSet().size();
	}

	/**
	 * @return Iterator of the methods of the given class only
	 */
	public Iterator getMethods(Class cls) {
		// Never returns null; an unknown class gets a new empty set that stays in the map.
		return this.getMethodsSet(cls).iterator();
	}
	
	public int getMethodsCount(Class cls) {
		return getMethodsSet(cls).size();
	}

	public void addType(Class cls){
		getTypesSet().add(cls);
	}
	
	public void addType(Class[] classes) {
		for(int i = 0; i < classes.length; i++) {
			this.addType(classes[i]);
		}
	}
	
	public void removeType(Class cls) {
		getTypesSet().remove(cls);
	}
	
	public Iterator getTypes(){ 
		return getTypesSet().iterator();
	}
	
	public int getTypesCount() {
		return this.getTypesSet().size();
	}
	
	/**
	 * get the comment 
	 */
	public String getComment() {
		return this.comment;
	}
	
	/**
	 * Sets the comment
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	/********** Helper Functions **************/
	/**
	 * 
	 * @param cls - Class  in question
	 * @return Method - methods of that class
	 * returns the methods of the class cls
	 */
	protected Method[] findMethods(Class cls) {
		// Hook overridden by EjbComponentImpl, so add(Class) resolves methods differently there.
		return ConfigClassFinder.getMethods(cls);
	}

	/**
	 * Initializes and return the set of classes
	 */
	private Set getClassesSet() {
		if(this.classes == null)
			this.classes = new HashSet();
		return this.classes;
	}

	/**
	 * Initializes and return the map of methods
	 */
	private Map getMethodsMap() {
		if(this.methods == null)
			this.methods = new HashMap();
		return this.methods;
	}

	private Set getMethodsSet(Method method) {
		return this.getMethodsSet(method.getDeclaringClass());
	}

	private Set getMethodsSet(Class cls) {
		Map methods = this.getMethodsMap();
		Set mets = (Set)methods.get(cls);
		if(mets == null) {
			// Initial capacity is the number of public methods, inherited ones included; a class
			// with 12 public methods starts with a capacity of 12.
			mets = new HashSet( cls.getMethods().length );
			methods.put(cls, mets);
		}
		return mets;
	}
	
	private Set getTypesSet() {
		if(this.types == null){
			this.types = new HashSet();
		}
		return this.types;
	}
	/**
	 * 
	 * @param cls - Class to be searched
	 * @return boolean - true if class exist
	 */
	protected boolean containsClass(Class cls){
		return getClassesSet().contains(cls);
	}


	/**
	 * Flattens the per-class sets into one sequence. next returns null once exhausted instead of
	 * throwing NoSuchElementException.
	 */
	private static class MethodIterator implements Iterator {
		
		private Iterator methods;
		private Iterator current;
	
		private MethodIterator(Map methods) {
			this.methods = methods.values().iterator();
			// An empty map leaves current null, so hasNext is false at once.
			this.current = this.methods.hasNext()? ((Set)this.methods.next()).iterator() : null;
		}
	
		public boolean hasNext() {
			if(this.current == null)
				return false;
			else if(this.current.hasNext())
				return true;
	
			// go to the next one
			try {
				// get the next method in the list
				Set currentset = (Set)this.methods.next();
				this.current = currentset == null? null : currentset.iterator();
			} catch(NoSuchElementException exc) {
				// couldn't find it
				this.current = null;
			}
			// Empty sets are skipped by recursion, one stack frame per consecutive empty set.
			return this.hasNext();
		}
		
		public Object next() {
			return this.hasNext()? this.current.next() : null;
		}
		
		public void remove() {
			throw new UnsupportedOperationException("remove is not supported");
		}
	}

	/*------------------------Cleanup memory when done----------------------------*/
	/**
	 * clear the stored classes, methods and types to try and free up memory
	 */
	public void cleanup() {	
		// The comment is kept; only the collections are emptied.
		getClassesSet().clear();
        getMethodsMap().clear();	
        getTypesSet().clear();
	}
}
