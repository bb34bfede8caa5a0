/*
 * Keeps the per-user service data: suppliers, a default supplier per service list, the
 * services-list JSON and its parsed form, version strings, cached dynamic field values and context
 * menu options. It also holds transient flags, the current selections and an item cache. Static
 * methods act on one shared instance that reset replaces, while the supplier array is static and
 * outlives reset until clearAll or load replaces it. save writes the persisted part as a single
 * UTF-8 JSON record in an RMS store, and load clears everything and then rebuilds it from the
 * first record.
 */
package sky;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import unnamed.ChargeableServiceInfo;
import unnamed.JsonArray;
import unnamed.JsonException;
import unnamed.JsonObject;
import unnamed.KeyValue;
import unnamed.PaymentDetails;
import unnamed.Progress;
import unnamed.Service;
import unnamed.ServiceOption;
import unnamed.ServiceOptionList;
import unnamed.TextUtil;

public final class ServicesSettings
{	
    /**
     * Replaced wholesale by reset, so an object taken from getInstance before a reset no longer
     * backs the static accessors.
     */
    private static ServicesSettings instance = new ServicesSettings();
    
    /**
     * False until load has opened the record store.
     */
    private boolean loaded;
    
    /**
     * version of the stored data format.
     * The load() method handles data saved with older versions.
     */
    private int storeVersion = 2;
    
    /**
     * name used to store the settings in the RMS
     */
    private String recordStoreName = "SkyCashServices";
    
    /**
     * if true, then some of the data has changed
     */
    private boolean modified;

    /**
     * temporary flags, not saved on RMS
     */
    private Hashtable flags;
    
    /**
     * the currently selected service list
     * may be null
     */
    private KeyValue currentServiceList;

    /**
     * the currently selected settings
     */
    private ServiceOption currentSettings;
    
    /**
     * list of all service lists
     * may be null
     */
    private KeyValue[] serviceLists;
        
    /**
     * Key - service list key
     * Value - ChargeableServiceInfo
     */
    private Hashtable servicesLists;
    
    /**
     * hold the services versions
     * Key : service code
     * Value : service version
     */
    private Hashtable values;
    
    /**
     * Key : service list key
     * Value : JsonObject
     */
    private Hashtable servicesListsJson;
    
    /**
     * the context menu options, keyed by supplier code
     */
    private Hashtable contextMenuOptions;
    
    /**
     * key - service code
     * Value - supplierCode
     */
    private Hashtable defaultSuppliers;
    
    /**
     * all known suppliers
     */
    private static Service[] suppliers;
    
    /**
     * key - field ID, value - last value of the field
     */
    private Hashtable cachedFieldValues;
    
    /**
     * The key the currentItems belong to. getItems answers only for this key, so the cache holds
     * one list at a time; it starts empty with no items.
     */
    private String currentKey;
    private PaymentDetails[] currentItems;
    
    /**
     * Runs once per class load, so reset does not empty the supplier array; clearAll and load do.
     */
    static
    {
        suppliers = new Service[0];
    }
    
    public ServicesSettings()
    {
        flags = new Hashtable();
        defaultSuppliers = new Hashtable();
        servicesLists = new Hashtable();
        values = new Hashtable();
        servicesListsJson = new Hashtable();
        contextMenuOptions = new Hashtable();
        cachedFieldValues = new Hashtable();
        currentItems = null;
        currentKey = "";
    }

    public static ServicesSettings getInstance()
    {
        return instance;
    }

    public static void reset()
    {
        // need to create a new object
        instance = new ServicesSettings();
    }
    
    public static boolean isModified()
    {
        return instance.modified;
    }

    /**
     * Within this class, only this setter and clearAll change the flag.
     */
    public static void setModified(boolean modified)
    {
        instance.modified = modified;
    }

    /**
     * A supplier that was never flagged reads as false.
     */
    public static boolean getFlag(String supplierCode)
    {
        if (instance.flags.containsKey(supplierCode))
        {
            return ((Boolean)instance.flags.get(supplierCode)).booleanValue();
        }
        return false;
    }
    
    /**
     * Flags live only in memory, are not part of save, and a reset drops them.
     */
    public static void setFlag(String supplierCode, boolean flag)
    {
        instance.flags.put(supplierCode, new Boolean(flag));
    }
    
