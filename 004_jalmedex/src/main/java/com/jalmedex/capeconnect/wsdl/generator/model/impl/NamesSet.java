/*
 * Hands out names that are unique within a shared set, appending the lowest free number to a name
 * already taken and recording each result so that later calls see it.
 */
package com.jalmedex.capeconnect.wsdl.generator.model.impl;

import java.util.HashSet;
import java.util.Set;

/**
 * Manages a set strings and provides a means to 
 * create a unique name for this set
 */
public class NamesSet {
	
	public static final int UNIQUE_NAME = -1;
	
	private Set names;

	public NamesSet() {
		this( new HashSet() );
	}
	public NamesSet( int size ) {
		this( new HashSet( size ) );
	}
	public NamesSet( Set names ) {
		this.names = names;
	}
	
	/**
	 * Example: with "get" and "get0" already in the set, getIndex returns 1, so "get1" is added
	 * and returned.
	 */
	public String getName( String name ) {
		int index = getIndex( name );
		if ( index != UNIQUE_NAME ) {
			name = name + index ;
		}
		names.add( name );
		return name;
	}
	
	public boolean contains( String name ) {
		return names.contains( name );
	}
	
	/**
	 * Returns UNIQUE_NAME (-1) when the name is free; otherwise the numeric search starts at 0.
	 */
	public int getIndex( String name ) {
		int index = -1;
		if ( contains( name ) ) {
			index++;
			index = getIndex( name, index );
		} 
		return index;
	}

	public String[] getNames() {
		String[] namearray = new String[names.size()];
		names.toArray( namearray );
		return namearray;
	}
	
	private int getIndex( String name, int index ) {
		if ( !contains( name + index ) ) {
			return index;
		}
		index++;
		return getIndex( name, index );
	}
}
