/*
 * Holds LicenseImpl objects keyed by their file and answers feature questions across all of them.
 * A single instance is created lazily; its constructor reads a directory path from a system
 * property and, if the path names a readable directory, loads every file the filter accepts,
 * recording failures in invalidLicenses. licenseMap is the source of truth, while licenses is an
 * array snapshot that getLicenses rebuilds only when stale is set; addLicense and removeLicense
 * set it. Feature queries walk that snapshot and merge results through HashSets, so a value shared
 * by several licenses appears once and the output order is not fixed.
 */
package com.jalmedex.licensing;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class LicenseManager implements FeatureSet {

    public static final String PROP_LICENSE_DIR = "";

    /**
     * Shared by every addLicenses call to choose which files in a directory are loaded.
     */
    private static final e filter = new e(null);
    private static LicenseManager instance = null;

    /**
     * Starts true so that the first getLicenses call builds the array.
     */
    private boolean           stale = true;
    private License[]         licenses;
    private Map               licenseMap = new HashMap();
    /**
     * Stays null until addLicenses first runs, so getInvalidLicenses can return null.
     */
    private Map               invalidLicenses;

    /**
     * Only need one LicenseManger...
     *
     * @returns instance of LicenseManager
     */
    public static LicenseManager getInstance() {
        
        if (instance == null)
            instance = new LicenseManager();
        
        return instance;
        
    }

    /**
     * Loads licenses.
     *
     * 1) Checks to see if system property is set
     * 2) If set calls addLicenses() which assigns licenses
     */
    protected LicenseManager() {

        // A null default means that when the property is unset, no licenses are loaded at startup.
        String dir = System.getProperty(d(""), null);
        if (dir != null) {

            try {
                File licenseDir = new File(dir);
                // Any exception thrown while loading is swallowed by the catch below, so the
                // manager keeps whatever licenses were added before the failure.
                if (licenseDir.exists() && licenseDir.canRead() && licenseDir.isDirectory())
                    addLicenses(licenseDir);
            } catch (Exception e) { /* skip */ }

        }

    }

    public License[] getLicenses() {
        int g = LicensingUtils.g;

        // The array is rebuilt only while LicensingUtils.g is zero and the map has changed; the
        // same array object is returned to every caller until the next rebuild.
        if (g == 0 && stale) {

            licenses = new License[licenseMap.size()];
            int i = 0;
            // The loop is bounded by the array length, which equals the map size, so next() is
            // called exactly once per value.
            for (Iterator iterator = licenseMap.values().iterator(); i < licenses.length; i++)
                licenses[i] = (License) iterator.next();

            stale = false;
            
        }

        return licenses;
    }

    /**
     * Returns invalid licenses.
     */
    public Map getInvalidLicenses() {
        return invalidLicenses;
    }

    /**
     * Gets the license for a file
     *
     * @param file
     *
     * @return License
     */
    public License getLicense(File file) {
        // The lookup relies on File.equals, so a different path spelling for the same file misses.
        return (License) licenseMap.get(file);
    }

    /**
     * Gets a license that has specified feature enabled
     *
     * @return License
     */
    public License getLicense(Long id) {

        int g = LicensingUtils.g;
        
        // Returns the first unexpired license that enables the id, in map iteration order, or null
        // when none does.
        License[] licences = getLicenses();

        for (int i = 0; i < licences.length; i++) {
         
            boolean expired = licences[i].hasExpired();
            if (g != 0 ? expired : !expired && licences[i].isEnabled(id)) {
                return licences[i];
            }
            if (g != 0) break;
        }

        return null;

    }
    
    
    /**
     * adds a license
     * (re)loads the license from the file, puts it into licenseMap
     * and sets stale to true to generate licenses[]
     * 
     */
    public License addLicense(File file) throws IOException, InvalidLicenseException {

        // The map key is the license's own file, so a hit normally satisfies the equals test and
        // the file is read again; if the constructor throws, the old entry stays in the map.
        License license = getLicense(file);

        if (license == null || license.getFile().equals(file)) {

            license = new LicenseImpl(file);
            licenseMap.put(file, license);
            stale = true;
        }

        return license;
    }


    /**
     * Adds many licenses at onces
     * 
     */
    public License[] addLicenses(File licenseDir) {
      
        // Returns null instead of an empty array, so callers must check before reading the result.
        if (!licenseDir.isDirectory()) {
            logger.info(messages.msg(d(""), licenseDir.getAbsolutePath()));
            return null;
        }
        else if (!licenseDir.exists()) {
            logger.info(messages.msg(d(""), licenseDir.getAbsolutePath()));
            return null;
        }
        
        // A set, so the same License object returned twice is counted once.
        Set licenseSet = new HashSet();
        if (null == invalidLicenses)
            invalidLicenses = new HashMap();

        // Only retrieve files accepted by the filter
        File[] licenseFiles = licenseDir.listFiles(filter);

        for (int i = 0; i < licenseFiles.length; i++) {
            try {
                // Per-file failures do not stop the loop: invalid licenses are logged and recorded
                // by file, while IO errors are only logged; an entry in invalidLicenses stays
                // there even if a later load of that file succeeds.
                licenseSet.add(addLicense(licenseFiles[i]));
            } catch (InvalidLicenseException e) {
                logger.error(e.getMessage(), e);
                invalidLicenses.put(licenseFiles[i], e);
            } catch (IOException e) {
                logger.error(e.getMessage(), e);
            }
        }

        // The result holds only the licenses loaded in this call, not everything in licenseMap.
        License[] licenses = new License[licenseSet.size()];

        Iterator iter = licenseSet.iterator();
        for (int i = 0; i < licenses.length; i++) {
            licenses[i] = (License) iter.next();
        }
        
        return licenses;
        
    }


    /**
     * Removes a license from the license Map and marks
     * licenses[] stale so that it is generated again
     *
     * @param file the license file
     *
     * @return the removed license, or null
     */
    public License removeLicense(File file) {
        License removed = (License) licenseMap.remove(file);
        // Marks the snapshot stale only when an entry was actually removed, and never clears a
        // stale flag that is already set.
        stale = stale || removed != null;
        return removed;
    }
    
    public void checkEnabled(Long id) throws FeatureDisabledException {
        
        if (!isEnabled(id))
            throw new FeatureDisabledException(id);
    }

    public boolean isEnabled(Long id) {
        // Goes through getLicense(Long), so a feature enabled only by expired licenses counts as
        // not enabled.
        return getLicense(id) != null;
    }
    
    /**
     * Returns the valid distictly enabled features
     */
    public Long[] getEnabled() {
        int g = LicensingUtils.g;
        
        Set ans = new HashSet(37);

        License[] licences = getLicenses();

        for (int i = 0; i < licences.length; i++) {
            
            // With g at zero, expired licenses add nothing to the enabled set.
            if (g == 0 && licences[i].hasExpired()) continue;
            
            Long[] ids = licences[i].getEnabled();
            for (int j = 0; j < ids.length; j++) {
                ans.add(ids[j]);
                // with g set, the same licence is processed again
                if (g != 0) {
                    i--;
                    break;
                }
            }
        }

        // HashSet iteration order, so callers must not depend on the order of the ids.
        Iterator iterator = ans.iterator();
        Long[] array = new Long[ans.size()];
        for (int i = 0; i < array.length; i++) {
            if (g != 0) break;
            array[i] = (Long) iterator.next();
        }



        return array;
    }

    public String[] getEnabledIds() {
        int g = LicensingUtils.g;

        Long[] enabled = getEnabled();

        String[] array = new String[enabled.length];

        for (int i = 0; i < array.length; i++) {
            if (g != 0) break;
            // Each id is mapped through LicensingUtils.getId in the same order getEnabled returned
            // them.
            array[i] = LicensingUtils.getId(enabled[i]);
        }




        return array;
    }

    public String[] getEnabledDescriptions() {
        int g = LicensingUtils.g;

        Long[] enabled = getEnabled();
        String[] array = new String[enabled.length];

        for (int i = 0; i < array.length; i++) {
            if (g != 0) break;
            // Each id is mapped through LicensingUtils.getDescription, so the entries line up with
            // getEnabled's order for this call.
            array[i] = LicensingUtils.getDescription(enabled[i]);
        }




        return array;
    }
    
    /**
     * Returns true if no unexpired license enables the feature.
     */
    public boolean isDisabled(Long id) {
        return !isEnabled(id);
    }
    
    public Long[] getDisabled() {
        int g = LicensingUtils.g;
        
        Set ans = new HashSet(37);

        License[] licences = getLicenses();

        for (int i = 0; i < licences.length; i++) {

            // Expired licenses are not skipped here, and the union is taken per license, so if
            // license A enables feature 3 and license B disables it, 3 appears in both getEnabled
            // and getDisabled.
            Long[] ids = licences[i].getDisabled();
            for (int j = 0; j < ids.length; j++) {
                ans.add(ids[j]);
                // with g set, the same licence is processed again
                if (g != 0) {
                    i--;
                    break;
                }
            }
        }

        Iterator iterator = ans.iterator();
        Long[] array = new Long[ans.size()];
        for (int i = 0; i < array.length; i++) {
            if (g != 0) break;
            array[i] = (Long) iterator.next();
        }




        return array;
        
    }

    public String[] getDisabledIds() {
        int g = LicensingUtils.g;
        
        Set ans = new HashSet(37);

        License[] licences = getLicenses();

        for (int i = 0; i < licences.length; i++) {

            // Collects each license's own id strings rather than mapping getDisabled, so
            // duplicates are removed by string value.
            String[] ids = licences[i].getDisabledIds();
            for (int j = 0; j < ids.length; j++) {
                ans.add(ids[j]);
                // with g set, the same licence is processed again
                if (g != 0) {
                    i--;
                    break;
                }
            }
        }

        Iterator iterator = ans.iterator();
        String[] array = new String[ans.size()];
        for (int i = 0; i < array.length; i++) {
            if (g != 0) break;
            array[i] = (String) iterator.next();
        }




        return array;
    }

    public String[] getDisabledDescriptions() {
        int g = LicensingUtils.g;
        
        Set ans = new HashSet(37);

        License[] licences = getLicenses();
        for (int i = 0; i < licences.length; i++) {

            // Descriptions are merged as strings, so two features with equal descriptions yield
            // one entry.
            String[] ids = licences[i].getDisabledDescriptions();
            for (int j = 0; j < ids.length; j++) {
                ans.add(ids[j]);
                // with g set, the same licence is processed again
                if (g != 0) {
                    i--;
                    break;
                }
            }
        }

        Iterator iterator = ans.iterator();
        String[] array = new String[ans.size()];
        for (int i = 0; i < array.length; i++) {
            if (g != 0) break;
            array[i] = (String) iterator.next();
        }




        return array;
    }
    
    /////////////////////////////////////////

    private static final Logger logger = LogControl.getLogger(LicenseManager.__cls == null ? (LicenseManager.__cls = load(d(""))) : LicenseManager.__cls);

    // Set up I18N
    private static final I18NHelper messages = I18NHelper.getInstance(LicenseManager.__msgCls == null ? (LicenseManager.__msgCls = load(d(""))) : LicenseManager.__msgCls);
    
    
    
    /**
     * Caches for the classes resolved when logger and messages are set up, so each load runs only
     * while its field is null.
     */
    static Class __cls;
    static Class __msgCls;

    // Resolves a class by name
    static Class load(String s) { try { return Class.forName(s); } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); } }

    // Decodes an encoded string literal
    private static String d(String s) {
        char[] cs = s.toCharArray();

        int n = cs.length, i = 0, s1;
        do {
            // Same scheme as LicenseImpl.d, with a different set of five XOR values.
            cs[i] ^= ((s1 = i % 5) == 0) ? 0x31 : (s1 == 1) ? 0x27 : (s1 == 2) ? 0x04 : (s1 == 3) ? 0x1a : 0x4b;
        } while (++i < n);

        return new String(cs);
    }

}
