/*
 * CORBA user exception that carries the name components of a search key in search_key.
 */
package org.omg.CosLifeCycle;

import org.omg.CORBA.UserException;
import org.omg.CosNaming.NameComponent;

public final class NoFactory extends UserException {
    public NameComponent search_key[];
    public NoFactory() { 
	super(NoFactoryHelper.id());
    }
    public NoFactory(String _reason, NameComponent[] search_key) {
	// The message is the repository id with the reason appended directly, without a separator.
	super(NoFactoryHelper.id() + "" + _reason);
	this.search_key = search_key;
    }
    public NoFactory(NameComponent[] search_key) {
	this.search_key = search_key;
    }
}
