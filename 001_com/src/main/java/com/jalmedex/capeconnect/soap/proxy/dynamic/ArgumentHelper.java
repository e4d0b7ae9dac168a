package com.jalmedex.capeconnect.soap.proxy.dynamic;

import com.jalmedex.capeconnect.application.metadata.MethodArg;
import com.jalmedex.capeconnect.application.metadata.MethodInfo;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.TypeUtils;

import java.lang.reflect.Field;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.rpc.ParameterMode;

/**
 * This class abstracts the handling of holders and known parameter modes.  It
 * takes the MethodInfo and creates a list of input arguments, and a list of
 * output argument, and optionally does the holder updating at the end of the
 * invocation aftr the response is processed.
 *
 * Note: despite the use of the MethodInfo, parameterMode and holder support is
 * still built into this class.
 *
 */
class ArgumentHelper
{
    private static final Logger logger = LogControl.getLogger(ArgumentHelper.class);
    private static final I18NHelper resources = I18NHelper.getInstance(ArgumentHelper.class);

    /**
     * Created eagerly because WSProxy fills it and getOutputs never returns null. Inputs and
     * holders are created only when first needed.
     */
    private Map outputs = new HashMap();
    private Map holders;
    private Map inputs;

    private final boolean useHolders;

    /**
     * construct one argument helper for each proxy invocation.
     *
     * @param aMethodInfo     the method descriptor for this invocation.  This may be
     *                        null only when there are no parameters.
     * @param parameters      the object[] from the java.lang.reflect.Method invocation of
     *                        a dynamic proxy invocation
     * @param useHolders      support for the holders in jaxrpc.
     */
    public ArgumentHelper(MethodInfo aMethodInfo, Object[] parameters, boolean useHolders) throws RemoteException
    {
        // Set before the early return so updateHolderValues always sees the flag; with no
        // parameters holders stays null and that method returns at once.
        this.useHolders = useHolders;

        // no parameters at all?  just exit now.
        if (parameters == null || parameters.length == 0) return;

        // better not be null
        if (aMethodInfo == null)
        {
            // Only reached when parameters is non-empty: a null MethodInfo is allowed only for a
            // call with no arguments.
            throw new RemoteException(resources.msg("arghelper.error.null_methodinfo"));
        }

        //
        // for now, we support both holders and JAXRPC modes.
        // only the modes are preserved for outputs.  If those modes are not
        // correct at runtime, too bad!
        //
        for (int i = 0; i < aMethodInfo.getArgCount(); i++)
        {
            // parameters[i] is matched to argument i by position, so parameters must have at least
            // getArgCount() entries.
            MethodArg _arg = aMethodInfo.getArgument(i);

            String partName = _arg.getPartName();
            ParameterMode mode = _arg.getParameterMode();

            // Modes are compared by reference against the ParameterMode constants. An argument
            // with any other mode is skipped and appears in no map.
            if (mode == ParameterMode.IN)
            {
                processIn(partName, parameters[i]);
            }
            else if (mode == ParameterMode.INOUT)
            {
                processInOut(partName, parameters[i], _arg);
            }
            else if (mode == ParameterMode.OUT)
            {
                processOut(partName, parameters[i]);
            }
        }
    }

    /**
     * get a map of the input arguments built up using the holders
     * and jaxrpc support.
     *
     */
    Map getInputs()
    {
        // With no IN or INOUT arguments callers get the shared immutable empty map and must not
        // add to it.
        return inputs == null ? Collections.EMPTY_MAP : inputs;
    }

    /**
     * get the map of output arguments to be populated by the
     * WSProxy.
     *
     */
    Map getOutputs()
    {
        return outputs;
    }

    /**
     * update the holder arguments passed to the dynamic proxy
     *
     * NOTE: *must* be of type "javax.xml.rpc.holders.Holder"
     *
     */
    void updateHolderValues() throws RemoteException
    {
        if (!useHolders || holders == null) return;

        Iterator iter = holders.keySet().iterator();
        while (iter.hasNext())
        {
            String partName = iter.next().toString();
            Object holder = holders.get(partName);

            try
            {
                // get a handle to "value" field in each supplied Holder object.
                Field field = holder.getClass().getField("value");

                // get the object from our outputs map
                // note: we'll accept that it *could* be null, otherwise we get an NPE
                //
                Object value = TypeUtils.convertValue(outputs.get(partName), field.getType());

                // set the field in the holder to the output object
                field.set(holder, value);
            }
            catch (Exception exp)
            {
                // Stops at the first failing part. Holders already updated keep their new values.
                throw new RemoteException(
                        resources.msg("arghelper.error.set.value.holder", partName),
                        exp);
            }
        }
    }

    /**
     * process an OUT argument... simple enough.  this is an output only.
     * we just preserve the Holder object for updating by the dynamic
     * proxy instance later.
     *
     * since this is an output only, there is no need to populate the inputs
     * map.
     *
     */
    private void processOut(String partName, Object parameter)
    {
        if (logger.isDebugEnabled()) logger.debug("processing OUT part [" + partName + "]");
        // Without holder support an OUT argument is neither sent nor kept.
        if (!useHolders) return;

        if (holders == null) holders = new HashMap(11);

        // A repeated part name replaces the earlier holder.
        holders.put(partName, parameter);
    }

    /**
     * process an IN argument.  minimal processing required... just
     * add the name/value to the inputs map
     *
     * there is no need to populate the outputs or holders, since
     * this is merely just an "input"
     *
     */
    private void processIn(String partName, Object parameter)
    {
        if (logger.isDebugEnabled()) logger.debug("processing IN part [" + partName + "]");
        if (inputs == null) inputs = new HashMap(11);

        inputs.put(partName, parameter);
    }

    /**
     * process an INOUT argument.  Since it takes on the role of both
     * an INPUT and an OUTPUT, we have to do a lot more work here.
     *
     * we want to save the Holder object AND add it to the list of inputs with
     * the contained value
     *
     */
    private void processInOut(String partName, Object parameter, MethodArg arg) throws RemoteException
    {
        if (logger.isDebugEnabled()) logger.debug("processing INOUT part [" + partName + "]");

        try
        {
            if (inputs == null) inputs = new HashMap(11);

            // The input is the value taken out of the holder, not the holder itself. It is added
            // even when holders are off.
            inputs.put(partName, arg.getHeldValue(parameter));

            if (useHolders)
            {
                if (holders == null) holders = new HashMap(11);

                // The holder object itself is kept so updateHolderValues can write the reply back
                // into the caller's instance.
                holders.put(partName, parameter);
            }
        }
        catch (Exception exp)
        {
            throw new RemoteException(
                    resources.msg("arghelper.error.extract.value.holder", partName),
                    exp);
        }
        catch (Throwable t)
        {
            // Catches Errors as well, under a separate message. It must follow the Exception
            // catch.
            throw new RemoteException(
                    resources.msg("arghelper.unexpected.error.extract.value.holder", partName),
                    t);
        }
    }
}
