package com.jalmedex.capeconnect.application.correlation;

/**
 * A java bean representation of the <code>CorrelationTableManager</code> tag 
 * in the <code>ApplicationDescriptor.xml</code> file. 
 * <pre>
 *  ...
 *  &lt;configuration&gt;
 *	  &lt;CorrelationTableManager&gt;
 *	    &lt;Table Name="<strong>DefaultCorrelationTable</strong>" Description=""&gt;
 *		  &lt;ImplementingClass&gt;com.jalmedex.capeconnect.application.correlation.BasicCorrelationTable&lt;/ImplementingClass&gt;
 *		  &lt;Properties&gt;
 *			&lt;Property Name="FileStoreLocation" Value="{app-properties-dir}/CorrelationTables/CCRC_Basic_Local.ctf" /&gt;
 *			&lt;Property Name="TableReaderWriterClass" Value="com.jalmedex.capeconnect.application.correlation.SimpleXMLTableReaderWriter" /&gt;
 *		  &lt;/Properties&gt;
 *		&lt;/Table&gt;
 *	    ...
 *	  &lt;/CorrelationTableManager&gt;
 *	  ...
 *  &lt;/configuration&gt;
 *  ...
 * </pre>
 */
public class CorrelationTableManagerParameters
{
	/**
	 * The array is held by reference. CorrelationTableManager.start rejects a null or empty array.
	 */
	private CorrelationTableParameters[] table;
	
	public CorrelationTableParameters[] getTableParameters()
	{
		return table;
	}

	public void setTableParameters(CorrelationTableParameters[] tableParameters)
	{
		// The caller's array is stored without copying, so later changes to it are seen here.
		table = tableParameters;
	}
}
