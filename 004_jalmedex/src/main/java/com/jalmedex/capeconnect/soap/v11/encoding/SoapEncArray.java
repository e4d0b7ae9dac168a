package com.jalmedex.capeconnect.soap.v11.encoding;

import com.jalmedex.serialization.CCDeserializer;
import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializer;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.schema.SchemaComplexType;
import com.jalmedex.serialization.schema.SchemaException;
import com.jalmedex.serialization.schema.SchemaRegistry;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.serialization.xml.XmlWriter;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.xml.NamespaceLookup;
import com.jalmedex.xml.QNameUtils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * SoapEncArray serializes and deserializes arrays for SOAP encoding.
 * This serializer is a bit strict and will does not handle all ways
 * arrays can be serialized and/or deserialized.  In particular,
 * it will not read arrays unless the arrayType attribute
 * is specified.  In addition,
 * this serializer only deals with arrays that can be statically
 * defined, in other words, arrays of objects, arrays of arrays, etc&hellip;
 * It does not serialize multi-dimensional arrays that are odd-ragged,
 * that is, all dimensions but the first are of different sizes.
 * This doesn't mean that it will not read in such arrays,
 * it just means that it will not write them.
 */
public class SoapEncArray extends SchemaComplexType {

    private static final I18NHelper resources = I18NHelper.getInstance(SoapEncArray.class);

    /**
     * SOAP encoding Array element name.
     */
    public static final QName QNAME_ARRAY = new QName("http://schemas.xmlsoap.org/soap/encoding/", "Array");
    /**
     * SOAP encoding arrayType attribute name.
     */
    public static final QName QNAME_ARRAYTYPE = new QName("http://schemas.xmlsoap.org/soap/encoding/", "arrayType");
    /**
     * SOAP encoding offset attribute name.
     */
    public static final QName QNAME_OFFSET = new QName("http://schemas.xmlsoap.org/soap/encoding/", "offset");
    /**
     * SOAP encoding position attribute name.
     */
    public static final QName QNAME_POSITION = new QName("http://schemas.xmlsoap.org/soap/encoding/", "position");
    /**
     * XML element name used to wrap array elements. Because all array
     * elements have open content, any name will do, but we use item.
     */
    public static final QName QNAME_ITEM = new QName("", "item");

    private static final Integer MINUS1 = new Integer(-1);

    private QName itemType;
    private DimSpec dimSpec;
    private SoapEncArray componentSerializer;

    /**
     * Construct serializer/deserializer for a SOAP encoded array.  If
     * this is an array of arrays, this will construct a component
     * array serializer as well.
     * @param name the name of this array.
     * @param arrayType type string of the array (i.e., the arrayType
     * attribute value).
     * @param namespaces the namespaces at the point of definition,
     * used to resolve the type string to a QName (the type string may
     * use a qualified name).
     */
    public SoapEncArray(SchemaRegistry aRegistry, QName name, String arrayType, NamespaceLookup namespaces) throws SchemaException {
        super(aRegistry, name);
        init(arrayType, namespaces);
    }

    /**
     * Construct serializer/deserializer for a SOAP encoding array
     * as a type entry in the type map.  All arrays are mapped to
     * this item.
     */
    public SoapEncArray(SchemaRegistry aRegistry) throws SchemaException {
        super(aRegistry, QNAME_ARRAY);
    }

    /**
     * The dimension spec is a string representing an array of the form
     * xsd:base[d1][d2]&hellip; where the d<em>i</em> are integer fields.
     */
    void init(String arrayType, NamespaceLookup namespaces) throws SchemaException {
        //
        // Separate base type from its dimensions.
        //
        int pos = arrayType.indexOf('[');
        if (pos <= 0) {
            throw new SchemaException(resources.msg("soap.v11.encoding.missingbr", getName()));
        }
        String baseType = arrayType.substring(0, pos);
        itemType = QNameUtils.createQName(baseType, namespaces);

        //
        // Parse the record spec into a dimension object.
        //
        try {
            dimSpec = getDimensions(arrayType.substring(pos));
            if (dimSpec.isArrayOfArray) {
                //
                // We can deal with arrays of arrays.
                // (Multi-dims, but where each element
                // is a reference, not an inlined
                // array).
                //
                pos = arrayType.lastIndexOf("[");
                String compArrayType = arrayType.substring(0, pos);
                componentSerializer =
                    new SoapEncArray(
                        getSchemaRegistry(),
                        SoapEncSchemaCompiler.QNAME_SOAPENC_ARRAY,
                        compArrayType,
                        namespaces);
            }
        } catch (SerializationException e) {
            throw new SchemaException(e.getMessage(), e);
        }
    }

