package com.jalmedex.capeconnect.wsdl.generator.model.impl;

import com.jalmedex.capeconnect.wsdl.generator.config.GenerationProperties;
import com.jalmedex.capeconnect.wsdl.generator.model.Definition;
import com.jalmedex.capeconnect.wsdl.generator.model.Message;
import com.jalmedex.capeconnect.wsdl.generator.model.Operation;
import com.jalmedex.capeconnect.wsdl.generator.model.PortType;
import com.jalmedex.capeconnect.wsdl.generator.types.DataType;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeFactory;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Basic implementation of Definition
 */
public class DefinitionImpl implements Definition {
	
	/**
	 * One stateless instance shared by every DefinitionImpl, returned whenever there are no port
	 * types to draw messages from.
	 */
	private static final Iterator EMPTY_ITERATOR = new EmptyIterator();
	
	/**
	 * the name of this definition
	 */
	private String name;
	
	/**
	 * the namespace for the WSDL that this definition
	 * corresponds to
	 */
	private String ns;
	
	/**
	 * the namespace for the Schema that this definition 
	 * defines types within
	 */
	private String schemaNs;
	
	/**
	 * the factory used for creating DataTypes supported by this definition
	 */
	private DataTypeFactory factory;
	
	/** 
	 * The collection of DataType representing all data types
	 * used/defined by this Definition.
	 */
	private Collection definedTypes;
	
	/**
	 * a map for quickly finding out what DataType exists for
	 * a given java.lang.Class. Only DataTypes defined in the schema
	 * section are in this map, built-ins will not be returned.
	 */
	private Map definedClasses;
	
	/**
	 * the types defined by this Definition
	 */
	private Collection types;
	
	/**
	 * flag that indicates if any of the DataTypes require a
	 * reference to the SOAP Encoding of types.
	 */
	private boolean usesSoapEncTypes;

	/**
	 * flag that indicates if any of the DataTypes are of a 
	 * WSDL/SOAP/XSD built-in type
	 */
	private boolean usesBuiltInTypes;
	
	/**
	 * flag that indicates if any of the DataTypes are to be exposed
	 * using MIME
	 */
	private boolean usesMimeTypes;

	/** 
	 * Flag that indicates if any of the DataTypes represented types defined
	 * by CapeConnect standard API interfaces.
	 */
	private boolean usesCCStandardTypes;
	
	/** 
	 * Flag that indicates if any of the DataTypes represent types collections 
	 * defined by CapeConnect standard API interfaces.
	 */
	private boolean usesCCCollectionTypes;
	
	/** 
	 * Flag that indicates if any of the DataTypes represent types
	 * as understood by Java for Java interoperability.
	 */
	private boolean usesCCJavaTypes;
	
	/**
	 * this definitions's messages
	 */
	private List messages;
	
	/**
	 * this definitions's porttype
	 */
	private List porttypes;
	
	private GenerationProperties properties;
	
	
	/**
	 * Constructs a DefinitionImpl with null values
	 */
	public DefinitionImpl() {
		this( null, null, null );
	}
	public DefinitionImpl( String name, String ns, GenerationProperties props ) {
		this( name, ns, null, null, props );
	}
	/**
	 * The schema namespace comes from the factory, so it stays null when no factory is given.
	 */
	public DefinitionImpl( String name, String ns, DataTypeFactory types, List porttypes, GenerationProperties props ) {
		setName( name );
		setTargetNamespace( ns );
		setTypeFactory( types );
		setPortTypes( porttypes );
		setProperties( props );
	}
	
	
	/**
	 * Sets the definition's name
	 * 
	 * @param name
	 */
	protected void setName( String name ) {
		this.name = name;
	}
	protected void setTargetNamespace( String ns ) {
		this.ns = ns;
	}
	protected void setSchemaTargetNamespace( String ns ) {
		this.schemaNs = ns;
	}
	protected void setTypeFactory( DataTypeFactory factory ) {
		this.factory = factory;
		if ( factory != null ) {
			// A null factory leaves any earlier schema namespace in place.
			setSchemaTargetNamespace( factory.getTargetNamespace() );
		}
	}
	protected void setPortTypes( List porttypes ) {
		this.porttypes = porttypes;
		// Clears the cached message list so getMessages rebuilds it from the new port types.
		this.messages = null;
		if ( porttypes != null ) {
			// Sorts the caller's list in place, so the PortType elements must be mutually
			// comparable.
			Collections.sort( porttypes );
			
			// records which kinds of data types the messages of all operations use
			for ( int i = 0; i < porttypes.size(); i++ ) {
				Operation[] ops = ((PortType)porttypes.get( i )).getOperations();
				if ( ops == null ) {
					continue;
				}
				for ( int j = 0; j < ops.length; j++ ) {
					Message[] msgs = ops[j].getMessages();
					if ( msgs == null ) {
						continue;
					}
					for ( int k = 0; k < msgs.length; k++ ) {
						DataType[] types = msgs[k].getDataTypes();
						for ( int l = 0; l < types.length; l++ ) {
							// Called only to set the uses* flags; the result is discarded. The
							// flags are only ever set here, never reset, so they accumulate.
							isDefinedType( types[l] );
						}
					}
				}
			}
		}
	}
	
