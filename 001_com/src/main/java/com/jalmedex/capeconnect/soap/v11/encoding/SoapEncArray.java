/*
 * Reads and writes Java arrays as SOAP 1.1 encoded arrays, whose soapenc:arrayType attribute gives
 * the item type followed by bracketed sizes. init and getDimensions turn a string such as
 * "xsd:int[2,3]" or "xsd:int[][4]" into an item QName and a DimSpec, and for arrays of arrays they
 * build a nested SoapEncArray for the inner type. serialize writes that attribute and then one
 * item element per member. deserialize parses the attribute, picks an item deserializer and fills
 * a fixed array, a growing list, or, through deserializeMultiDim, a rectangular array.
 */
package com.jalmedex.capeconnect.soap.v11.encoding;

import com.jalmedex.capeconnect.CapeConnectException;
import com.jalmedex.resource.ResourceKey;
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
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.xml.NamespaceLookup;
import com.jalmedex.xml.QNameUtils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

public class SoapEncArray extends SchemaComplexType {
    public static final QName QNAME_ARRAY = new QName("http://schemas.xmlsoap.org/soap/encoding/", "Array");
    public static final QName QNAME_ARRAYTYPE = new QName("http://schemas.xmlsoap.org/soap/encoding/", "arrayType");
    public static final QName QNAME_OFFSET = new QName("http://schemas.xmlsoap.org/soap/encoding/", "offset");
    public static final QName QNAME_POSITION = new QName("http://schemas.xmlsoap.org/soap/encoding/", "position");
    /**
     * Every array member is written as an element with this name in no namespace.
     */
    public static final QName QNAME_ITEM = new QName("", "item");
    /**
     * Marks a size left empty in the brackets, meaning it is not given.
     */
    private static final Integer MINUS1 = new Integer(-1);

    /**
     * The item type and the parsed dimensions come from the arrayType string, and both stay null
     * until init runs.
     */
    private QName itemType;
    private DimSpec dimSpec;
    /**
     * Set only for arrays of arrays; it handles the inner array type, for example "xsd:int[]" when
     * the declared type is "xsd:int[][4]".
     */
    private SoapEncArray componentSerializer;

    public SoapEncArray(SchemaRegistry registry, QName name, String arrayType, NamespaceLookup namespaces) throws SerializationException {
        super(registry,name);
        init(arrayType, namespaces);
    }

    public SoapEncArray(SchemaRegistry registry){
        super(registry,QNAME_ARRAY);
    }

    void init(String arrayType, NamespaceLookup namespaces) throws SerializationException {
        // index <= 0 rejects a string with no bracket and also one that starts with a bracket and
        // so names no item type.
        int index = arrayType.indexOf('[');
        if (index <= 0) {
            throw new SchemaException(CapeConnectException.BUNDLE, new ResourceKey("capeconnect.soap.v11.encoding.missingbr"), new Object[]{arrayType, getName()}, (Throwable) null);
        }
        String itemTypeString = arrayType.substring(0, index);
        itemType = QNameUtils.createQName(itemTypeString, namespaces);
        dimSpec = getDimensions(arrayType.substring(index));
        if (dimSpec.isArrayOfArray) {
            // The inner type keeps every bracket group except the last, so "xsd:int[][4]" gives
            // "xsd:int[]". A nested SoapEncArray parses it again, and it nests further while more
            // groups remain.
            int last = arrayType.lastIndexOf("[");
            String subType = arrayType.substring(0, last);
            componentSerializer = new SoapEncArray(getSchemaRegistry(),SoapEncSchemaCompiler.QNAME_SOAPENC_ARRAY, subType, namespaces);
        }
    }

    /**
     * Holds one size per dimension, with -1 where a size is unspecified. It also records whether
     * the sizes came in separate bracket groups, and keeps the original text for error messages.
     */
    private static final class DimSpec {
        DimSpec(int[] dims, boolean isArrayOfArray, String dimString) {
            this.dims = dims;
            this.isArrayOfArray = isArrayOfArray;
            this.dimString = dimString;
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

        private int[] dims;
        private boolean isArrayOfArray;
        private String dimString;
    }

