package com.jalmedex.xml.dom;

import com.jalmedex.utils.I18NHelper;

import org.w3c.dom.CharacterData;
import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Abstract node which contains only character data.
 */
public abstract class CCCharacterData extends CCChildNode implements CharacterData
{
    private static final long serialVersionUID = -5987265936275231626L;

    /**
     * Messages come from CCAttr's bundle, so these keys must exist there.
     */
    private static final I18NHelper resources =
        I18NHelper.getInstance(CCAttr.class);

    /**
     * Starts as "" and init maps null to "", but setData stores null unchanged; the null checks
     * below cover that case.
     */
    String data = "";

    /**
     * Constructs a node with empty data.
     */
    CCCharacterData()
    {
    }

    /**
     * Constructs a node containing specified data.
     */
    CCCharacterData(CCDocument owner, String data)
    {
        initCharacterData(owner, data);
    }

    /**
     * Initializes all the data fields of this instance.
     */
    final void initCharacterData(CCDocument owner, String data)
    {
        super.initChildNode(owner);

        this.data = (data == null) ? "" : data;
    }

    /**
     * Returns the character data.
     */
    public String getData() throws DOMException
    {
        return data;
    }

    /**
     * Sets the character data.
     */
    public void setData(String data) throws DOMException
    {
        checkModifiable("setData");
        this.data = data;
    }

    /**
     * Returns the specified substring.
     */
    public String substringData(int start, int length) throws DOMException
    {
        if (data == null) {
            throw new DOMException(DOMException.INDEX_SIZE_ERR,
                resources.msg("xml.dom.chardata.nodata"));
        }
        // start may not exceed the length; start == length gives an empty string.
        if (start < 0 || start > data.length()) {
            throw new DOMException(DOMException.INDEX_SIZE_ERR,
                resources.msg("xml.dom.chardata.start"));
        }
        if (length < 0) {
            throw new DOMException(DOMException.INDEX_SIZE_ERR,
                resources.msg("xml.dom.chardata.negative"));
        }

        // Running past the end is clipped: "hello" with start 3 and length 10 gives "lo". The
        // remaining length is compared, so a start + length beyond the int range is clipped too.
        int last = start + length;

        return (length > data.length() - start) ? data.substring(start)
                        : data.substring(start, last);
    }

    /**
     * Appends to this node.
     */
    public void appendData(String string) throws DOMException
    {
        checkModifiable("appendData");
        // Null or empty input is a no-op, but only after checkModifiable has run.
        if (string == null || string.length() == 0)
            return;
        if (data == null) {
            setData(string);
            return;
        }
        setData(data + string);
    }

    /**
     * Inserts data into the character data at the specified offset.
     */
    public void insertData(int offset, String string) throws DOMException
    {
        // An insert is a replace of zero characters at offset.
        _replaceData(offset, 0, string, "insertData");
    }

    /**
     * Deletes a range of data from the character data.
     */
    public void deleteData(int offset, int count) throws DOMException
    {
        // lengths < 0 get rejected by common code
        _replaceData(offset, count, "", "deleteData");
    }

    /**
     * Replaces the character data at the specified offset.
     */
    public void replaceData(int offset, int count,
                    String string) throws DOMException
    {
        _replaceData(offset, count, string, "replaceData");
    }

    // shared code for "replace", "insert", and "delete" operations
    private void _replaceData(int offset, int count, String string,
                    String methodName) throws DOMException
    {
        // With null data, the whole value becomes string and offset and count are not checked.
        if (data == null) {
            setData(string);
            return;
        }

        // offset may not exceed the length; offset == length works at the end of the data.
        if (offset < 0 || offset > data.length()) {
            throw new DOMException(DOMException.INDEX_SIZE_ERR,
                resources.msg("xml.dom.chardata.index", methodName));
        }
        if (count < 0) {
            throw new DOMException(DOMException.INDEX_SIZE_ERR,
                resources.msg("xml.dom.chardata.neglen", methodName));
        }

        int last = offset + count;

        // A count running past the end is clipped: "hello" with offset 1, count 10 and "X" gives
        // "hX".
        if (count > data.length() - offset)
            last = data.length();
        // Goes through setData, so the modifiable check and any subclass override of setData
        // apply.
        setData(data.substring(0, offset) + string + data.substring(last));
    }

    /**
     * <b>DOM L1</b>
     * Returns the node value (data).
     */
    public String getNodeValue() throws DOMException
    {
        return data;
    }

    /**
     * <b>DOM L1</b>
     * Sets the node value (data).
     */
    public void setNodeValue(String nodeValue) throws DOMException
    {
        checkModifiable("setNodeValue");
        setData(nodeValue);
    }

    /**
     * One shared empty list, because character data nodes never have children.
     */
    private static final NodeList EMPTY_NODE_LIST =
        new NodeList()
    {
        public Node item(int i)
        {
            return null;
        }

        public int getLength()
        {
            return 0;
        }
    };

    public NodeList getChildNodes()
    {
        return EMPTY_NODE_LIST;
    }

    /**
     * <b>DOM L2</b>
     * Returns the length of the string data.
     */
    public int getLength()
    {
        return (data == null) ? 0 : data.length();
    }
}