    /**
     * Get an array of dimensions from a type string.  The array contains
     * values, one for each dimension.  If a dimension is less than 0,
     * the dimension size is not specified.
     */
    static DimSpec getDimensions(String aDimString) throws SerializationException {
        String dimString = aDimString;
        if (dimString.charAt(0) == '[' && dimString.charAt(dimString.length()-1) == ']') {
            //
            // Spec looks okay, but what are the sizes.
            //
            List dims = new LinkedList();
            while (dimString.length() > 0) {
                int end = dimString.indexOf(']');
                String size = dimString.substring(1, end);
                dimString = dimString.substring(end+1);
                if (size.length() == 0) {
                    dims.add(MINUS1);
                    continue;
                }
                while ((end = size.indexOf(',')) >= 0) {
                    String tmpSize = size.substring(0, end);
                    size = size.substring(end+1);
                    if (tmpSize.length() == 0) {
                        dims.add(MINUS1);
                    } else {
                        dims.add(new Integer(tmpSize));
                    }
                }
                dims.add((size.length() > 0) ? new Integer(size) : MINUS1);
            }
            int[] dimArray = new int[dims.size()];
            for (int i=0; i<dimArray.length; i++) {
                dimArray[i] = ((Integer)dims.get(i)).intValue();
            }
            boolean isArrayOfArray = dimArray.length > 1 && aDimString.indexOf("][") > 0;
            return new DimSpec(dimArray, isArrayOfArray, aDimString);
        } else {
            //
            // Bad data;
            //
            throw new SerializationException(resources.msg("soap.v11.encoding.illegaldim", dimString));
        }
    }

