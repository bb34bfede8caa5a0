package sky;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import unnamed.JsonException;
import unnamed.JsonObject;
import unnamed.ServiceKey;

/**
 * Singleton holding the device's settings, saved to RMS as one JSON record: the login (the phone
 * number) and password, the language, the device id, the server URL, whether the welcome was
 * accepted, the flags and timestamps kept per phone number, and the cached encryption keys.
 */
public final class AppConfig
{
    private static AppConfig instance = new AppConfig();

    /**
     * name used to store the settings in the RMS
     */
    private String recordStoreName = "AppConfig";

    /**
     * Counts changes that need built screens to be built again. Not saved.
     */
    private int version = 1;

    private String phoneNumber;
    private String password;

    /**
     * language code, null until one is chosen
     */
    private String language;

    private String deviceId;

    /**
     * server URL that replaces the one in the application properties, may be null
     */
    private String serverUrl;

    private String countryCode = "48";
    private String currency = "PLN";

    private boolean welcomeAccepted;

    private boolean debug;

    /**
     * Key - flag key, Value - Boolean
     */
    private Hashtable flags = new Hashtable();

    /**
     * Key - time key, Value - Long (milliseconds)
     */
    private Hashtable timestamps = new Hashtable();

    /**
     * Key - key name, Value - ServiceKey
     */
    private static Hashtable serviceKeys = new Hashtable();

    /**
     * Never set by this version; read by the error handler for ACCOUNT_LOCKED_MSG.
     */
    private static boolean locked;

    private AppConfig()
    {
    }

    public static AppConfig getInstance()
    {
        return instance;
    }

    public final int getVersion()
    {
        return version;
    }

    public final String getPhoneNumber()
    {
        return phoneNumber;
    }

    public final void setPhoneNumber(String phoneNumber)
    {
        this.phoneNumber = phoneNumber;
    }

    /**
     * The login is the phone number.
     */
    public final String getLogin()
    {
        return getPhoneNumber();
    }

    public final String getPassword()
    {
        return password;
    }

    public final void setPassword(String password)
    {
        this.password = password;
    }

    /**
     * Drops the stored credentials, from the RMS too.
     */
    public final void logout() throws AppException
    {
        phoneNumber = null;
        password = null;
        save();
    }

    public final String getLanguage()
    {
        return language;
    }

    /**
     * Stores the language by its index in Languages. Built screens are built again, in the new
     * language.
     */
    public final void setLanguageIndex(byte index)
    {
        language = Languages.getLanguage(index);
        version++;
    }

    /**
     * The id is made on the first call and kept in the RMS from then on.
     */
    public final String getDeviceId()
    {
        if (deviceId == null)
        {
            Random random = new Random(System.currentTimeMillis());
            deviceId = Long.toString(System.currentTimeMillis(), 16) + Long.toString(random.nextLong() & Long.MAX_VALUE, 16);
        }
        return deviceId;
    }

    public final String getServerUrl()
    {
        return serverUrl;
    }

    public final void setServerUrl(String serverUrl)
    {
        this.serverUrl = serverUrl;
    }

    public final String getCountryCode()
    {
        return countryCode;
    }

    public final String getCurrency()
    {
        return currency;
    }

    public final boolean isWelcomeAccepted()
    {
        return welcomeAccepted;
    }

    public final void acceptWelcome()
    {
        welcomeAccepted = true;
    }

    public final void setDebug(boolean debug)
    {
        this.debug = debug;
    }

    public static boolean isLocked()
    {
        return locked;
    }

    /**
     * The key of the "activation pending" flag of the current phone number.
     */
    public final String getFlagKey()
    {
        return "activation." + phoneNumber;
    }

    /**
     * The key of the time the activation code was sent to the current phone number.
     */
    public final String getTimeKey()
    {
        return timeKey(phoneNumber);
    }

    private static String timeKey(String phoneNumber)
    {
        return "codeSent." + phoneNumber;
    }

    public final void setFlag(String key, boolean value)
    {
        flags.put(key, new Boolean(value));
    }

    /**
     * False for a flag never set.
     */
    public final boolean getFlag(String key)
    {
        Boolean value = (Boolean) flags.get(key);
        return value != null && value.booleanValue();
    }