    public static void setSuppliers(Service[] newSuppliers)
    {
        suppliers = newSuppliers;
    }
    
    public static Service[] getSuppliers()
    {
        return suppliers;
    }

    /**
     * Stores the supplier as the default for the current service list's key, so
     * setCurrentServiceList must have been called first.
     */
    public static void setCurrentSupplier(String supplierCode)
    {
        setDefaultSupplier(instance.currentServiceList.key, supplierCode);
    }
    
    /**
     * A null supplier code removes the entry instead, since a Hashtable cannot hold null values.
     */
    public static void setDefaultSupplier(String serviceCode, String supplierCode)
    {
        if (supplierCode == null)
        {
            instance.defaultSuppliers.remove(serviceCode);
        }
        else if (supplierCode != null)
        {
            instance.defaultSuppliers.put(serviceCode, supplierCode);
        }
    }
    
    /**
     * Looks up the default supplier code for the current list's key and scans the suppliers for
     * it. Returns null when no list is selected, when no default is stored, or when no supplier
     * has that code.
     */
    public static Service getCurrentSupplier()
    {
        if (instance == null || instance.currentServiceList == null)
        {
            return null;
        }
        String serviceCode = instance.currentServiceList.key;
        String supplierCode = (String)instance.defaultSuppliers.get(serviceCode);

        for (int i = 0; i < suppliers.length; i++)
        {
            if (suppliers[i].supplierCode.equals(supplierCode))
            {
                return suppliers[i];
            }
        }
        return null;
    }
    
    public static String getValue(String key)
    {
        String s = (String)instance.values.get(key);
        // A missing key reads as an empty string, which updateSupplierFlags treats as having no
        // version.
        return s != null ? s : "";
    }
    
    public static void setValue(String key, String value)
    {
        instance.values.put(key, value);
    }
    
    public static String getMainValue()
    {
        // __MAIN shares the values table with the per-supplier versions, so it is saved and loaded
        // along with them.
        return getValue("__MAIN");
    }
    
    public static void setMainValue(String value)
    {
        instance.values.put("__MAIN", value);
    }

    public static void setServicesList(String key, JsonObject jsonObject) throws AppException
    {
        // A null object drops both the parsed list and its JSON. Otherwise the JSON is parsed
        // before either table is touched, so a parse failure stores nothing, and the raw object is
        // kept for save.
        if (jsonObject == null)
        {
            instance.servicesLists.remove(key);
            instance.servicesListsJson.remove(key);
        }
        else
        {
            ChargeableServiceInfo servicesList = new ChargeableServiceInfo(jsonObject);
            instance.servicesLists.put(key, servicesList);
            instance.servicesListsJson.put(key, jsonObject);
        }
    }
    
    /**
     * 
     * @param key key set in setServicesList
     * @return can be null
     */
    public static ChargeableServiceInfo getServicesList(String key)
    {
        return (ChargeableServiceInfo)instance.servicesLists.get(key);
    }
    
    public static PaymentDetails[] getItems(String key)
    {
        // Returns items only when the key matches the last setItems key; clearItems keeps that key
        // but empties the slot.
        if (instance.currentKey.equals(key))
        {
            return instance.currentItems;
        }
        return null;
    }
    
    public static void clearItems()
    {
        instance.currentItems = null;
    }
    
    public static void setItems(String key, PaymentDetails[] items)
    {
        instance.currentKey = key;
        instance.currentItems = items;
    }
    
    public static void setContextMenuOption(String supplierCode, ServiceOptionList options)
    {
        // A later option list for the same supplier code replaces the earlier one.
        instance.contextMenuOptions.put(supplierCode, options);
    }
    
    /**
     * @param supplierCode
     * @return null if not found or not set
     */
    public static ServiceOptionList getContextMenuOption(String supplierCode)
    {
        if (instance.contextMenuOptions.containsKey(supplierCode))
        {
            return (ServiceOptionList)instance.contextMenuOptions.get(supplierCode);
        }
        return null;
    }
    
    public static void setServiceLists(KeyValue[] serviceLists)
    {
        instance.serviceLists = serviceLists;
    }
    
    public static KeyValue[] getServiceLists()
    {
        return instance.serviceLists;
    }
    