    public void serialize(Object value, CCSerializerOutput output) throws SerializationException {

        if (value == null) {
            //
            // User the default unassigned implicitly by having no content
            //
            return;
        }

        XmlWriter writer = ((XmlWriter)output);

        boolean isMultiDim = dimSpec.dims.length > 1 && !dimSpec.isArrayOfArray;
        Class clazz = value.getClass();

        CCSerializer itemSerializer;
        if (!isMultiDim) {
            //
            // Easy cases - all arrays.
            //
            clazz = clazz.getComponentType();
            itemSerializer = componentSerializer;
        } else {
            for (int i=0; i<dimSpec.dims.length; i++) {
                if (!clazz.isArray()) {
                    throw new SerializationException(
                        resources.msg("soap.v11.encoding.arraydepth", itemType, new Integer(i), new Integer(dimSpec.dims.length)));
                }
                clazz = clazz.getComponentType();
            }
            itemSerializer = writer.getSerializer(null, itemType);
        }

        //
        // Create serializer from ref if we have it, otherwise create it.
        //
        if (itemSerializer == null || !itemSerializer.canHandleClass(clazz)) {
            itemSerializer = writer.getSerializer(clazz, itemType);
            if (itemSerializer == null) {
                throw new SerializationException(
                    resources.msg("soap.v11.encoding.array.noser", clazz.getName(), value.getClass().getName()));
            }
        }

        //
        // Write size into the type string as the array is spat out.
        //
        QName itemQName = itemType != null ? itemType : itemSerializer.getXmlType();
        int count = Array.getLength(value);
        String dimString = makeDimString(value, count, dimSpec.dims, dimSpec.isArrayOfArray);
        String arrayType = writer.getQNameAsString(itemQName, false) + dimString;
        writer.addAttribute(QNAME_ARRAYTYPE, arrayType);

        //
        // Two different write methods- one for multideminsional and one for single dim.
        //
        if (!isMultiDim || dimSpec.dims.length == 1) {
            //
            // Single Dim
            // Write each array element without a gap (no offsets).
            //
            for (int i=0; i<count; i++) {
                Object val = Array.get(value, i);
                CCSerializer ser = itemSerializer;
                if (val != null && !ser.canHandleClass(val.getClass())) {
                    //
                    // Class derived, we need to get the serializer for
                    // the type to render the element correctly.
                    //
                    ser = writer.getSerializer(val.getClass(), null);
                }
                writer.writeElement(QNAME_ITEM, val, ser);
            }
        } else {
            //
            // Multi-dimensional.
            // We need to keep track of position in each dimension of the array.
            //
            CCSerializer lastItemSerializer = itemSerializer;
            int[] dimPos = new int[dimSpec.dims.length];
            int[] maxPos = new int[dimSpec.dims.length];
            Object arrayObj = value;
            //
            // Calculate number of items in each dimension.
            //
            for (int i=0; i<maxPos.length; i++) {
                maxPos[i] = Array.getLength(arrayObj);
                if (maxPos[i] == 0) {
                    //
                    // Empty dimension, stop here.
                    //
                    return;
                }
                arrayObj = Array.get(arrayObj, 0);
            }

            int col;
            do {
                //
                // Get array to next item in array.
                //
                arrayObj = value;
                for (int i=0; i<dimPos.length; i++) {
                    arrayObj = Array.get(arrayObj, dimPos[i]);
                }

                CCSerializer itemSer = null;
                if (arrayObj == null) {
                    //
                    // Null items are written without a serializer.
                    //
                } else {
                    Class itemClazz = arrayObj.getClass();
                    if (lastItemSerializer.canHandleClass(itemClazz)) {
                        itemSer = lastItemSerializer;
                    } else {
                        if (itemSerializer != lastItemSerializer && itemSerializer.canHandleClass(itemClazz)) {
                            itemSer = itemSerializer;
                        } else {
                            itemSer = writer.getSerializer(itemClazz, null);
                            if (itemSer == null) {
                                throw new SerializationException(resources.msg("soap.v11.encoding.serializer", itemClazz.getName()));
                            }
                        }
                    }
                }
                writer.writeElement(QNAME_ITEM, arrayObj, itemSer);
                if (itemSer != null) {
                    lastItemSerializer = itemSer;
                }

                //
                // Update next item to look at.
                //
                col = dimPos.length;
                while (--col >= 0 && ++dimPos[col] >= maxPos[col]) {
                    dimPos[col] = 0;
                }
            } while (col != -1);
        }
    }

