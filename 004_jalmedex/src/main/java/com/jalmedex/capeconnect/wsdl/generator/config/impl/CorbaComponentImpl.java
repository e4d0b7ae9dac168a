package com.jalmedex.capeconnect.wsdl.generator.config.impl;

import com.jalmedex.capeconnect.corba.idl.parser.IDLParser;
import com.jalmedex.capeconnect.corba.idl.parser.common.SymTab;
import com.jalmedex.capeconnect.corba.idl.parser.common.Symbol;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.InterfaceDef;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.OperationDef;
import com.jalmedex.capeconnect.wsdl.generator.config.CorbaComponent;
import com.jalmedex.capeconnect.wsdl.generator.corba.IDLInfo;
import com.jalmedex.capeconnect.wsdl.generator.corba.types.CorbaTypeGenerator;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Holds two separate stores: _interfaces keyed by name, and the interface set plus the operations
 * map keyed by InterfaceDef. add(String, InterfaceDef) and remove(String) touch only the first, so
 * they change no counts or iterators.
 */
public class CorbaComponentImpl extends ComponentImpl implements CorbaComponent
{

	/** the idl file */
	private File _idlFile;
	
	/** included idl directories */
	private File _includeDirs[];
	
	/** preprocessor specified string */
	private String _define;
	
	/** preprocessor specified string */
	private String _undefine;
	
	/** package prefix added to idl package */
	private String _packagePrefix;
	
	/** idl interfaces */
	private Map _interfaces = new HashMap();
		
	/** idl symbol table that is used between phases */
	private SymTab _symTab;
	
	/** info object */
	private IDLInfo _info;
	
	/* set to store all the interfaces */
	private Set interfaces;
	
	private Map methods;
	
	private Symbol _syms[];

	private CorbaTypeGenerator _corbaTypeGen;	

	// get and set the symbol table
	public SymTab getSymbolTable()
	{
		return _symTab;
	}
	
	public void setSymbolTable(SymTab symbolTable)
	{
		_symTab = symbolTable;
	}
	
	// public methods
	public void setIdlFile(File idl, File[] includeDirs) 
		throws FileNotFoundException
	{		
		// check the files
		checkFile(idl);
		// Every file is checked before any field is assigned, so a FileNotFoundException leaves
		// the previous IDL file and include directories in place.
		if(includeDirs != null) {
			for(int i = 0; i < includeDirs.length; i++)
				checkDir(includeDirs[i]);
		}
		
		_idlFile = idl;
		if( includeDirs != null){
			_includeDirs = includeDirs;
		}
		else
		{
			// Stored as an empty array, so getIncludedDirs returns non-null after a successful
			// setIdlFile.
			_includeDirs = new File[0];
		}
		

	}
	
	public File getIdlFile()
	{
		return _idlFile;
	}

	public File[] getIncludedDirs()
	{
		return _includeDirs;
	}
	
	public String getDefine()
	{
		return _define;
	}
	
	public void setDefine(String define) throws ParseException
	{
		_define = define;
	}
	
	public String getUndefine()
	{
		return _undefine;
	}
	
	public void setUndefine(String undefine) throws ParseException
	{
		_undefine = undefine;
	}
	
	public String getPackagePrefix()
	{
		return _packagePrefix;
	}
	
	public void setPackagePrefix(String prefix)
	{
		_packagePrefix = prefix;
	}
	
	public IDLInfo getIDLInfo()
	{
		return _info;
	}
	
	public void setIDLInfo(IDLInfo info)
	{
		_info = info;
	}


	public void add(String ifaceName, InterfaceDef iface)
	{
		_interfaces.put(ifaceName, iface);
	}
	
	public void remove(String ifaceName)
	{
		_interfaces.remove(ifaceName);
	}

	public void add(InterfaceDef iface, OperationDef op) {		
		this.getInterfacesSet().add( iface );
		// If no set exists yet for this interface, it is sized from iface._operations when that is
		// non-null.
		this.getOperationsSet(iface).add(op);
	}

	public void add(InterfaceDef iface, OperationDef ops[]) {
		for(int i = 0; i < ops.length; i++) {
			this.add( iface, ops[i]);
		}
	}

	public void remove(InterfaceDef iface, OperationDef op) {
				
		// Removing from an interface never added leaves an empty set for it in the map, but the
		// interface set is not changed.
		Set props = getOperationsSet(iface);
		props.remove(op);
	}

	/**
	 * @return Iterator of the operations of all the interfaces
	 */
	public Iterator getMethods() {
		return new MethodIterator(getMethodsMap());
	}

	/**
	 * @return Number of operations of all the interfaces
	 */
	public int getMethodsCount() {
		Iterator it = getMethodsMap().values().iterator();
		int count = 0;
		while(it.hasNext()){
			count += ((Set)it.next()).size();
		}
		return count;
	}

	/* ------------------------ Interface Operations ------------------*/
	/**
	 * Adds an interface to the config file
	 */
	public void add(InterfaceDef iface) {
		// add the interface
		this.getInterfacesSet().add(iface);
		// add the operations
		if(iface._operations != null){
			Iterator it = iface._operations.iterator();
			Set mets = getOperationsSet(iface);
			while(it.hasNext()){
				mets.add(it.next());			
			}
		}	
	}
	/**
	 * Adds interfaces to the config file
	 */
	public void add(InterfaceDef ifaces[]) {
		for(int i = 0; i < ifaces.length; i++) {
			this.add( ifaces[i]);
		}
	}