	protected void setProperties( GenerationProperties props ) {
		properties = props;
	}
	
	public GenerationProperties getProperties() {
		return properties;
	}
	
	
	/**
	 * @return the name of this definition
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the namespace for the WSDL that this definition
	 * corresponds to
	 */
	public String getTargetNamespace() {
		return ns;
	}
	/**
	 * @return the namespace for the Schema that this definition 
	 * defines types within
	 */
	public String getSchemaTargetNamespace() {
		return schemaNs;
	}
	

	
	/**
	 * @return A collection of DataType representing all data types
	 * used/defined by this Definition.
	 */
	public Collection getDefinedTypes() {
		// Built once on the first call. Returns the filtered list from setTypes, not the factory's
		// full collection.
		if ( definedTypes == null ) {
			definedTypes = factory.getDefinedTypes();
			setTypes( definedTypes );
		}
		return types;
	}
	
	public Collection getTypes() {
		if ( definedTypes == null ) {
			// Loading the types also computes the uses* flags from the factory types.
			getDefinedTypes();
		}
		return types;
	}
	
	/**
	 * @return a map for quickly finding out what DataType exists for
	 * a given java.lang.Class. Only DataTypes defined in the schema
	 * section are in this map, built-ins will not be returned.
	 */
	public Map getDefinedClasses() {
		if ( definedClasses == null ) {
			// Built once with initial capacity 31; later changes to the factory map are not
			// reflected.
			definedClasses = CollectionsFactory.createMap( 31 );
			Map map = factory.getDataTypeClassMap();
			Iterator iter = map.keySet().iterator();
			while ( iter.hasNext() ) {
				Object cls = iter.next();
				DataType type = (DataType)map.get( cls );
				// Keeps only classes whose type isDefinedType rejects; the check also sets the
				// uses* flags.
				if ( !isDefinedType( type ) ) {
					definedClasses.put( cls, type );
				}
			}
		}
		return definedClasses;
	}
	
	/**
	 * @return flag that indicates if any of the DataTypes require a
	 * reference to the SOAP Encoding of types.
	 */
	public boolean usesSoapEncTypes() {
		// The flags depend on the factory types, so they must be loaded first. Port-type messages
		// passed in the constructor have already contributed too.
		if ( definedTypes == null ) {
			getDefinedTypes();
		}
		return usesSoapEncTypes;
	}
	
	/** 
	 * @return Flag that indicates if any of the DataTypes are of a 
	 * WSDL/SOAP/XSD built-in type
	 */
	public boolean usesBuiltInTypes() {
		if ( definedTypes == null ) {
			getDefinedTypes();
		}
		return usesBuiltInTypes;
	}
	
	/** 
	 * @return Flag that indicates if any of the DataTypes are to exposed
	 * using MIME
	 */
	public boolean usesMimeTypes() {
		if ( definedTypes == null ) {
			getDefinedTypes();
		}
		return usesMimeTypes;
	}

	/** 
	 * @return Flag that indicates if any of the DataTypes represent types defined
	 * by CapeConnect standard API interfaces.
	 */
	public boolean usesCCStandardTypes() {
		if ( definedTypes == null ) {
			getDefinedTypes();
		}
		return usesCCStandardTypes;
	}	
	
	/** 
	 * @return Flag that indicates if any of the DataTypes represent types
	 * as understood by Java for Java interoperability.
	 */
	public boolean usesCCJavaTypes() {
		if ( definedTypes == null ) {
			getDefinedTypes();
		}
		return usesCCJavaTypes;
	}		
	
	/** 
	 * @return Flag that indicates if any of the DataTypes represent types collections 
	 * defined by CapeConnect standard API interfaces.
	 */
	public boolean usesCCCollectionTypes() {
		if ( definedTypes == null ) {
			getDefinedTypes();
		}
		return usesCCCollectionTypes;
	}	
	

	
	private void setTypes( Collection definedtypes ) {
		// A null collection leaves types unset, so getDefinedTypes and getTypes then return null.
		if ( definedtypes == null ) {
			return;
		}
		this.types = new ArrayList( definedtypes.size() );
		for ( Iterator definedlist = definedtypes.iterator(); definedlist.hasNext(); ) {
			DataType type = (DataType)definedlist.next();
			if ( !isDefinedType( type ) ) {
				types.add( type );
			}
		}
	}
	