    /**
     * 
     * @param key Supplier custom (dynamic) fields ID
     */
    public static String getCachedFieldValue(String key)
    {
        // The cache key joins the current supplier's service type, its code and the field ID: type
        // A, supplier B and field f give "A.B.f". A current supplier must be resolvable, because
        // it is dereferenced.
        return (String)(instance.cachedFieldValues.get(
                getCurrentSupplier().serviceType + "." +
                getCurrentSupplier().supplierCode + "." +
                key));
    }
    
    public static void setCachedFieldValue(String key, String value)
    {
        instance.cachedFieldValues.put(
                getCurrentSupplier().serviceType + "." +
                getCurrentSupplier().supplierCode + "." +
                key, value);
    }

    /**
     * Must be called on getInstance(), because clearAll and the static setters used below act on
     * the shared instance, while other steps write this object's own fields.
     */
    public final void load() throws AppException
    {
        // must clear all the data before loading, otherwise
        // we may get old data if record is missing or we have a RMS error
        clearAll();

        RecordStore rs = null;
        byte[] bytes = null;
        try
        {
            try
            {
                // Opens the store or creates it; a failure here becomes an AppException before
                // loaded is set.
                rs = RecordStore.openRecordStore(recordStoreName, true);
            }
            catch (Throwable e)
            {
                throw new AppException("errorStore", e, true, "ServicesSettings:load:1");
            }

            try
            {
                //
                // enumerate all records and use the first one
                RecordEnumeration en = rs.enumerateRecords(null, null, false);
                if (en.hasNextElement())
                {
                    bytes = en.nextRecord();
                }
                else
                {
                    // no record stored yet
                    throw new NullPointerException();
                }
            }
            catch (Throwable e)
            {
                // nothing could be read, keep the cleared data
                return;
            }
            finally
            {
                // Runs even when no record could be read, so loaded only means the store was
                // reachable.
                loaded = true;
            }
        }
        finally
        {
            if (rs != null)
            {
                try
                {
                    // Close errors are ignored, since the bytes are already in memory.
                    rs.closeRecordStore();
                }
                catch (Throwable e)
                {
                }
            }
        }

        if (bytes == null)
        {
            // A null record is reported as an AppException and never reaches parsing.
            throw new AppException("errorStore", "Bytes equal null", true, "ServicesSettings:load:2");
        }

        // if length is zero then the record is empty and
        // this is not an error
        if (bytes.length == 0)
        {
            return;
        }

        // Any failure from here on ends loading silently and keeps the sections already restored.
        // Sections are read in a fixed order, so a bad contextMenuOptions entry still leaves the
        // suppliers, lists, versions and cached values in place.
        try
        {
            String s;
            try
            {
                s = new String(bytes, "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                return;
            }

            JsonObject root = new JsonObject(s);
            
            // code that runs for all supported versions of the storage format
            int version = root.optInt("version", 1);

            //
            // supplier list
            //
            JsonArray supplierList = root.getJsonArray("supplierList");
            // The stored array replaces the static suppliers and is sized to the JSON array.
            suppliers = new Service[supplierList.length()];
            for (int i = 0; i < supplierList.length(); i++)
            {
                Service supplier = new Service(supplierList.getJsonObject(i));
                suppliers[i] = supplier;
            }

            JsonObject jsonObject = null;
            
            //
            // json list
            //
            jsonObject = root.getJsonObject("servicesListsJson");
            for (Enumeration en = jsonObject.keys(); en.hasMoreElements(); )
            {
                String key = (String)en.nextElement();
                JsonObject jsonList = jsonObject.getJsonObject(key);
                // Goes through setServicesList, so each list is parsed again and the two tables
                // stay paired.
                setServicesList(key, jsonList);
            }

            //
            // values
            //
            jsonObject = root.getJsonObject("servicesListsVersions");
            for (Enumeration en = jsonObject.keys(); en.hasMoreElements(); )
            {
                String key = (String)en.nextElement();
                String value = jsonObject.getString(key);
                setValue(key, value);
            }

            //
            // cached fields values
            //
            jsonObject = root.getJsonObject("cachedFieldValues");
            for (Enumeration en = jsonObject.keys(); en.hasMoreElements(); )
            {
                String key = (String)en.nextElement();
                // Stored keys are already in type.code.field form, so they go straight into the
                // table.
                cachedFieldValues.put(key, jsonObject.getString(key));
            }

            //
            // context menu options
            //
            jsonObject = root.getJsonObject("contextMenuOptions");
            for (Enumeration en = jsonObject.keys(); en.hasMoreElements(); )
            {
                String key = (String)en.nextElement();
                setContextMenuOption(key, new ServiceOptionList(jsonObject.getJsonArray(key)));
            }

            //
            // default suppliers
            //
            if (root.has("defaultSupplier"))
            {
                jsonObject = root.getJsonObject("defaultSupplier");
                for (Enumeration en = jsonObject.keys(); en.hasMoreElements(); )
                {
                    String key = (String)en.nextElement();
                    String supplierCode;
                    // Data saved before format 2, or saved without a version field, holds a whole
                    // supplier object per service list, and only its code is kept. Format 2 stores
                    // the code as a plain string.
                    if (version < 2)
                    {
                        // version 1 stored the whole supplier object
                        Service service = new Service(jsonObject.getJsonObject(key));
                        supplierCode = service.supplierCode;
                        new StringBuffer("Old supplier store type for ").append(key)
                                .append(" supllier code = ").append(supplierCode).toString();
                        Progress.trace();
                        Progress.trace();
                    }
                    else
                    {
                        supplierCode = jsonObject.getString(key);
                        new StringBuffer("New supplier store type for ").append(key)
                                .append(" suplpier code = ").append(supplierCode).toString();
                        Progress.trace();
                    }
                    setDefaultSupplier(key, supplierCode);
                }
            }
            else
            {
                // must reset the value
                defaultSuppliers = new Hashtable();
            }
        }
        catch (Throwable e)
        {
        }
    }
    
    /**
     * Writes storeVersion, then the suppliers field by field, then the three string maps, then the
     * default suppliers as plain codes, and last the context menu options through toJson. A
     * JsonException stops the building, but the part built so far is still written.
     */
    public final void save() throws AppException
    {
        JsonObject root = new JsonObject();
        try
        {
            //
            // version
            //
            root.putInt("version", storeVersion);

            //
            // supplier list
            //
            JsonArray supplierList = new JsonArray();
            for (int i = 0; i < suppliers.length; i++)
            {
                Service supplier = suppliers[i];
                JsonObject obj = new JsonObject();
                obj.put("supplierCode", supplier.supplierCode);
                obj.put("supplierDisplayName", supplier.supplierDisplayName);
                obj.put("supplierSkyCashId", supplier.supplierSkyCashId);
                obj.put("servicesDataVersion", supplier.servicesDataVersion);
                obj.put("serviceType", supplier.serviceType);
                obj.put("serviceTypeDisplayName", supplier.serviceTypeDisplayName);
                obj.putBoolean("rememberSupplierForServiceType", supplier.rememberSupplierForServiceType);
                // The supplierLogo key is written only for suppliers that have a logo.
                if (supplier.logo != null)
                {
                    JsonArray supplierLogo = new JsonArray();
                    for (int j = 0; j < supplier.logo.length; j++)
                    {
                        supplierLogo.add(supplier.logo[j]);
                    }
                    obj.put("supplierLogo", supplierLogo);
                }
                supplierList.add(obj);
            }
            root.put("supplierList", supplierList);

            //
            // json list
            //
            root.putMap("servicesListsJson", servicesListsJson);

            //
            // values
            //
            root.putMap("servicesListsVersions", values);

            //
            // cached fields values
            //
            root.putMap("cachedFieldValues", cachedFieldValues);

            //
            // default suppliers
            //
            Enumeration en = null;
            String key = null;
            en = defaultSuppliers.keys();
            // This local shadows the field, so this. is needed to read the stored codes.
            JsonObject defaultSuppliers = new JsonObject();
            while (en.hasMoreElements())
            {
                key = (String)en.nextElement();
                defaultSuppliers.put(key, this.defaultSuppliers.get(key));
            }
            root.put("defaultSupplier", defaultSuppliers);

            //
            // context menu options
            //
            en = contextMenuOptions.keys();
            JsonObject contextMenuOptions = new JsonObject();
            while (en.hasMoreElements())
            {
                key = (String)en.nextElement();
                contextMenuOptions.put(key, 
                        ((ServiceOptionList)this.contextMenuOptions.get(key)).toJson());
            }
            root.put("contextMenuOptions", contextMenuOptions);
        }
        catch (JsonException ex)
        {
        }
        
        String s = root.toString();

        RecordStore rs = null;
        byte[] bytes;
        try
        {
            bytes = s.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // CLDC requires UTF-8 support, so a failure here is thrown as an Error.
            throw new Error("UTF-8 must be supported, "+ e.toString());
        }

        try
        {
            // delete the store, then save the new record
            try
            {
            	// Deleting first leaves a single record in the store, the one load reads. A delete
            	// failure, such as when the store does not exist yet, is ignored.
            	RecordStore.deleteRecordStore(recordStoreName);
            }
            catch (Throwable ig)
            {
            }

            rs = RecordStore.openRecordStore(recordStoreName, true);
            rs.addRecord(bytes, 0, bytes.length); 
        }
        catch (Throwable e)
        {
            throw new AppException("errorStore", e, true, "ServicesSettings:2");
        }
        finally
        {
            if (rs != null)
            {
                try
                {
                    rs.closeRecordStore();
                }
                catch (Throwable e)
                {
                    // Unlike in load, a close failure after writing is reported as an
                    // AppException.
                    throw new AppException("errorStore", e, true, "ServicesSettings:3");
                }
            }
        }
    }

    public static boolean isLoaded()
    {
        return instance.loaded;
    }

    public static void setCurrentServiceList(KeyValue serviceList)
    {
        // This selection also decides which default supplier getCurrentSupplier, the cached fields
        // and the title use.
        instance.currentServiceList = serviceList;
    }

    public static KeyValue getCurrentServiceList()
    {
        return instance.currentServiceList;
    }

    /**
     * Splits the main value on '.' and compares each supplier's stored value with every entry. An
     * exact match sets the flag true, and a match only on the part before '-' sets it false.
     * Either match marks the supplier as found, and a later entry can overwrite the flag. Example:
     * main "a-1.b-2" gives a value of "a-1" true and "b-1" false, while a supplier matching
     * nothing is flagged false and loses its services list.
     */
    public static void updateSupplierFlags()
    {
        String mainValue = getMainValue();
        // entries of the main value
        String[] entries = TextUtil.split(mainValue, ".");

        // records which supplier was found in the main value
        boolean[] found = new boolean[suppliers.length];
        for (int i = 0; i < suppliers.length; i++)
        {
            Service supplier = suppliers[i];
            String key = supplier.supplierCode;
            String currValue = getValue(key);
            for (int j = 0; j < entries.length; j++)
            {
                if (entries[j].equals(currValue))
                {
                    // same value: set flag as found and active
                    setFlag(key, true);
                    found[i] = true;
                }
                else if (currValue.length() > 0 &&
                        // same part before '-'
                        currValue.substring(0, currValue.indexOf('-')).
                        equals(entries[j].substring(0, entries[j].indexOf('-'))))
                {
                    // set flag as found but not active
                    setFlag(key, false);
                    found[i] = true;
                }
            }
        }

        for (int i = 0; i < suppliers.length; i++)
        {
            try
            {
                if (!found[i])
                {
                    Service supplier = suppliers[i];
                    // this supplier was not found
                    setFlag(supplier.supplierCode, false);
                    // remove any JSON services lists for it
                    setServicesList(supplier.supplierCode, null);
                }
            }
            catch (AppException e)
            {
                
            }
        }
    }

    public static void setCurrentSettings(ServiceOption currentSettings)
    {
        instance.currentSettings = currentSettings;
    }

    public static String getCurrentTitle()
    {
        // Needs a current service list and a resolvable current supplier: the title is the list's
        // value, " - ", then the supplier's display name.
        return instance.currentServiceList.value + " - " + getCurrentSupplier().supplierDisplayName;
    }
    
    public static String getCurrentSettingsName()
    {
        // Null until setCurrentSettings has been given a non-null option.
        return instance.currentSettings == null ? null : instance.currentSettings.displayName;
    }

    /**
     * Empties every persisted table and the static suppliers and clears modified; the flags,
     * current selections and item cache are left as they are.
     */
    public static void clearAll()
    {
        instance.defaultSuppliers = new Hashtable();
        instance.servicesLists = new Hashtable();
        instance.servicesListsJson = new Hashtable();
        instance.values = new Hashtable();
        instance.contextMenuOptions = new Hashtable();
        instance.cachedFieldValues = new Hashtable();
        
        // drop all suppliers
        suppliers = new Service[0];
        instance.modified = false;
    }
}
