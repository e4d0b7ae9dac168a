package com.jalmedex.capeconnect.wsdl.generator;

import com.jalmedex.capeconnect.wsdl.generator.model.Operation;

import java.util.Iterator;

/**
 * An interface for classes that represent objects which provide
 * information on the methods available on an object and the types that
 * they expect.
 */
 public interface OperationFinder {

    /**
     *  Gets a list of all the operations found by the operation finder
     *
     *  @return An array of Operation objects corresponding to the operations found by the operation finder.
     */
    public Operation[] getOperations();

	/**
     *  Gets a list of the classes of all the top level types used
     *  in the methods by the operation finder.
     *
     *  @return An Iterator over the collection of classes corresponding to the top level types found by the operation finder.
     */
    public Iterator getTypes();

    /**
     *  Gets a list of the types and top level tags of all the type specs
     *  used in the methods by the operation finder.
     *
     *  @return An Iterator over the collection of DeclSpecs corresponding to the top level types found by the operation finder.
     */
    public Iterator getDeclSpecTypes();
}
