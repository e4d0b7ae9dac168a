package com.jalmedex.capeconnect.wsdl.generator.model.impl;

import com.jalmedex.capeconnect.wsdl.generator.model.Message;
import com.jalmedex.capeconnect.wsdl.generator.model.Operation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Basic implementation of Operation
 * <p>
 * An operation has an input and an output Message. These messages contain all the Parts that will be generated
 * in the WSDL document and this Operation's PortType.
 * <p> 
 */
public class OperationImpl implements Operation {
	
	private String name;
	private String compName;
	private boolean allowOneways;
	private Message input;
	private Message output;
	/**
	 * Never null; setFaultMessages replaces null with an empty array.
	 */
	private Message[] faults = new Message[0];
	private String parameterOrder;
	/**
	 * True by default, so DefinitionImpl.getMessages gathers this operation's messages.
	 */
	private boolean hasUniqueMessages = true;
	
	/**
	 * Constructs a simply Operation with the given operation name
	 */
	public OperationImpl( String name, NamesSet names, boolean oneways ) {
		setName( name, names );
		setOneways( oneways );
	}
	
	/**
	 * Constructs a simply Operation with the given information
	 */
	public OperationImpl( String name, NamesSet names, boolean oneways, String compName, Message input, Message output, Message[] faults ) {
		setName( name, names );
		setOneways( oneways );
		setComponentName( compName );
		setInputMessage( input );
		setOutputMessage( output );
		setFaultMessages( faults );
	}

	/**
	 * Sets the Operation name
	 */
	protected void setName( String name, NamesSet names ) {
		if ( name != null && names != null ) {
			// The unsuffixed name becomes the component name, while the operation name takes a
			// suffix if already used. If either argument is null, the name is stored as given and
			// the component name is left alone.
			setComponentName( name );
			name = names.getName( name );
		}
		this.name = name;
	}
	protected void setOneways( boolean oneways ) {
		allowOneways = oneways;
	}
	/**
	 * Sets the Component's name that this operation represents
	 */
	protected void setComponentName( String name ) {
		compName = name;
	}
	/**
	 * Sets the Input Message for this Operation
	 */
	protected void setInputMessage( Message input ) {
		this.input = input;
	}
	/**
	 * Sets the Output Message for this Operation
	 */
	protected void setOutputMessage( Message output ) {
		this.output = output;
	}
	/**
	 * Sets the Fault Messages for this Operation
	 */
	protected void setFaultMessages( Message[] faults ) {
		this.faults = ( null == faults ) ? new Message[0] : faults ;
	}
	
	
	/**
	 * @return The name of the Operation
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * @return The name of the Component that this Operation represents
	 */
	public String getComponentName() {
		// Falls back to the operation name when no component name was set.
		return ( compName == null ) ? getName() : compName ;
	}
	
	/** 
	 * @return The Message that represents the input Message. 
	 */
	public Message getInputMessage() {
		return input;
	}

	
	/** 
	 * Gets the Message that represents the output Message. 
	 * 
	 * @return The output Message or null if the operation 
	 * should not have a ouput message.
	 */	
	public Message getOutputMessage() {
		// A oneway operation reports no output even when one was set.
		return isOneway() ? null : output;
	}

	/** 
	 * @return The FaultMessages this Operation may throw. May not be null.
	 */	
	public Message[] getFaultMessages() {
		return faults;
	}
	

	/** 
	 * @return An array of Messages associated with this Operation. 
	 */	
	public Message[] getMessages() {
		// Order is input, output, then faults in array order.
		List messageList = new ArrayList( 10 );
		if ( null != getInputMessage() ) {
			messageList.add( getInputMessage() );
		}
		if ( null != getOutputMessage() ) {
			messageList.add( getOutputMessage() );
		}
		if ( null != getFaultMessages() ) {
			Message[] faults = getFaultMessages();
			for ( int i=0; i<faults.length; i++ ) {
				messageList.add( faults[i] );
			}
		}
		Message[] messages = new Message[messageList.size()];
		
		for ( int i=0; i<messages.length; i++ ) {
			messages[i] = (Message)messageList.get( i );
		}
		return messages;
	}
	
	/**
	 * @return if this operation is oneway, that is if oneways are allowed
	 * and it has no output and no faults
	 */
	public boolean isOneway() {
		// Oneway only when oneways are allowed, the output is absent or has no parts, and there
		// are no faults.
		return allowOneways 
				&& ( null == output || 0 == output.getPartCount() )
				&& ( null == faults || 0 == faults.length );
	}
	
	/**
	 * @return If the operation requires that its messages are unique.
	 * Default is <code>true</code>. If <code>false</code>
	 * the messages may not be uniqu across the entire WSDL document.
	 * This value is used to help calculate the full set of operations in 
	 * a WSDL document.
	 * 
	 * @see #hasUniqueMessages(boolean)
	 */
	public boolean hasUniqueMessages() {
		return hasUniqueMessages;
	}
	
	/**
	 * @param hasUniqueMessages If the operation requires that its messages are unique.
	 * Set to <code>false</code> if the messages may not be unique across the entire 
	 * WSDL document.
	 * 
	 * @see #hasUniqueMessages()
	 */
	public void hasUniqueMessages( boolean hasUniqueMessages ) {
		this.hasUniqueMessages = hasUniqueMessages;
	}
	
	/** 
	 * @return list of parameter names in Message order
	 */
	public String getParameterOrder() {
		return parameterOrder;
	}
	/** 
	 * Sets the list of parameter names in Message order
	 */
	public void setParameterOrder( String parameterOrder ) {
		this.parameterOrder = parameterOrder;
	}
	
	public int compareTo( Object o ) {
		// Orders by name; a null name throws NullPointerException.
		return this.getName().compareTo( ((Operation)o).getName() );
	}
	
	/**
	 * Overriden equality method
	 */
	public boolean equals( Object obj ) {
		// Equality requires an OperationImpl, then an equal name and the same message and fault
		// array references.
		if( !(obj instanceof OperationImpl) )
			return false;
	
		OperationImpl other = (OperationImpl)obj;
		
		return (this.getName() == null ? other.getName() == null : this.getName().equals( other.getName() ))
				&& (this.getInputMessage() == other.getInputMessage())
				&& (this.getOutputMessage() == other.getOutputMessage()) 
				&& (this.getFaultMessages() == other.getFaultMessages());
	}

	/**
	 * Overriden hash code method
	 */
	public int hashCode() {
		// Sum of the field hashes; a null field contributes 0.
		return ( name == null ? 0 : name.hashCode() )
			+ ( input == null ? 0 : input.hashCode() )
			+ ( output == null ? 0 : output.hashCode() )
			+ ( faults == null ? 0 : faults.hashCode() )
			;
	}
	
	private static class MessageIterator implements Iterator {
		
		private Message[] messages;
		private int current;
		
		private MessageIterator( Operation operation ) {
			// Takes the operation's messages once, at construction.
			this.messages = operation.getMessages();
			this.current = 0;
		}
		
		public boolean hasNext() {
			return current != messages.length;
		}
		
		public Object next() {
			// Returns null past the end instead of throwing NoSuchElementException.
			return hasNext() ? messages[current++] : null ;
		}
		
		public void remove() {
			throw new UnsupportedOperationException( "remove is not supported" );
		}		
	}
}