    public Object deserialize(Object existing, Class clazz, CCDeserializerInput input) throws SerializationException {
        if (clazz == null) {
            clazz = javaType.getJavaClass();
        }

        XmlReader reader = ((XmlReader)input);

        //
        // Get the dimensions from the type string.
        //
        Map attrs = reader.getAttributes();
        String type = (String)attrs.remove(QNAME_ARRAYTYPE);
        if (type == null) {
            throw new SerializationException(resources.msg("soap.v11.encoding.arraytype"));
        }

        int pos = type.indexOf('[');
        if (pos <= 0) {
            throw new SerializationException(resources.msg("soap.v11.encoding.arraytypeformat", type));
        }
        String dimStr = type.substring(pos);
        type = type.substring(0, pos);
        DimSpec dimSpec = getDimensions(dimStr);

        //
        // Resolve type string to a QName.
        //
        QName arrayType = reader.getQNameFromString(type);

        //
        // Create array.
        //
        boolean isMultiDim = dimSpec.dims.length > 1 && !dimSpec.isArrayOfArray;
        QName itemQName = getXmlType();
        CCDeserializer itemDeserializer = null;
        Class itemClazz = null;

        if (!isMultiDim && dimSpec.dims.length != 1) {
            itemClazz = clazz.getComponentType();
            if (itemDeserializer == null) {
                itemDeserializer = reader.getDeserializer(itemClazz, null);
            }
            if (itemDeserializer == null) {
                itemDeserializer = reader.getDeserializer(null, arrayType);
                if (itemDeserializer == null && itemQName != null) {
                    itemDeserializer = reader.getDeserializer(null, itemQName);
                }
                if (itemDeserializer != null) {
                    itemClazz = itemDeserializer.getJavaClass();
                    if (itemClazz != null) {
                        //
                        // Need to convert deserialized type back to an array version
                        // to be pedantically correction, although in this case the
                        // exact class you get will not change the persentation or
                        // origional data- it just will make it difficult to get
                        // back to the origional array of arrays.
                        //
                        int dim = dimSpec.dims.length;
                        while (--dim > 0) {
                            //
                            // -1 becauase we have an array above
                            //
                            itemClazz = TypeUtils.componentToArrayClass(itemClazz);
                        }

                        itemDeserializer = reader.getDeserializer(itemClazz, null);
                    }
                }
            }
        } else {
            itemClazz = clazz;
            int dim = dimSpec.dims.length;
            while (--dim >= 0) {
                itemClazz = itemClazz.getComponentType();
            }
            itemDeserializer = reader.getDeserializer(itemClazz, arrayType);
            if (itemDeserializer == null && itemClazz != null) {
                itemDeserializer = reader.getDeserializer(itemClazz, null);
            }
            if (itemDeserializer == null && itemQName != null) {
                itemDeserializer = reader.getDeserializer(null, itemQName);
            }
        }
        if (itemDeserializer == null) {
            throw new SerializationException(resources.msg("soap.v11.encoding.deserializer", itemType, itemType));
        }

        if (isMultiDim) {
            //
            // Multidimensional arrays are handled in a separate
            // method for simplicity.
            //
            return deserializeMultiDim(dimSpec, reader, clazz, itemDeserializer);
        }

        Object arrayObj = null;
        List tmpList = null;
        if (dimSpec.dims[0] >= 0) {
            arrayObj = Array.newInstance(itemClazz, dimSpec.dims[0]);
        } else {
            tmpList = new ArrayList(20);
        }

        //
        // Enter the array element.
        //
        if (reader.enterElement() != null) {
            //
            // For each element inside, add them to the array.
            // If there is no offset specification, then the
            // element is added to the end of the array.
            //
            int count = 0;
            while (reader.getElementName() != null) {
                //
                // Get offset attribute from the current node.
                //
                attrs = reader.getAttributes();
                String offsetSpec = (String)attrs.remove(QNAME_OFFSET);
                if (offsetSpec != null) {
                    //
                    // XXX - should do some checks in here to
                    // ensure no overflowns and accessing
                    // elements in a bad range.
                    //
                    DimSpec dim = getDimensions(offsetSpec);
                    count = dim.dims[0];
                    if (tmpList != null) {
                        //
                        // Fill in gaps in the temp array.
                        //
                        for (int i=tmpList.size(); i<count; i++) {
                            tmpList.add(null);
                        }
                    }
                }

                //
                // Read the elment and add it to the array.
                //
                Object val = reader.readObject(null, itemClazz, itemDeserializer);
                if (arrayObj != null) {
                    Array.set(arrayObj, count++, val);
                } else {
                    tmpList.add(val);
                }
                reader.nextSibling();
            }
        }
        reader.leaveElement();

        //
        // If we used a temp array, copy the list into the final array.
        //
        if (tmpList != null) {
            int count = tmpList.size();
            arrayObj = Array.newInstance(itemClazz, count);
            for (int i=0; i<count; i++) {
                Array.set(arrayObj, i, tmpList.get(i));
            }
        }

        reader.registerValue(arrayObj);
        return arrayObj;
    }

