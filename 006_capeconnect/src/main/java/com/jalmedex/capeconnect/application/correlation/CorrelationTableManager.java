package com.jalmedex.capeconnect.application.correlation;

import com.jalmedex.capeconnect.module.Module;
import com.jalmedex.capeconnect.module.ModuleException;
import com.jalmedex.capeconnect.module.ModuleRegistry;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class is responsible for serialising and deserialising 
 * <code>ICorrelationTable</code> information to and from a storage 
 * location during stop/ start.
 */
public class CorrelationTableManager implements Module {
	/**
	 * The logger is named after the module name given to the constructor, not after this class.
	 */
	private Logger logger;
	private static final I18NHelper resources = I18NHelper
			.getInstance(CorrelationTableManager.class);
	public static final String DEFAULT_TABLE_KEY = "DefaultCorrelationTable";
	private String name;

	@SuppressWarnings("unchecked")
	private Map tableMap;
    @SuppressWarnings("unchecked")
	private Map tableParamMap;

	/**
	 * Creates a <code>CorrelationTableManager</code> instance.
	 * 
	 * @param name
	 *            the unique name identifying this application-module.
	 */
	@SuppressWarnings("unchecked")
	public CorrelationTableManager(String name) {
		this.name = name;
		logger = LogControl.getLogger(name);
		tableMap = new HashMap();
		tableParamMap = new HashMap();
	}

	public String getName() {
		return name;
	}

	public void start(ModuleRegistry aRegistry, Object moduleParams)
			throws ModuleException {
		logger.info(resources.msg("corrmgr.info.starting", getName()));
		// moduleParams must be a CorrelationTableManagerParameters, or the cast throws
		// ClassCastException.
		CorrelationTableManagerParameters params = (CorrelationTableManagerParameters) moduleParams;
		CorrelationTableParameters tableParams[] = params.getTableParameters();
		// A manager with no tables is a configuration error, so start fails rather than running
		// empty.
		if (tableParams == null || tableParams.length == 0) {
			throw new ModuleException(resources.msg("corrmgr.error.no.tables"));
		}
		// Tables load in configuration order. The first failure aborts start, and tables loaded
		// before it stay in tableMap.
		for (int i = 0; i < tableParams.length; i++) {
			try {
				Class tableClass = Class.forName(tableParams[i]
						.getImplementingClass());
				// The implementing class needs a public no-arg constructor for newInstance.
				ICorrelationTable table = (ICorrelationTable) tableClass
						.newInstance();
				table.load(tableParams[i].getName(), resolveFileStoreLocation(aRegistry, tableParams[i]
						.getProperties()));
				// Both maps are keyed by the name the table reports after load. A second table
				// with the same name replaces the first.
				tableMap.put(table.getName(), table);
				tableParamMap.put(table.getName(), tableParams[i]);
			} catch (Exception exc) {
				throw new ModuleException(resources.msg("corrmgr.error.table.create",
								 tableParams[i].getName(),
								 tableParams[i].getImplementingClass(),
								 exc.getLocalizedMessage()), exc);
			}
			logger.info(resources.msg("corrmgr.info.loaded.table", tableParams[i].getName()));
		}
		logger.info(resources.msg("corrmgr.info.started", getName()));
	}

	@SuppressWarnings("unchecked")
	public void stop() throws ModuleException {
		Iterator iter = new ArrayList(tableMap.keySet()).iterator();
		while (iter.hasNext()) {
			Object key = iter.next();
			// The table is taken out of the manager before drop, so it is gone even if drop
			// throws.
			ICorrelationTable table = removeTable(key);
			try {
				table.drop();
				logger.info(resources.msg("corrmgr.info.dropped.table", key));
			} catch (Exception exc) {
				// do not throw an exception here, it will only prevent subsequent tables being stored
				logger.error(resources.msg("corrmgr.error.table.drop", key, exc), exc);
			}
		}
		logger.info(resources.msg("corrmgr.info.stopped", getName()));
	}

	/**
	 * A relative <code>FileStoreLocation</code> names a file below the server home.
	 */
	@SuppressWarnings("unchecked")
	private Map resolveFileStoreLocation(ModuleRegistry aRegistry, Map properties) {
		String location = (String) properties.get(BasicCorrelationTable.FILE_STORE_LOCATION_KEY);
		if (location != null && aRegistry.getHomeDir() != null && !new File(location).isAbsolute()) {
			properties.put(BasicCorrelationTable.FILE_STORE_LOCATION_KEY,
					new File(aRegistry.getHomeDir(), location).getPath());
		}
		return properties;
	}

	/**
	 * Retrieve an implementation of <code>ICorrelationTable</code> by name.
	 * 
	 * @param tableKey
	 *            the name of the correlation table.
	 * @return the table, or null if no table exists with that name
	 */
	public ICorrelationTable getTable(Object tableKey) {
		// Returns null when no table of that name was loaded.
		return (ICorrelationTable) tableMap.get(tableKey);
	}

    private ICorrelationTable removeTable(Object tableKey)
    {
        // Both maps share the same key, so they are kept in step by removing from both.
        tableParamMap.remove(tableKey);
        return (ICorrelationTable) tableMap.remove(tableKey);
    }

	/**
	 * Retrieve all <code>ICorrelationTable</code> implementations configured
	 * for this application.
	 * 
	 * @return the tables, an empty array will be returned if no tables exist
	 */
	@SuppressWarnings("unchecked")
	public ICorrelationTable[] getTables() {
		ArrayList list = new ArrayList();
		Iterator iter = tableMap.keySet().iterator();
		while (iter.hasNext()) {
			// Keys are table names, and the order follows the HashMap, not the configuration.
			String key = (String) iter.next();
			list.add(tableMap.get(key));
		}
		return (ICorrelationTable[]) list.toArray(new ICorrelationTable[list
				.size()]);
	}

	/**
	 * Retrieve all <code>CorrelationTableParameters</code> java beans.
	 * 
	 * @return the table parameterss, an empty array will be returned if no
	 *         tables exist
	 */
	@SuppressWarnings("unchecked")
	public CorrelationTableParameters[] getTableParameters() {
		ArrayList list = new ArrayList();
		Iterator iter = tableParamMap.keySet().iterator();
		while (iter.hasNext()) {
			String key = (String) iter.next();
			list.add(tableParamMap.get(key));
		}
		return (CorrelationTableParameters[]) list
				.toArray(new CorrelationTableParameters[list.size()]);
	}
}