    /**
     * Splits the text at each ']' into bracket groups and each group at commas, so "[2,3]" gives
     * {2,3}, "[][4]" gives {-1,4} and "[,]" gives {-1,-1}. The input must start with '[' and end
     * with ']'; otherwise a SerializationException is raised.
     */
    static DimSpec getDimensions(String aDimString) throws SerializationException {
        String dimString = aDimString;
        if (dimString.charAt(0) == '[' && dimString.charAt(dimString.length() - 1) == ']') {
            List list = new LinkedList();
            while (dimString.length() > 0) {
                int index = dimString.indexOf(']');
                String current = dimString.substring(1, index);
                dimString = dimString.substring(index + 1);
                if (current.length() == 0) {
                    list.add(MINUS1);
                } else {
                    while ((index = current.indexOf(',')) >= 0) {
                        String dim = current.substring(0, index);
                        current = current.substring(index + 1);
                        if (dim.length() == 0) {
                            list.add(MINUS1);
                        } else {
                            list.add(new Integer(dim));
                        }
                    }
                    list.add(current.length() > 0 ? new Integer(current) : MINUS1);
                }
            }
            int[] result = new int[list.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = ((Integer) list.get(i)).intValue();
            }
            // Only several separate bracket groups mark an array of arrays; a single group with
            // commas, like "[2,3]", is a true multi-dimensional array.
            boolean isArrayOfArray = result.length > 1 && aDimString.indexOf("][") > 0;
            return new DimSpec(result, isArrayOfArray, aDimString);
        }
        throw new SerializationException(CapeConnectException.BUNDLE, new ResourceKey("capeconnect.soap.v11.encoding.illegaldim"), new Object[]{dimString}, (Throwable) null);
    }