	/**
	 * The name-keyed _interfaces map is left as is.
	 */
	public void remove(InterfaceDef iface) {
		// remove operations of the interface
		getMethodsMap().remove(iface);
		// remove the interface
		getInterfacesSet().remove(iface);
	}

	/**
	 * @return Iterator of all the interfaces 
	 */
	public Iterator getInterfaces() {
		return this.getInterfacesSet().iterator();
	}

	/**
	 * Accesor for the number of interfaces.
	 */
	public int getInterfacesCount() {
		return this.getInterfacesSet().size();
	}


	public Iterator getMethods(InterfaceDef iface) {
		return this.getOperationsSet(iface).iterator();
	}

	public int getMethodsCount(InterfaceDef iface) {
		return getOperationsSet(iface).size();
	}

	public Symbol[] getTypeSymbols()
	{
		return _syms;
	}

	public void setTypeSymbols(Symbol[] syms)
	{
		_syms = syms;
	}

	public CorbaTypeGenerator getCorbaTypeGenerator()
	{
		return _corbaTypeGen;
	}

	public void setCorbaTypeGenerator(CorbaTypeGenerator corbaTypeGen)
	{
		_corbaTypeGen = corbaTypeGen;
	}

	/********** Helper functions *****************/
	/**
	 * Initializes and return the map of operations keyed with
	 * their interface
	 */
	private Map getMethodsMap() {
		if(this.methods == null)
			this.methods = new HashMap();
		return this.methods;
	}

	/**
	 * Gets the set of operations of the given interface, 
	 * creating it when missing.
	 */
	private Set getOperationsSet(InterfaceDef iface) {
		Map methods = this.getMethodsMap();
		Set mets = (Set)methods.get(iface);
		if(mets == null) {
			// Capacity equals the interface's operation count, for example 5 operations give 5.
			mets = iface._operations == null ? new HashSet() : new HashSet( iface._operations.size() );
			methods.put(iface, mets);
		}
		return mets;
	}
	
	
	// helper methods
	
	/**
	 * Initializes and return the set of interfaces.
	 */
	private Set getInterfacesSet() {
		if(this.interfaces == null)
			this.interfaces = new HashSet();
		return this.interfaces;
	}


	private void checkFile(File file) throws FileNotFoundException
	{
		checkFileExists(file);
		if(file.isFile() == false)
			throw new FileNotFoundException(file + " is not a file.");
	}

	private void checkDir(File file) throws FileNotFoundException
	{
		checkFileExists(file);
		if(file.isDirectory() == false)
			throw new FileNotFoundException(file + " is not a directory.");
	}

	private void checkFileExists(File file) throws FileNotFoundException
	{
		if(file == null)
			throw new FileNotFoundException("file cannot be null.");
		else if(file.exists() == false)
			throw new FileNotFoundException(file + " cannot be found.");
	}


	/**
	 * Same behaviour as ClassComponentImpl's iterator: empty sets are skipped and null is returned
	 * when exhausted.
	 */
	private static class MethodIterator implements Iterator
	{
		
		private Iterator methods;
		private Iterator current;
	
		private MethodIterator(Map methods)
		{
			this.methods = methods.values().iterator();
			this.current = this.methods.hasNext()? ((Set)this.methods.next()).iterator() : null;
		}
	
		public boolean hasNext()
		{
			if(this.current == null)
				return false;
			else if(this.current.hasNext())
				return true;
	
			// go to the next one
			try
			{
				// get the next method in the list
				Set currentset = (Set)this.methods.next();
				this.current = currentset == null? null : currentset.iterator();
			}
			catch(NoSuchElementException exc)
			{
				// couldn't find it
				this.current = null;
			}
			return this.hasNext();
		}
		
		public Object next()
		{
			return this.hasNext()? this.current.next() : null;
		}
		
		public void remove()
		{
			throw new UnsupportedOperationException("remove is not "
				+"supported");
		}
	}

	/*------------------------Cleanup memory when done----------------------------*/
	/**
	 * null out all the references used and call clear() to try and free up memory,
	 * and reset the parser so a new idl file can be parsed
	 */
	public void cleanup() {
        // A symbol table must be set, or this throws NullPointerException. _interfaces and _symTab
        // are not recreated lazily, so add(String, ...), remove(String) and a second cleanup fail
        // afterwards. The set and map below are recreated on demand.
        _interfaces.clear();
        _interfaces = null;
        _symTab.clear();
        _symTab = null;
        _info = null;
        // The getters are used so a never-created set or map can still be cleared without a null
        // check.
        getInterfacesSet().clear();
        interfaces = null;
        getMethodsMap().clear();
        methods = null;
        _syms = null;
        // Resets the parser's shared state so another IDL file can be parsed. The IDL file,
        // defines, prefix and type generator are kept.
        IDLParser.resetParser();
		
		// Only a request; the JVM may ignore it.
		System.gc();
	}
}
