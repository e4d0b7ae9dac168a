/*
 * Reflection helper that lists the labels of enumeration-style classes.
 */
package com.jalmedex.capeconnect.soap;

import com.jalmedex.utils.TypeUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class JaxRpcUtils
{

    private JaxRpcUtils()
    {
    }

    /**
     * Finds every public static final field whose type is exactly aValueType and whose name starts
     * with an underscore. The label is that name with the underscore removed. The label is kept
     * only when a public field with that name has the class itself as its type. For example, a
     * String field _RED paired with a field RED of the enclosing type gives "RED". A null class,
     * or a class with no declared fields, gives an empty array.
     */
    public static final String[] getEnumerationNames(
            Class aClass,
            Class aValueType)
            throws IllegalArgumentException
    {
        String[] _result = null;
        if (aClass == null)
            _result = TypeUtils.EMPTY_STRING_ARRAY;
        else
        {
            Field[] _fields = aClass.getDeclaredFields();
            if (_fields != null && _fields.length != 0)
            {
                List _names = new ArrayList(_fields.length);
                for (int i = 0; i < _fields.length; i++)
                {
                    Field _f = _fields[i];
                    int _mods = _f.getModifiers();
                    if (Modifier.isPublic(_mods)
                            && Modifier.isStatic(_mods)
                            && Modifier.isFinal(_mods)
                            && _f.getType() == aValueType
                            && _f.getName().charAt(0) == '_') // & starts with "_"
                    {
                        String _label = _f.getName().substring(1);
                        try
                        {
                            // getField also finds inherited public fields. A label field of some
                            // other type is skipped without error, but a missing label field
                            // throws.
                            if (aClass.getField(_label).getType() == aClass)
                            {
                                _names.add(_label);
                            }
                        }
                        catch (NoSuchFieldException e)
                        {
                            throw new IllegalArgumentException(
                                    "Cannot find corrisponding enumeration value for label: "
                                            + _label);
                        }
                    }
                }
                _result = (String[]) _names.toArray(new String[_names.size()]);
            }
            else
            {
                _result = TypeUtils.EMPTY_STRING_ARRAY;
            }
        }

        return _result;
    }

}
