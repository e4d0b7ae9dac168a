/*
 * Splits a method's descriptor, read from the constant pool through the method's descriptor index,
 * into argument type strings and a return type, and pairs each argument with a readable type name
 * and a parameter name. Names come from the method's local variable table when its Code attribute
 * carries one; otherwise they are generated as arg0, arg1 and so on. All parsing happens once in
 * the constructor, and the getters and toString only read the arrays it fills.
 */
package com.jalmedex.utils.classinfo;

import java.util.ArrayList;
import java.util.List;

public class MethodDescriptor extends ConstantPoolUser
{
    /**
     * Shared empty default, so the getters return an empty array rather than null for a method
     * with no arguments.
     */
    private static final String[] NO_STRINGS = new String[0];

    private MethodInfo methodInfo;
    private String[] argTypes = NO_STRINGS;
    private String[] friendlyArgTypes = NO_STRINGS;
    private String[] argNames = NO_STRINGS;
    /**
     * Stays null only when nothing follows the closing parenthesis of the descriptor, and toString
     * then prints void.
     */
    private String returnType;

    public MethodDescriptor(MethodInfo methodInfo)
    {
        super(methodInfo.getConstantPool());
        this.methodInfo = methodInfo;
        
        // break the method signature into a list of types and the return type.
        String methodDescriptor =
            getConstantPool().getConstant(methodInfo.getDescriptorIndex()).toString();
        int closeBracket = methodDescriptor.indexOf(')');
        // For a descriptor such as (IJ)V, closeBracket is 3, args becomes IJ and ret becomes V;
        // starting at index 1 skips the opening parenthesis.
        String args = methodDescriptor.substring(1,closeBracket);
        String ret = methodDescriptor.substring(closeBracket+1);
        
        if (!"".equals(ret))
        {
            returnType = ret;
        }

        if (!"".equals(args))
        {
            String type = null;
            List argList = new ArrayList();
            // Each pass takes the leading type token and cuts exactly its length off args, so the
            // loop ends only once every token has been consumed.
            while (args.length() > 0)
            {
                type = ClassInfoUtils.typeFromString(args);
                argList.add(type);
                args = args.substring(type.length());
            }
            argTypes = (String[])argList.toArray(new String[argList.size()]);
            
            // try to get the local variable names from the local variable table
            LocalVariableTable.LocalVariable[] localVariables = getLocalVariables(methodInfo);
            
            // allocate 
            argNames = new String[argTypes.length];
            friendlyArgTypes = new String[argTypes.length];
            
            // non-static methods hold "this" in the first local variable slot
            int varPos = (methodInfo.getAccessFlags() & 8) == 0 ? 1 : 0;
            for (int i = 0 ; i < argTypes.length ; i++)
            {
                friendlyArgTypes[i] = ClassInfoUtils.typeToFriendlyName(argTypes[i]);
                if (localVariables == null)
                {
                    // Without debug information the names are positional, so the first argument is
                    // arg0.
                    argNames[i] = "arg" + i;
                }
                else
                {                    
                    argNames[i] = localVariables[varPos++].getName();
                }
            }
        }
    }
    
    public String getReturnType()
    {
        return returnType;
    }

    public String[] getArgTypes()
    {
        return argTypes;
    }
    
    public String[] getFriendlyArgTypes()
    {
        return friendlyArgTypes;
    }
    
    public String[] getArgNames()
    {
        return argNames;
    }
    
    public int getArgCount()
    {
        return argTypes.length;
    }
    
    /**
     * Returns null when the method has no attributes, no Code attribute, or no LocalVariableTable
     * inside its Code, and the constructor treats null as the signal to generate names.
     */
    private LocalVariableTable.LocalVariable[] getLocalVariables(MethodInfo methodInfo)
    {
        AttributeInfo[] attributes = methodInfo.getAttributes();
        if (attributes == null)
        {
            return null;
        }
        
        /* get the code attribute */
        Code code = null;
        for (int i = 0 ; i < attributes.length ; i++)
        {
            if (attributes[i] instanceof Code)
            {
                code = (Code) attributes[i];
                break;
            }
        }
        if (code == null)
        {
            return null; // abstract or native method.
        }
        
        /* get the local variable table attribute */
        attributes = code.getAttributes();
        LocalVariableTable table = null;
        for (int i = 0 ; i < attributes.length ; i++)
        {
            if (attributes[i] instanceof LocalVariableTable)
            {
                table = (LocalVariableTable) attributes[i];
                break;
            }
        }
        if (table == null)
        {
            return null; // compiled without debug information
        }
        return table.getLocalVariables();
    }
    
    public String toString()
    {
        StringBuffer buffer = new StringBuffer(128);
        // A constructor renders as Constructor( ... ); and any other method as its friendly return
        // type, then its name, then the argument list.
        boolean isConstructor = "<init>".equals(methodInfo.getName());
        
        if (!isConstructor)
        {
            if (returnType == null)
            {
                buffer.append("void");
            }
            else
            {
                buffer.append(ClassInfoUtils.typeToFriendlyName(returnType));
            }            
            buffer.append(' ')
                .append(methodInfo.getName())
                .append('(');
        }
        else
        {
            buffer.append("Constructor(");
        }
        
        // The first argument gets a leading space and later ones a comma and space, giving ( T0
        // a0, T1 a1 ); or just ( ); when there are no arguments.
        String comma = " ";
        for (int i = 0 ; i < argTypes.length ; i++)
        {
            buffer.append(comma)
                .append(ClassInfoUtils.typeToFriendlyName(argTypes[i]))
                .append(' ')
                .append(argNames[i]);
            comma = ", ";
        }
        
        buffer.append(" );");
        
        return buffer.toString();
    }
}