    /**
     * A null value writes no attribute and no items.
     */
    public void serialize(Object value, CCSerializerOutput output) throws SerializationException {
        if (value == null) {
            return;
        }
        XmlWriter writer = (XmlWriter)output;
        // Multi-dimensional means one bracket group with several sizes. An array of arrays is
        // written as a one-dimensional array whose items are themselves arrays.
        boolean isMultiDim = dimSpec.dims.length > 1 && !dimSpec.isArrayOfArray;
        Class compClass = value.getClass();
        CCSerializer defaultSerializer;
        if (!isMultiDim) {
            compClass = compClass.getComponentType();
            defaultSerializer = componentSerializer;
        } else {
            // Strips one array level per declared dimension to reach the item class, so an int[][]
            // against "[2,3]" yields int. It fails if the value is nested less deeply than the
            // type declares.
            for (int i = 0; i < dimSpec.dims.length; i++) {
                if (!compClass.isArray()) {
                    throw new SerializationException(CapeConnectException.BUNDLE,
                                                     new ResourceKey("capeconnect.soap.v11.encoding.arraydepth"), new Object[]{itemType, new Integer(i), new Integer(dimSpec.dims.length)}, (Throwable) null);
                }
                compClass = compClass.getComponentType();
            }
            defaultSerializer = writer.getSerializer(null, itemType);
        }
        CCSerializer itemSerializer = defaultSerializer;
        // Falls back to a lookup by item class and XML item type when the preferred serializer is
        // missing or cannot take this class.
        if (itemSerializer == null || !itemSerializer.canHandleClass(compClass)) {
            itemSerializer = writer.getSerializer(compClass, itemType);
        }
        QName arrayItemType = itemType;
        if (arrayItemType == null) {
            arrayItemType = itemSerializer.getXmlType();
        }
        int length = Array.getLength(value);
        String dimString = makeDimString(value, length, dimSpec.dims, dimSpec.isArrayOfArray);
        String typeName = writer.getQNameAsString(arrayItemType, false) + dimString;
        writer.addAttribute(QNAME_ARRAYTYPE, typeName);
        if (isMultiDim && dimSpec.dims.length != 1) {
            CCSerializer lastSerializer = itemSerializer;
            int[] current = new int[dimSpec.dims.length];
            int[] max = new int[dimSpec.dims.length];
            Object comp = value;
            // Sizes per level are read by following index 0 down the nesting, so the value is
            // treated as rectangular. The loop stops at the first empty level, which leaves the
            // last size at 0, and then no items are written.
            for (int i = 0; i < max.length; i++) {
                max[i] = comp == null ? 0 : Array.getLength(comp);
                if (max[i] == 0) {
                    break;
                }
                comp = Array.get(comp, 0);
            }
            while (max[max.length - 1] > 0) {
                comp = value;
                for (int i = 0; i < current.length; i++) {
                    comp = Array.get(comp, current[i]);
                }
                // Tries the serializer used for the previous item first, then the item serializer,
                // then a lookup by runtime class. A null member is written with no serializer.
                CCSerializer serializer = null;
                if (comp != null) {
                    Class cls = comp.getClass();
                    if (lastSerializer.canHandleClass(cls)) {
                        serializer = lastSerializer;
                    } else if (itemSerializer != lastSerializer && itemSerializer.canHandleClass(cls)) {
                        serializer = itemSerializer;
                    } else {
                        serializer = writer.getSerializer(cls, null);
                        if (serializer == null) {
                            throw new SerializationException(CapeConnectException.BUNDLE,
                                                             new ResourceKey("capeconnect.soap.v11.encoding.array.noser"), new Object[]{cls.getName()}, (Throwable) null);
                        }
                    }
                }
                writer.writeElement(QNAME_ITEM, comp, serializer);
                if (serializer != null) {
                    lastSerializer = serializer;
                }
                // Advances the index vector like an odometer: the last index grows first and
                // carries left when it reaches its size. For sizes {2,3} the order is
                // (0,0),(0,1),(0,2),(1,0) and so on; after (1,2) every index wraps, col ends at -1
                // and writing stops.
                int col = current.length;
                while (--col >= 0 && ++current[col] >= max[col]) {
                    current[col] = 0;
                }
                if (col == -1) {
                    break;
                }
            }
        } else {
            for (int i = 0; i < length; i++) {
                Object compValue = Array.get(value, i);
                CCSerializer serializer = itemSerializer;
                // A member whose runtime class the item serializer cannot take gets a serializer
                // looked up by that class alone.
                if (compValue != null && (serializer == null || !serializer.canHandleClass(compValue.getClass()))) {
                    serializer = writer.getSerializer(compValue.getClass(), null);
                }
                writer.writeElement(QNAME_ITEM, compValue, serializer);
            }
        }
    }