    public final void setTimestamp(String key, long time)
    {
        timestamps.put(key, new Long(time));
    }

    /**
     * The time the activation code was last sent to the phone number, 0 if never.
     */
    public final long getPassSentTime(String phoneNumber)
    {
        Long time = (Long) timestamps.get(timeKey(phoneNumber));
        return time == null ? 0L : time.longValue();
    }

    /**
     * Caches an encryption key under its name, replacing an older one.
     */
    public static void store(String name, ServiceKey key)
    {
        serviceKeys.put(name, key);
    }

    /**
     * The cached key, or null.
     */
    public static ServiceKey getServiceKey(String id)
    {
        return (ServiceKey) serviceKeys.get(id);
    }

    /**
     * Reads the record. A missing or unreadable record leaves the defaults.
     */
    public final void load() throws AppException
    {
        RecordStore rs = null;
        byte[] bytes = null;
        try
        {
            try
            {
                rs = RecordStore.openRecordStore(recordStoreName, true);
            }
            catch (Throwable e)
            {
                throw new AppException("errorStore", e, true, "AppConfig:load:1");
            }
            try
            {
                RecordEnumeration en = rs.enumerateRecords(null, null, false);
                if (!en.hasNextElement())
                {
                    // no record stored yet
                    return;
                }
                bytes = en.nextRecord();
            }
            catch (Throwable e)
            {
                return;
            }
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
                }
            }
        }
        if (bytes == null || bytes.length == 0)
        {
            return;
        }

        try
        {
            JsonObject root = new JsonObject(new String(bytes, "UTF-8"));
            phoneNumber = root.optString("phoneNumber", null);
            password = root.optString("password", null);
            language = root.optString("language", null);
            deviceId = root.optString("deviceId", null);
            serverUrl = root.optString("serverUrl", null);
            welcomeAccepted = root.optBoolean("welcomeAccepted", false);

            JsonObject map = root.optJsonObject("flags");
            if (map != null)
            {
                for (Enumeration e = map.keys(); e.hasMoreElements(); )
                {
                    String key = (String) e.nextElement();
                    setFlag(key, map.getBoolean(key));
                }
            }
            map = root.optJsonObject("timestamps");
            if (map != null)
            {
                for (Enumeration e = map.keys(); e.hasMoreElements(); )
                {
                    String key = (String) e.nextElement();
                    setTimestamp(key, map.getLong(key));
                }
            }
            map = root.optJsonObject("serviceKeys");
            if (map != null)
            {
                for (Enumeration e = map.keys(); e.hasMoreElements(); )
                {
                    String key = (String) e.nextElement();
                    store(key, new ServiceKey(map.getJsonObject(key)));
                }
            }
        }
        catch (JsonException e)
        {
            // a damaged record keeps what was read before the failure
        }
        catch (UnsupportedEncodingException e)
        {
            throw new Error("UTF-8 must be supported, " + e.toString());
        }
    }

    /**
     * Replaces the record with the current settings.
     */
    public final void save() throws AppException
    {
        JsonObject root = new JsonObject();
        try
        {
            root.put("phoneNumber", phoneNumber);
            root.put("password", password);
            root.put("language", language);
            root.put("deviceId", getDeviceId());
            root.put("serverUrl", serverUrl);
            root.putBoolean("welcomeAccepted", welcomeAccepted);
            root.putMap("flags", flags);
            root.putMap("timestamps", timestamps);
            JsonObject keys = new JsonObject();
            for (Enumeration e = serviceKeys.keys(); e.hasMoreElements(); )
            {
                String key = (String) e.nextElement();
                keys.put(key, ((ServiceKey) serviceKeys.get(key)).toJson());
            }
            root.put("serviceKeys", keys);
        }
        catch (JsonException e)
        {
            throw new AppException("errorStore", e, true, "AppConfig:1");
        }

        byte[] bytes;
        try
        {
            bytes = root.toString().getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new Error("UTF-8 must be supported, " + e.toString());
        }

        RecordStore rs = null;
        try
        {
            try
            {
                // a missing store is not an error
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
            throw new AppException("errorStore", e, true, "AppConfig:2");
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
                }
            }
        }
    }
}
