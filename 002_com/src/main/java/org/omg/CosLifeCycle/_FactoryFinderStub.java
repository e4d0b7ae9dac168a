/*
 * Client-side proxy for a FactoryFinder. For a remote object, find_factories builds a request,
 * writes the key, invokes it and decodes the returned references; a declared NoFactory reply is
 * decoded and rethrown. When the object is local, it instead calls the servant directly through
 * the ORB's pre-invoke and post-invoke hooks.
 */
package org.omg.CosLifeCycle;

import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;
import org.omg.CosNaming.NameComponent;

public class _FactoryFinderStub extends ObjectImpl implements FactoryFinder {

    private String[] ids = {"IDL:omg.org/CosLifeCycle/FactoryFinder:1.0", "IDL:omg.org/CORBA/Object:1.0"};

    public String[] _ids() {
        return ids;
    }

    public static final Class _opsClass = FactoryFinderOperations.class;

    public org.omg.CORBA.Object[] find_factories(NameComponent[] factory_key)
            throws NoFactory {
        // retry remotely until the request goes through or the object becomes local
        while (!_is_local()) {
            InputStream _is = null;
            // A RemarshalException from this attempt is swallowed, so the while loop sends the
            // request again.
            try {
                OutputStream _os = _request("find_factories", true);
                KeyHelper.write(_os, factory_key);
                _is = _invoke(_os);
                org.omg.CORBA.Object[] _result = FactoriesHelper.read(_is);
                return _result;
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                String _id = _ax.getId();
                if (_id.equals("IDL:omg.org/CosLifeCycle/NoFactory:1.0")) {
                    throw NoFactoryHelper.read(_ax.getInputStream());
                } else {
                    // Any other user exception id becomes an unchecked RuntimeException naming it.
                    throw new RuntimeException("Unexpected exception " + _id);
                }
            } finally {
                // Runs on every exit from the attempt, including after the return; _is is still
                // null if invoke threw.
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("find_factories", _opsClass);
        if (_so == null) throw new UNKNOWN("local invocations not supported!");
        FactoryFinderOperations _localServant = (FactoryFinderOperations) _so.servant;
        org.omg.CORBA.Object[] _result;
        try {
            _result = _localServant.find_factories(factory_key);
        } finally {
            // Post-invoke runs even when the servant throws NoFactory.
            _servant_postinvoke(_so);
        }
        return _result;
    }
}
