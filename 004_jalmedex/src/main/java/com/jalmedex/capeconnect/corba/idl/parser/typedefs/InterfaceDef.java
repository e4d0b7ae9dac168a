/*
 * Gathers an interface's ancestor names, constants, nested type specs, attributes, operations and
 * exceptions into six lists, plus abstract and forward flags. Each list stays null until its first
 * add, so code that reads the public fields directly must check for null. containsOperation is the
 * only lookup, and it scans the operations list.
 */
package com.jalmedex.capeconnect.corba.idl.parser.typedefs;

import java.util.LinkedList;

//------------------------------------------------------------------------------
public class InterfaceDef
    extends Def
//------------------------------------------------------------------------------
{
    public boolean _isAbstract = false;
    public boolean _isForward = false;
    /**
     * Holds ancestor names as Strings, in the order added, not resolved InterfaceDef references.
     */
    public LinkedList _ancestors = null;
    public LinkedList _constants = null;
    /**
     * Filled by addTypespec, which accepts any TypeSpecDef, not only TypeDef nodes.
     */
    public LinkedList _typedefs = null;
    public LinkedList _attributes = null;
    public LinkedList _operations = null;
    public LinkedList _exceptions = null;

    public InterfaceDef()
    {
        super("<interface>");
    }

    public void isAbstract(boolean b)
    {
        _isAbstract = b;
    }

    public boolean isAbstract()
    {
        return _isAbstract;
    }

    public void isForward(boolean b)
    {
        _isForward = b;
    }

    public boolean isForward()
    {
        return _isForward;
    }

    public void addAncestor(String s)
    {
        if (_ancestors == null)
        {
            _ancestors = new LinkedList();
        }
        _ancestors.add(s);
    }

    public void addAttribute(AttributeDef ad)
    {
        if (_attributes == null)
        {
            _attributes = new LinkedList();
        }
        _attributes.add(ad);
    }

    public void addConstant(ConstDef cd)
    {
        if (_constants == null)
        {
            _constants = new LinkedList();
        }
        _constants.add(cd);
    }

    public void addException(ExceptionDef ed)
    {
        if (_exceptions == null)
        {
            _exceptions = new LinkedList();
        }
        _exceptions.add(ed);
    }

    public void addOperation(OperationDef od)
    {
        if (_operations == null)
        {
            _operations = new LinkedList();
        }
        _operations.add(od);
    }

    public void addTypespec(TypeSpecDef td)
    {
        if (_typedefs == null)
        {
            _typedefs = new LinkedList();
        }
        _typedefs.add(td);
    }

    public void accept(DefVisitor tv)
        throws DefVisitorException
    {
        tv.visitInterfaceDef(this);
    }

    /**
     * Returns false when no operation was added. Otherwise it scans linearly and returns true at
     * the first case-sensitive name match. For operations "get" and "set",
     * containsOperation("set") is true and containsOperation("Set") is false.
     */
    public boolean containsOperation(String operationName)
    {
    	if (_operations == null) {
    		return false;
    	}

    	OperationDef opDef = null;

    	for (int i = 0; i < _operations.size(); i++) {
    		// The cast holds because addOperation only inserts OperationDef objects. A list
    		// assigned or changed directly through the public field could break it.
    		opDef = (OperationDef) _operations.get(i);
    		// Needs every stored operation to have a non-null name. The "<operation>" placeholder
    		// satisfies this unless the name was reset to null.
    		if (opDef.name().equals(operationName)) {
    			return true;
    		}
    	}

    	return false;
    }
}