	/**
	 * Returns true for MIME types and for defined types that are built-in, CapeConnect standard or
	 * standard collection types; these are left out of the schema lists. Array types only set the
	 * SOAP encoding flag and are not excluded.
	 */
	private boolean isDefinedType( DataType type ) {
		boolean istype = false;

		if ( type.isArray() ) {
			usesSoapEncTypes = true;
		}
		if ( type.isMime() ) {
			usesMimeTypes = true;
			istype = true;
		}
		if ( type.isDefined() ) {
			if ( type.isBuiltIn() ) {
				usesBuiltInTypes = true;
				istype = true;
			}
			if ( type.isCCStandardType() ) {
				usesCCStandardTypes = true;
				istype = true;
			}
			if ( type.isCCStandardCollectionType() ) {
				usesCCCollectionTypes = true;
				istype = true;
			}
		}
		return istype;
	}
	

	/** 
	 * @return an Iterator over all the Messages that for 
	 * this defintion. This iterator will contain all messages
	 * from all Operations that have unique messages.
	 */
	public Iterator getMessages() {
		// Cached after the first full build until setPortTypes clears it. A null or empty
		// port-type list returns the empty iterator without caching.
		if ( messages == null ) {
		
			if ( porttypes == null || porttypes.size() == 0 ) {
				return EMPTY_ITERATOR;
			} 
			
			// 5 (sometimes) unique messages per operation, 3 (sometimes)
			// operations per port type
			Set messageSet = new HashSet( 5 * 3 * porttypes.size() );
			
			// for each port type
			for ( int i = 0; i < porttypes.size(); i++ ) {
				Operation[] ops = ((PortType)porttypes.get( i )).getOperations();
				if ( ops == null ) {
					continue;
				}
				
				// get its operations, 
				for ( int j = 0; j < ops.length; j++ ) {
					// Operations whose messages may be shared across the document are skipped, so
					// their messages never appear here.
					if ( ops[j].hasUniqueMessages() ) {
						// and get the messages
						Message[] msgs = ops[j].getMessages();
						if ( msgs == null ) {
							continue;
						}
						for ( int k = 0; k < msgs.length; k++ ) {
							// The set drops messages equal under Message.equals, so a message
							// shared by several operations is listed once.
							messageSet.add( msgs[k] );
						}
					}
				}
			}
			
			messages = new ArrayList( messageSet );
			// Sorting makes the order independent of HashSet iteration; Message must be
			// comparable.
			Collections.sort( messages );
		}
		return messages.iterator();
	}
	
	/** 
	 * @return an Iterator over all the PortTypes for this Definition
	 */
	public Iterator getPortTypes() {
		if ( porttypes == null ) {
			return EMPTY_ITERATOR;
		}
		return porttypes.iterator();
	}
	public int getPortTypesCount() {
		return ( porttypes == null ) ? 0 : porttypes.size();
	}
	
	public int compareTo( Object o ) {
		// Orders by name; a null name throws NullPointerException.
		return this.getName().compareTo( ((Definition)o).getName() );
	}
	
	
	/**
	 * a simple Iterator class for arrays. Not did not implement
	 * the optional Iterator.remove() method
	 */
	private static class ArrayIterator implements Iterator {
		
		private Object[] array;
		private int current;
		
		private ArrayIterator( Object[] array ) {
			this.array = array;
			this.current = 0;
		}
		
		public boolean hasNext() {
			return current != array.length;
		}
		
		public Object next() {
			// Returns null past the end instead of throwing NoSuchElementException.
			return hasNext() ? array[current++] : null ;
		}
		
		public void remove() {
			throw new UnsupportedOperationException( "remove is not supported" );
		}		
	}
	
	/**
	 * a simple Iterator class for Iterator. Not did not implement
	 * the optional Iterator.remove() method
	 */
	private static class IteratorIterator implements Iterator {
		
		private Iterator iterator;
		private Iterator current;
		
		private IteratorIterator( Iterator iterator ) {
			this.iterator = iterator;
			// The outer iterator yields Iterators; current starts as the first of them, or null
			// when there are none.
			this.current = ( iterator == null || !iterator.hasNext() ) ? null : (Iterator)iterator.next();
		}
		
		public boolean hasNext() {
			if ( current == null ) {
				return false;
			} else if ( current.hasNext() ) {
				return true;
			} else if ( iterator.hasNext() ) {
				current = (Iterator)iterator.next();
				// Recurses to skip empty inner iterators, one call per empty one.
				return hasNext();
			}
			return false;
		}
		
		public Object next() {
			return hasNext() ? current.next() : null ;
		}
		
		public void remove() {
			throw new UnsupportedOperationException( "remove is not supported" );
		}
	}
	
	/**
	 * a simple Iterator. Again, did not implement
	 * the optional Iterator.remove() method
	 */
	private static class EmptyIterator implements Iterator {
		public boolean hasNext() {
			return false;
		}
		
		public Object next() {
			// Returns null instead of throwing, like the other iterators here.
			return null;
		}
		
		public void remove() {
			throw new UnsupportedOperationException( "remove is not supported" );
		}
	}
	
}
