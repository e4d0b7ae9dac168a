package com.jalmedex.licensing;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
* Manages a set of licenses and provides utility methods
* to retrieve information about the currently activated
* set of licenses.
*/
public class LicenseManager implements FeatureSet {
    
	private static final Logger  logger = LogControl.getLogger(LicenseManager.class);
    private static final I18NHelper resources = I18NHelper.getInstance(FeatureSetImpl.class);
	private static final LicenseFilter LICENSE_FILTER = new LicenseFilter();

    private static LicenseManager instance = null;
	
    /**
     * Set by every add and by a removal that found an entry. getLicenses reads it to decide
     * whether to rebuild the array.
     */
    private boolean dirty = true; // whether the licenses array must be rebuilt from licenseMap
    /**
     * Cached snapshot of licenseMap.values(). Callers of getLicenses receive this same array until
     * the next change.
     */
    private License[] licenses; // array of currently loaded licenses.
    /**
     * Keyed by the File passed in, so two File objects for the same path with different spellings
     * give two entries.
     */
    private Map licenseMap = new HashMap(); // map of license files to their licenses.
    /**
     * Stays null until addLicenses runs for the first time. Entries are added but never removed.
     */
    private Map invalidLicenses; // map of license files not formatted correctly to their exceptions.
    
    /**
     * subclasses can instantiate.
     */
    protected LicenseManager(){
    }
        
    /**
    * Return an instance of this class.
    * @return an instance of this class.
    */
    public static LicenseManager getInstance() {
        // getInstance always creates a plain LicenseManager, even though subclasses may exist.
        if (instance == null) {
            instance = new LicenseManager();
        }
        return instance;
    }
	
    /**
    * returns an array of all loaded licenses.
    * @return array of licenses.
    */
    public License[] getLicenses() {
        if (dirty) {
            // The order follows HashMap iteration, so the array has no defined order.
            licenses = new License[licenseMap.size()];
            Iterator iter = licenseMap.values().iterator();
            for (int i = 0; i < licenses.length; i++) {
                licenses[i] = (License) iter.next();
            }
        dirty = false;
        }
        return licenses;
    }
    
    /**
     * applications that generate their own license files may feed 
     * the licensemanager with invalid data.  this would lead to these invalid 
     * licenses being hidden within a bloat of other stuff.  so, they are 
     * placed into this map. to view them just iterate through the map of 
     * license-file objects to java-exception objects.
     * 
     * @return map of invalid-files to exceptions
     */
    public Map getInvalidLicenses(){
        // May return null if addLicenses has never been called.
        return invalidLicenses;
    }
	
    /**
    * Return the license processed from the specified file
    * @param   licensefile a license file. 
    * @return  license created from the specified file or null if no license has been processed
    */
    public License getLicense(File licensefile){
        return (License) licenseMap.get(licensefile);
    }
    
    /**
    * returns the first license for the given feature.
    * @return object reference to the first active license for the given feature.
    */
    public License getLicense(Long feature){
        // "First" means first in getLicenses order, which follows HashMap iteration and is not
        // stable across changes. Expired licenses are skipped.
        License[] lics = getLicenses();
        for (int i = 0; i < lics.length; i++) {
            if (!lics[i].hasExpired() && lics[i].isEnabled(feature)) {
                return lics[i];
            }
        }
        return null;
    }
    
    /**
    * Load a license from file.
    * @param   licensefile a license file. 
    * @return  license created from the specified file
    * @throws IOException exception thrown during processing of license. 
    */
    public License addLicense(File licensefile) throws IOException, InvalidLicenseException {
        License license = getLicense(licensefile);
        // A new LicenseImpl is built when no license is stored for this file or when the stored
        // one reports the same file. In either case the map entry is replaced and the cached array
        // is marked stale.
        if (license == null || license.getFile().equals(licensefile)) {
            license = new LicenseImpl( licensefile);
            licenseMap.put(licensefile,license);
            dirty = true;
        }
        return license;
    }
	
    /**
    * Load licenses from files in the specified directory.
    * @param licensedir a directory of license files to be processed.
    * @return Array of License objects for the license files found in directory licensedir,
    * null if can not load file from specified directory
    */
    public License[] addLicenses(File licensedir) {        

        // only add licenses from licensedir if it is a directory
        if (!licensedir.isDirectory()) {
            logger.info(resources.msg("license.not.dir", licensedir.getAbsolutePath()));
            return null;
        }

        // only add licenses from licensedir if it exists
        if (!licensedir.exists()) {
            logger.info(resources.msg("license.dir.doesnt.exist",licensedir.getAbsolutePath()));
            return null;
        }

        // Holds only the licenses loaded from this directory. Licenses that are equal as License
        // objects appear once.
        Set licenseSet = new HashSet();

        // Created lazily so that getInvalidLicenses can show failures from any directory added so
        // far.
        if (invalidLicenses == null) {
            invalidLicenses = new HashMap();
        }
        
        // add licences into list
        File[] licensefiles = licensedir.listFiles( LICENSE_FILTER);

        for (int i = 0; i < licensefiles.length; i++) {
            try {
                licenseSet.add( addLicense(licensefiles[i]));
            }
            catch (InvalidLicenseException exc) {
                logger.error( exc.getMessage(), exc);
                // Only format failures are recorded here. IOException failures are only logged, so
                // those files appear in neither map.
                invalidLicenses.put( licensefiles[i], exc );
            }
            catch (IOException exc) {
                logger.error( exc.getMessage(),exc);
            }
        }

        // copy into array
        License[] licenses = new License[licenseSet.size()];
        Iterator iter = licenseSet.iterator();
        for ( int i = 0; i < licenses.length; i++) {
            licenses[i] = (License) iter.next();
        }
        return licenses;
    }
	