    private Object deserializeMultiDim(
        DimSpec dimSpec,
        XmlReader reader,
        Class arrayClazz,
        CCDeserializer itemDeserializer)
        throws SerializationException {

        int[] dims = dimSpec.dims;
        Class itemClazz = arrayClazz;
        int cnt = dims.length;
        while (--cnt >= 0) {
            itemClazz = itemClazz.getComponentType();
        }

        Object rootArray = Array.newInstance(itemClazz, dims);

        reader.enterElement();

        //
        // Array of curent position.
        // Start at 0, the start.
        //
        int[] curPos = new int[dims.length];
        int curPosl = curPos.length-1;

        Object curArray = null;

        //
        // For each element inside, add them to the array.
        // If there is no offset specification, then the
        // element is added to the end of the array.
        //
        while (reader.getElementName() != null) {
            //
            // Get offset attribute from the current node.
            //
            Map attrs = reader.getAttributes();
            String offsetSpec = (String)attrs.remove(QNAME_OFFSET);
            if (offsetSpec != null) {
                //
                // XXX - should do some checks in here to
                // ensure no overflowns and accessing
                // elements in a bad range.
                //
                DimSpec dim = getDimensions(offsetSpec);
                curPos = dim.dims;
                if (curPos.length != dims.length) {
                    throw new SerializationException(
                        resources.msg("soap.v11.encoding.invalidoffset", offsetSpec, dimSpec.dimString));
                }
                //
                // Making sure that the current array will get
                // recalculated on the next pass.
                //
                curArray = null;
            }

            //
            // Get the current array.
            //
            if (curArray == null) {
                curArray = rootArray;
                for (int i=0; i<curPosl; i++) {
                    curArray = Array.get(curArray, curPos[i]);
                }
            }

            //
            // Read the element and add it to the array.
            //
            Object val = reader.readObject(null, itemClazz, itemDeserializer);
            reader.nextSibling();

            //
            // Add element into the current array.
            //
            Array.set(curArray, curPos[curPosl], val);

            //
            // Move to the next item.
            //
            int i = curPos.length;
            while (--i >= 0 && ++curPos[i] >= dims[i]) {
                curPos[i] = 0;
                curArray = null;
            }

            //
            // The array is full, stop reading.
            //
            if (i == -1) {
                break;
            }
        }
        reader.leaveElement();

        return rootArray;
    }

    public boolean canHandleXmlType(QName xmlname) {
        return super.canHandleXmlType(xmlname) || QNAME_ARRAY.equals(xmlname);
    }

    public boolean canHandleClass(Class clazz) {
        return clazz.isArray();
    }

    protected String makeDimString(
        Object value, int count, int[] dims, boolean isArrayOfArray)
        throws SerializationException {

        String dimString;
        //
        // This array only defines one dimension, any more
        // dimensions are the responsibility of the items. So
        // generate the dimension string from the count.
        //
        if (dims.length == 1) {
            dimString = "[" + count + "]";
        } else if (isArrayOfArray) {
            //
            // We have dimensions, but each item is a reference to
            // an array. So we can generate a regular size spec for
            // this array (dims next to eachother).
            //
            StringBuffer sb = new StringBuffer(12);
            for (int i=1; i<dims.length; i++) {
                sb.append("[]");
            }
            sb.append('[').append(count).append(']');
            dimString = sb.toString();
        } else {
            //
            // Multi-dimension.
            // We will look at each array for each dimension and get
            // the length.  The dimension string will have the number
            // of dimensions and the size of each dimension.
            //
            // It is possible for a multidim array for an array with a zero
            // size in only one element- we won't handle those atm.
            //
            StringBuffer sb = new StringBuffer(12);
            sb.append('[');
            String sep = "";
            Object arrayObj = value;
            while (arrayObj.getClass().isArray()) {
                int size = Array.getLength(arrayObj);
                sb.append(sep).append(size);
                sep = ",";
                if (size == 0) {
                    break;
                }
                arrayObj = Array.get(arrayObj, 0);
            }
            sb.append(']');
            dimString = sb.toString();
        }
        return dimString;
    }

    //
    // The record structure dimensions provided by a user, ie, user defined array dimensions.
    // For example, consider the dimension string [2,3][] which declares a 2x3 grid of arrays.
    //
    private static final class DimSpec {
        private int[] dims;
        private boolean isArrayOfArray;
        private String dimString;

        DimSpec(int[] aDims, boolean aIaoa, String anDimString) {
            dims = aDims;
            isArrayOfArray = aIaoa;
            dimString = anDimString;
        }

        public int[] getDims() {
            return dims;
        }

        public boolean isArrayOfArray() {
            return isArrayOfArray;
        }

        public String getDimString() {
            return dimString;
        }
    }
}
