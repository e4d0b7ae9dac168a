/*
 * Converts between objects implementing Choice and CCValues by treating the choice's discriminator
 * as a bean property name. Serialising reads the discriminator, calls the matching public getter
 * and hands the returned value to CCValueFactory under that name. Deserialising builds a fresh
 * instance of the target class, uses the CCValue's name as the property, and passes the value,
 * converted to the setter's parameter type, to the matching setter. Both directions find the
 * accessor through getBeanMethod.
 */
package com.jalmedex.ccvalue.corehelpers;

import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueFactory;
import com.jalmedex.ccvalue.CCValueProvider;
import com.jalmedex.xml.schema.types.Choice;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class ChoiceHelper extends JavaBeanHelper {
    
    public ChoiceHelper() {
    }
    
    /**
     * A null input and a choice with no discriminator both yield the provider's null value, so an
     * unset choice serialises like a missing object; any other non-Choice input is rejected.
     */
    public CCValue toRepresentation(Object inval, CCValueProvider provider) 
                                                        throws CCValueException {
        if (inval == null) return provider.getNullValue();
        Class inClass = inval.getClass();
        if (! (inval instanceof Choice)) {
            throw new CCValueException("Choice helper called for non-choice " +
                    "class '" + inClass.getName() + "'");
        }
        Choice choice = (Choice) inval;
        String descr = choice.getDiscriminator();
        if (descr == null) return provider.getNullValue();
        
        // The discriminator is appended to "get" without changing its case, so "Amount" finds
        // getAmount() but "amount" looks for getamount() and fails here.
        Method getMethod = getBeanMethod(descr, inClass, true);
        if (getMethod == null) {
            throw new CCValueException("serializing class " + 
                    inClass.getName() + " as choice but did not find " +
                    "property " + descr);
        }
        CCValue result = null;
        try {
            // Any failure from the getter or from building the nested CCValue is rewrapped below
            // with the property and class names, even a CCValueException from the factory.
            Object choiceValue = getMethod.invoke(inval, (Object[]) NO_PARAMS);
            result = CCValueFactory.getCCValue(descr, choiceValue, provider);
        }
        catch (Exception problem) {
            throw new CCValueException("failed to get property '" + descr +
                    "' from class " + inClass.getName() + " while serializing " +
                    "as choice: " + problem.getClass().getName() + ": " +
                    problem.getMessage());
        }
        return result;
    }
    
    public Object toInstanceValue(Class targetClass, CCValue inval)
                                                        throws CCValueException {
        // With no target class given, the Java type recorded on the CCValue decides what is built.
        if (targetClass == null) {
            targetClass = inval.getJavaType();
        }
        
        if (! Choice.class.isAssignableFrom(targetClass)) {
            throw new CCValueException("deserializing a Choice into a class " +
                    "not implementing the Choice interface is not currently " +
                    "supported: class=" + targetClass.getName());
        }
        
        // A null result from constructInstance becomes an exception rather than reaching the
        // setter.
        Choice choice = (Choice) constructInstance(targetClass);
        if (choice == null) {
            throw new CCValueException("failed to construct instance of class "
                    + targetClass.getName());
        }
        
        // The name must match a setter suffix exactly, e.g. name "Amount" selects setAmount(x).
        String descr = inval.getName();
        if (descr == null) {
            throw new CCValueException("Choice element instance must have a " +
                    "name");
        }
        
        Method writeMethod = getBeanMethod(descr, targetClass, false);
        if (writeMethod == null) {
            throw new CCValueException("failed to find write method for " +
                    "property " + descr + " while deserializing Choice into " +
                    "class " + targetClass.getName());
        }
        // The setter's single parameter type drives conversion of the stored value; getValueAs
        // runs outside the try block, so its CCValueException propagates unwrapped.
        Class propClass = writeMethod.getParameterTypes()[0];
        Object choiceValue = inval.getValueAs(propClass);
        Object[] args = new Object[1];
        args[0] = choiceValue;
        try {
            writeMethod.invoke(choice, args);
        }
        catch (Exception problem) {
            throw new CCValueException("failed to write property '" + descr +
                    "' to choice class '" + choice.getClass().getName() + 
                    "' using method '" + writeMethod.getName() + "': " + 
                    problem.getClass().getName() + ": " + problem.getMessage());
        }
        
        return choice;
    }
    
    /**
     * Returns the first public method, declared or inherited, named prefix plus property that is
     * non-static and takes zero parameters for a read or one for a write, or null if none
     * qualifies. With overloads such as setAmount(int) and setAmount(String), the winner depends
     * on the order getMethods reports, which Java does not specify.
     */
    protected Method getBeanMethod(String property, Class beanClass, 
                                                boolean isReadMethod) 
                                                throws CCValueException {
        Method result = null;
        int numParams = (isReadMethod) ? 0 : 1;
        String prefix = (isReadMethod) ? "get" : "set";
        String matchName = prefix + property;
        Method[] methods = beanClass.getMethods();
        if (methods != null) {
            for (int i = 0; ((result == null) && (i < methods.length)); i++) {
                Method method = methods[i];
                String methodName = method.getName();
                if (matchName.equals(methodName)) {
                    // make sure not static
                    if (! Modifier.isStatic(method.getModifiers())) {
                        // make sure one param, or none for a read method
                        Class[] paramTypes = method.getParameterTypes();
                        // In effect requires the parameter count to equal numParams: zero for
                        // getters, one for setters.
                        if (((paramTypes != null) || (numParams == 0)) && 
                                ((paramTypes == null)
                                        || (paramTypes.length == numParams))) {
                            // we'll accept this one
                            result = method;
                        }
                    }
                }
            }
        }
        return result;
    }
    
    private static final Class[] NO_PARAMS = new Class[0];
}