    public Object deserialize(Object value, Class cls, CCDeserializerInput input) throws SerializationException {
        if (cls == null) {
            cls = getJavaType().getJavaClass();
        }
        XmlReader reader = (XmlReader)input;
        Map attributes = reader.getAttributes();
        // The attribute is removed from the reader's attribute map as it is read, so it is
        // consumed here rather than left among the element's other attributes.
        String arrayType = (String) attributes.remove(QNAME_ARRAYTYPE);
        if (arrayType == null) {
            throw new SerializationException(CapeConnectException.BUNDLE,
                                             new ResourceKey("capeconnect.soap.v11.encoding.noarraytype"), new Object[]{getLocation()},
                                             new BasicLocation(reader.getLocation()));
        }
        int index = arrayType.indexOf('[');
        if (index <= 0) {
            throw new SerializationException(CapeConnectException.BUNDLE,
                                             new ResourceKey("capeconnect.soap.v11.encoding.missingbr"), new Object[]{arrayType, getLocation()},
                                             new BasicLocation(reader.getLocation()));
        }
        String dimString = arrayType.substring(index);
        arrayType = arrayType.substring(0, index);
        DimSpec dims = getDimensions(dimString);
        QName typeName = reader.getQNameFromString(arrayType);
        boolean isMultiDim = dims.dims.length > 1 && !dims.isArrayOfArray;
        QName xmlType = getXmlType();
        CCDeserializer deserializer = null;
        Class compType = null;
        // For plain and multi-dimensional arrays, the item class is the requested class with one
        // array level stripped per dimension. The deserializer is then sought by that class with
        // the item type name, then by the class alone, and finally by this type's own XML type.
        if (isMultiDim || dims.dims.length == 1) {
            compType = cls;
            int i = dims.dims.length;
            while (--i >= 0) {
                compType = compType.getComponentType();
            }
            deserializer = reader.getDeserializer(compType, typeName);
            if (deserializer == null && compType != null) {
                deserializer = reader.getDeserializer(compType, null);
            }
            if (deserializer == null && xmlType != null) {
                deserializer = reader.getDeserializer(null, xmlType);
            }
        } else {
            // For arrays of arrays, when no deserializer fits the component class, one found by
            // XML type supplies a Java class. That class is wrapped into array classes, one level
            // fewer than there are dimensions, and the lookup is repeated with it. For
            // "xsd:int[][3]" and a deserializer for int, this gives int[].
            compType = cls.getComponentType();
            if (deserializer == null) {
                deserializer = reader.getDeserializer(compType, null);
            }
            if (deserializer == null) {
                deserializer = reader.getDeserializer(null, typeName);
                if (deserializer == null && xmlType != null) {
                    deserializer = reader.getDeserializer(null, xmlType);
                }
                if (deserializer != null) {
                    compType = deserializer.getJavaClass();
                    if (compType != null) {
                        for (int i = dims.dims.length; --i > 0; ) {
                            compType = TypeUtils.componentToArrayClass(compType);
                        }
                        deserializer = reader.getDeserializer(compType, null);
                    }
                }
            }
        }
        if (deserializer == null) {
            throw new SerializationException(CapeConnectException.BUNDLE,
                                             new ResourceKey("capeconnect.soap.v11.encoding.deserializer"), new Object[]{compType, itemType},
                                             new BasicLocation(reader.getLocation()));
        }
        if (isMultiDim) {
            return deserializeMultiDim(dims, reader, cls, deserializer);
        }
        List list = null;
        Object array = null;
        // A known first size fixes the array up front. An unspecified size collects items in a
        // list, which is copied into an array of the item class at the end.
        if (dims.dims[0] >= 0) {
            array = Array.newInstance(compType, dims.dims[0]);
        } else {
            list = new ArrayList(20);
        }
        if (reader.enterElement() != null) {
            int pos = 0;
            String offset;
            Object item;
            while (reader.getElementName() != null) {
                // Both the offset and position attributes are consumed, and position wins when
                // both appear. Only the first number of the bracketed value becomes the next
                // index.
                offset = (String) reader.getAttributes().remove(QNAME_OFFSET);
                String position = (String) reader.getAttributes().remove(QNAME_POSITION);
                if (position != null) {
                    offset = position;
                }
                if (offset != null) {
                    DimSpec offDim = getDimensions(offset);
                    pos = offDim.dims[0];
                    // Rejects negative positions, including an empty "[]", and positions past the
                    // end of a fixed array.
                    if (pos < 0 || (array != null && pos >= Array.getLength(array))) {
                        throw new SerializationException(CapeConnectException.BUNDLE,
                                                         new ResourceKey("capeconnect.soap.v11.encoding.invalidoffset"), new Object[]{offset, dims.dimString, getLocation()},
                                                         new BasicLocation(reader.getLocation()));
                    }
                    // Pads the list with nulls up to the new position: for an empty list and
                    // position "[3]", three nulls are added and the item becomes index 3.
                    if (list != null) {
                        for (int i = list.size(); i < pos; i++) {
                            list.add(null);
                        }
                    }
                }
                item = reader.readObject(null, compType, deserializer);
                if (array != null) {
                    Array.set(array, pos++, item);
                } else if (pos < list.size()) {
                    list.set(pos++, item);
                } else {
                    list.add(item);
                    pos = list.size();
                }
                reader.nextSibling();
            }
        }
        reader.leaveElement();
        Object result;
        if (list != null) {
            int size = list.size();
            result = Array.newInstance(compType, size);
            for (int i = 0; i < size; i++) {
                Array.set(result, i, list.get(i));
            }
        } else {
            result = array;
        }
        // The finished array is registered with the reader before it is returned.
        reader.registerValue(result);
        return result;
    }

