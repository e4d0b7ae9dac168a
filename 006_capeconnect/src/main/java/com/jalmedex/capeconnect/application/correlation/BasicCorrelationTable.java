package com.jalmedex.capeconnect.application.correlation;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is the default implementation of a <code>CorrelationTable</code>.
 * To use this class for the "DefaultCorrelationTable" that is attached to an
 * Asynchronous application:
 * <pre>
 * &lt;CorrelationTableManager&gt;
 *   &lt;Table Name="DefaultCorrelationTable" Description="Optional value"&gt;
 *     &lt;ImplementingClass&gt;
 *     		com.jalmedex.capeconnect.application.correlation.BasicCorrelationTable
 *     	 &lt;/ImplementingClass&gt;
 *     &lt;Properties&gt;
 *       &lt;Property Name="FileStoreLocation" Value="{app-properties-dir}/CorrelationTables/myLocalStore.ctf" /&gt;
 *       &lt;Property Name="TableReaderWriterClass"
 *               Value="com.jalmedex.capeconnect.application.correlation.SimpleXMLTableReaderWriter" /&gt;
 *     &lt;/Properties&gt;
 *   &lt;/Table&gt;
 * &lt;/CorrelationTableManager&gt;
 * </pre>
 * The <code>FileStoreLocation</code> property is a reference to the file that
 * is used by a table reader/writer (in the above example, the
 * <code>SimpleXMLTableReaderWriter</code> class) to store corelation entries.
 * The <code>TableReaderWriterClass</code> property specifies the fully-qualified
 * name of the class that reads and writes correlation entries from the data
 * store (in this case, a simple XML file). The class name must refer to a
 * class that implements the <code>ICorrelationTableReaderWriter</code> class.
 */
public class BasicCorrelationTable implements ICorrelationTable
{
	private static final Logger logger = LogControl.getLogger(BasicCorrelationTable.class);
	private static final I18NHelper resources = I18NHelper.getInstance(BasicCorrelationTable.class);

	public static final String FILE_STORE_LOCATION_KEY = "FileStoreLocation";
	public static final String TABLE_READER_WRITER_CLASS_KEY = "TableReaderWriterClass";

	private String name;
	@SuppressWarnings("unchecked")
	private Map table;
    @SuppressWarnings("unchecked")
	private Map propertiesMap;

	ICorrelationTableReaderWriter readerWriter;

	/**
	 * All concrete implements of the <code>ICorrelationTable</code> interface
	 * must define a no-arg constructor for use with reflection.
	 */
	public BasicCorrelationTable()
	{
		// required for implementattion class
	}

	@SuppressWarnings("unchecked")
	public void load(String name, Map properties) throws Exception
	{
		// A new synchronized map is made on every load, so loading again drops any entries held in
		// memory before the reader/writer refills it. The map's own lock gives the thread safety
		// the interface requires.
		this.table = Collections.synchronizedMap(new HashMap());
		this.name = name;
        this.propertiesMap = properties;
		String storeFileName = (String)propertiesMap.get(FILE_STORE_LOCATION_KEY);
		String rwClassName = (String) propertiesMap.get(TABLE_READER_WRITER_CLASS_KEY);
		// Only null is rejected for the store location, while a blank reader/writer class name is
		// rejected too. Both checks run before any class is loaded.
		if (storeFileName == null)
		{
			throw new RuntimeException(resources.msg("corrtbl.error.config", FILE_STORE_LOCATION_KEY));
		}
        if (StringUtils.isNullOrEmpty(rwClassName, true))
        {
			throw new RuntimeException(resources.msg("corrtbl.error.config", TABLE_READER_WRITER_CLASS_KEY));
        }
		// create instance of the implementing class
		Class cls = Class.forName(rwClassName);
		// The reader/writer class needs a public constructor matching CONSTRUCTOR_PARAMETER_TYPES.
		// It is called with the single File argument built on the next line.
		Constructor constructor = cls.getConstructor(ICorrelationTableReaderWriter.CONSTRUCTOR_PARAMETER_TYPES);
		Object[] objArray = new Object[] { new File(storeFileName) };
		readerWriter = (ICorrelationTableReaderWriter) constructor.newInstance(objArray);
		// This must come after the map is created and readerWriter is assigned, because
		// readToTable fills this same table.
		readerWriter.readToTable(this);
	}

	public void drop() throws Exception
	{
		// Calling drop before a successful load fails here with a message, since there is no
		// reader/writer to write through.
		if (readerWriter == null)
		{
			throw new RuntimeException(resources.msg("corrtbl.error.not_initialised"));
		}
		// Drop writes the entries out through the reader/writer; the map itself is not cleared
		// here.
		readerWriter.writeFromTable(this);
	}

	public String getName()
	{
		return name;
	}

	public void putEntry(Object key, Object entry)
	{
		table.put(key, entry);
	}

	public Object removeEntry(Object key)
	{
		return table.remove(key);
	}

	public Object getEntry(Object key)
	{
		return table.get(key);
	}

	@SuppressWarnings("unchecked")
	public Collection getAllEntries()
	{
		// This returns the map's live values view, not a copy, so later puts and removes show
		// through it.
		return table.values();
	}

	public int size()
	{
		return table.size();
	}

	public synchronized void clear()
	{
		table.clear();
	}
}
