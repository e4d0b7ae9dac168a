/*
 * Keeps a stack of symbol tables for nested naming scopes, with the innermost table last. The list
 * is created lazily by the first push of either kind. Lookups, inserts and removals go to the
 * innermost table and return null while no stack exists. fullName() joins the table names from
 * outermost to innermost with '/', e.g. "Mod/Iface", with no leading separator.
 */
package com.jalmedex.capeconnect.corba.idl.parser.common;

import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.util.Iterator;
import java.util.LinkedList;

public class Scope 
{
	/**
	 * Null until the first push; every method checks for that before using it.
	 */
	private LinkedList _stack = null;

    //Debugging and logging
    private static String MODULE = "capeconnect.idlparser.Scope";
    /**
     * Debug gate: log messages are only built when its level exceeds 5.
     */
    private final static DebugFlag DEBUG ;
    static { DEBUG = DebugControl.getDebugFlag(MODULE);}
    protected static final Logger logger = LogControl.getLogger(MODULE);
       
	public Scope(){}
	

	public String fullyQualifiedName(String name)
	{
		if ((_stack == null) || (_stack.getLast() == null))
			return null;
			
		return ((SymTab)_stack.getLast()).fullyQualifiedName(name);
	}
	
	public String fullName()
	{
		String ret = "";
		
		if (_stack != null)
	    {
	        Iterator it = _stack.iterator();
	        //	join the scope names with '/'
	        if (it.hasNext())
            {
	            ret = ((SymTab)it.next()).name();
	            
				while (it.hasNext())
				{	            	
					ret += "/";
					ret += ((SymTab)it.next()).name();
				}
            }
		}
		
		return ret;
	}
	
	public SymTab current()
	{
		if (_stack == null) 
			return null;
	
		return (SymTab)_stack.getLast();
	}

	/**
	 * Creates a fresh empty table named name and makes it the innermost scope; the fullName in the
	 * log message already includes it.
	 */
	public SymTab push(String name)
	{
		SymTab st = new SymTab(name);

		if (_stack == null)
		{
			if (DEBUG.getDebugLevel() > 5) { logger.info("Scope: new stack"); }
			_stack = new LinkedList();
		}

		_stack.add(st);
		if (DEBUG.getDebugLevel() > 5) { logger.info("Scope '" + fullName() + "': push new scope '" + name + "'"); }		
		
		return st;
	}

	/**
	* push an existing scope onto the scope stack.
	* (as opposed to above where a new scope is pushed on the stack.
	*/
	public void push(SymTab existingScope)
	{
		// Reuses the given table object rather than creating one, so later puts through this Scope
		// add to the symbols it already holds.
		if (_stack == null)
		{
			if (DEBUG.getDebugLevel() > 5) { logger.info("Scope: new stack"); }
			_stack = new LinkedList();
		}

		if (DEBUG.getDebugLevel() > 5) { logger.info("Scope: push existing scope '" + existingScope.name() + "'"); }		
		_stack.add(existingScope);
		return;
	}

	public SymTab pop()
	{
		// Returns the removed innermost table; its symbols stay in it.
		SymTab ret = ( _stack != null ) ? (SymTab)_stack.removeLast() : null;
		
		return ret;
	}
	
	public Symbol get(String name)
	{
		if ((_stack == null) || (_stack.getLast() == null))
			return null;
			
		return ((SymTab)_stack.getLast()).get(name);
	}
	
	/**
	 * 
	 * @param name	e.g. Outer::Inner
	 * @param s		The symbol
	 * @return 		The original symbol, if any
	 */
	public Symbol put(String name, Symbol s)
	{
		if ((_stack == null) || (_stack.getLast() == null))
			return null;
			
		return ((SymTab)_stack.getLast()).put(name,s);
	}
	
	public Symbol remove(String name)
	{
		if ((_stack == null) || (_stack.getLast() == null))
			return null;
			
		return ((SymTab)_stack.getLast()).remove(name);
	}
}