    /**
     * Fills a rectangular array sized from the parsed arrayType, taking items in row-major order.
     * comp caches the innermost row that current points into, and it is cleared whenever an offset
     * or a carry changes the row. Only the offset attribute is recognised here, not position.
     */
    private Object deserializeMultiDim(DimSpec dimSpec, XmlReader reader, Class arrayCls, CCDeserializer deserializer) throws SerializationException {
        int[] dims = dimSpec.dims;
        Class compType = arrayCls;
        int i = dims.length;
        while (--i >= 0) {
            compType = compType.getComponentType();
        }
        Object result = Array.newInstance(compType, dims);
        reader.enterElement();
        String offset;
        int[] current = new int[dims.length];
        int currentLenM1 = current.length - 1;
        Object comp = null;
        while (reader.getElementName() != null) {
            offset = (String) reader.getAttributes().remove(QNAME_OFFSET);
            if (offset != null) {
                DimSpec offDim = getDimensions(offset);
                current = offDim.dims;
                // An offset must give one index per dimension, each within its size, for example
                // "[1,0]" for a {2,3} array.
                if (current.length != dims.length || !isWithin(current, dims)) {
                    throw new SerializationException(CapeConnectException.BUNDLE,
                                                     new ResourceKey("capeconnect.soap.v11.encoding.invalidoffset"), new Object[]{offset, dimSpec.dimString, getLocation()},
                                                     new BasicLocation(reader.getLocation()));
                }
                comp = null;
            }

            if (comp == null) {
                comp = result;
                for (int i1 = 0; i1 < currentLenM1; i1++) {
                    comp = Array.get(comp, current[i1]);
                }
            }
            Object value = reader.readObject(null, compType, deserializer);
            reader.nextSibling();
            Array.set(comp, current[currentLenM1], value);
            int col = current.length;
            // Uses the same odometer step as serialize: with sizes {2,2}, after (0,1) the last
            // index wraps, comp is cleared and the next item goes to row 1. Once every index
            // wraps, the array is full and reading stops.
            while (--col >= 0 && ++current[col] >= dims[col]) {
                current[col] = 0;
                comp = null;
            }
            if (col == -1) {
                break;
            }
        }
        reader.leaveElement();
        return result;
    }

    /**
     * Returns true only when every coordinate lies in [0, size) for its dimension.
     */
    private static boolean isWithin(int[] position, int[] dims) {
        for (int i = 0; i < position.length; i++) {
            if (position[i] < 0 || position[i] >= dims[i]) {
                return false;
            }
        }
        return true;
    }

    public boolean canHandleXmlType(QName xmlType) {
        return super.canHandleXmlType(xmlType) || QNAME_ARRAY.equals(xmlType);
    }

    public boolean canHandleClass(Class checkClass) {
        return checkClass.isArray();
    }

    /**
     * Builds the bracket part of the written arrayType from the value's actual sizes. One
     * dimension gives "[5]". An array of arrays gives one "[]" per extra dimension and then the
     * outer length, such as "[][4]". Otherwise the sizes come from following index 0 at each
     * level, so int[2][3] gives "[2,3]", and every level after an empty one is 0.
     */
    protected String makeDimString(Object value, int length, int[] dims, boolean isArrayOfArray) throws SerializationException {
        String result;
        if (dims.length == 1) {
            result = "[" + length + "]";
        } else if (isArrayOfArray) {
            StringBuffer buf = new StringBuffer(12);
            for (int i = 1; i < dims.length; i++) {
                buf.append("[]");
            }
            buf.append('[').append(length).append(']');
            result = buf.toString();
        } else {
            StringBuffer buf = new StringBuffer(12);
            buf.append('[');
            String comma = "";
            Object array = value;
            for (int i = 0; i < dims.length; i++) {
                int dim = array == null ? 0 : Array.getLength(array);
                buf.append(comma).append(dim);
                comma = ",";
                array = dim > 0 ? Array.get(array, 0) : null;
            }
            buf.append(']');
            result = buf.toString();
        }
        return result;
    }
}