    /**
    * Remove the license processed from the given file
    * @param   licensefile a license file. 
    * @return  removed license processed from the specified file or null if no license has been processed
    */
    public License removeLicense( File licensefile) {
        License license = (License)licenseMap.remove(licensefile);
        // Removing an unknown file leaves the cached array valid.
        dirty |= license!=null;
        return license;
    }
	
    public void checkEnabled(Long feature) throws FeatureDisabledException {
        // Throws when no unexpired license enables the feature.
        if (!isEnabled(feature))
            throw new FeatureDisabledException(feature);
    }
	
    /**
    * Returns whether the specified feature is enabled by any of the
    * loaded license files.
    * @param feature the feature to check.
    * @return true if the feature id is enabled;
    *         false means do NOT enable the feature.
    */
    public boolean isEnabled(Long feature) {
        // True only if some unexpired license enables the feature.
        return null!= getLicense(feature);
    }
	
    /**
    * Returns the union of the enabled packages defined in the
    * loaded license files.
    * @return the array of enabled features;
    */
    public Long[] getEnabled() {
        Set set = new HashSet(37);
        License[] licenses = getLicenses();
        for (int i = 0; i < licenses.length; i++) {
            // Expired licenses contribute nothing to the enabled set.
            if (!licenses[i].hasExpired()) {
                Long[] enabled = licenses[i].getEnabled();
                for (int j = 0; j < enabled.length; j++) {
                    set.add(enabled[j]);
                }
            }
        }
        // convert set to an array.
        Iterator iter = set.iterator();
        Long[] enabled = new Long[set.size()];
        for (int i = 0; i < enabled.length; i++) {
            enabled[i] = (Long) iter.next();
        }
        return enabled;
    }
    
    /**
    * returns a list of enabled feature ids.
    * @return list of enabled feature ids.
    */
    public String[] getEnabledIds(){
        Long[] enabled = getEnabled();
        String[] uds = new String[enabled.length];
        for (int i = 0; i < uds.length; i++) {
            // Entries are null for codes that have no id mapping.
            uds[i] = LicensingUtils.getId(enabled[i]);
        }
        return uds;
    }
	
    /**
    * returns the user friendly description of an enabled feature.
    * @return the user friendly description of an enabled feature.
    */
    public String[] getEnabledDescriptions(){
        Long[] enabled = getEnabled();
        String[] descriptions = new String[enabled.length];
        for (int i = 0; i < descriptions.length; i++) {
            descriptions[i] = LicensingUtils.getDescription(enabled[i]);
        }
        return descriptions;
    }
    
    /**
    * Returns whether the specified feature is disabled by any of the loaded license files.
    * @param feature the feature to check.
    * @return true if the feature id is disabled;
    *         false means do NOT disable the feature.
    */
    public boolean isDisabled( Long feature) {
        // Based only on isEnabled. The licenses' disabled lists are not consulted.
        return ! isEnabled( feature);
    }

    public Long[] getDisabled() {
        // find the union of the disabled packages
        Set set = new HashSet(37);
        License[] licenses = getLicenses();
        // Unlike getEnabled, this loop includes expired licenses.
        for (int i = 0; i < licenses.length; i++) {
            String[] disabled = licenses[i].getDisabledIds();
            for (int j = 0; j < disabled.length; j++) {
                Long code = LicensingUtils.getCode(disabled[j]);
                // Disabled ids with no known code are dropped here but still appear in
                // getDisabledIds.
                if (code != null) {
                    set.add(code);
                }
            }
        }
        // convert set to an array.
        Iterator iter = set.iterator();
        Long[] disabled = new Long[set.size()];
        for (int i = 0; i < disabled.length; i++) {
            disabled[i] = (Long) iter.next();
        }
        return disabled;
    }
	
	public String[] getDisabledIds() {
		// find the union of the disabled packages
		Set set = new HashSet(37);
        License[] licenses = getLicenses();
		for (int i = 0; i < licenses.length; i++) {
			String[] disabled = licenses[i].getDisabledIds();
			for (int j = 0; j < disabled.length; j++)
				set.add(disabled[j]);
		}
		// convert set to an array.
		Iterator iter = set.iterator();
		String[] disabled = new String[set.size()];
		for (int i = 0; i < disabled.length; i++)
			disabled[i] = (String) iter.next();
		return disabled;
	}

	
    public String[] getDisabledDescriptions() {
        // find the union of the disabled packages
        Set set = new HashSet(37);
        License[] licenses = getLicenses();
        for (int i = 0; i < licenses.length; i++) {
            String[] disabled = licenses[i].getDisabledDescriptions();
            for (int j = 0; j < disabled.length; j++) {
                set.add(disabled[j]);
            }
        }
        // convert set to an array.
        Iterator iter = set.iterator();
        String[] disabled = new String[set.size()];
        for (int i = 0; i < disabled.length; i++) {
            disabled[i] = (String) iter.next();
        }
        return disabled;
    }
    
	/*
	* -------------------------------------------------------- STATIC CLASSES
	*/
	/**
	* accepts only license files (regular files ending in ".txt").
	*/
	private static class LicenseFilter implements FileFilter {
		public boolean accept(File pathname) {
			// A name check only: a directory named x.txt is rejected, but a regular file with any
			// content is accepted.
			return pathname.isFile() && pathname.getName().endsWith(".txt");
		}
	}
	
}
