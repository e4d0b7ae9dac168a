package com.jalmedex.capeconnect.soap;

import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.TypeUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * A set of utility methods to help with some of the classes required by
 * JAX-RPC
 */
public class JaxRpcUtils {
    private static final I18NHelper resources = I18NHelper.getInstance(JaxRpcUtils.class);

    /** disallow instantiation as all methods are static */
    private JaxRpcUtils() { }

    /**
     * Create all the enumeration names that can be found in a set of possible
     * enumeration constants.  All properly declared enumeration fields must have an underscore prefix.
     */
    public static final String[] getEnumerationNames(final Class cls, final Class type)
        throws IllegalArgumentException
    {
        final String[] result;

        if (cls == null) {
            result = TypeUtils.EMPTY_STRING_ARRAY;
        } else {
            final Field[] fields = cls.getDeclaredFields();

            if (fields == null || fields.length == 0) {
                result = TypeUtils.EMPTY_STRING_ARRAY;
            } else {
                final List list = new ArrayList(fields.length);
                for (int i=0; i<fields.length; i++) {
                    final Field field = fields[i];
                    final int mods = field.getModifiers();
                    if (Modifier.isPublic(mods) && Modifier.isStatic(mods) && Modifier.isFinal(mods) &&
                        field.getType() == type && field.getName().charAt(0) == '_') {

                        // the label is the field name without the underscore prefix
                        final String label = field.getName().substring(1);
                        try {
                            if (cls.getField(label).getType() == cls)
                                list.add(label);
                        } catch (NoSuchFieldException e) {
                            throw new IllegalArgumentException(resources.msg("soap.jaxrpcutils.noenum", label));
                        }
                    }
                }
                result = (String[])list.toArray(new String[list.size()]);
            }
        }

        return result;
    }

}
