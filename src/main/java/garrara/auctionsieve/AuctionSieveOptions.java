/*
 * Holds the program's settings in one shared instance, loads them from a properties file in the
 * chosen storage folder and writes them all back with save(). The constructor works in a fixed
 * order: it picks the folder through setUseUserDir, loads the file if there is one, and only then
 * decides whether an older install needs copying, because that decision reads
 * transferToUserDirSuccessful from the loaded file. Each stored field maps to a property of the
 * same name, and each list maps to a count plus numbered entries. A new field has to be added to
 * load, save and, for a boolean, perhaps getOptionBitString.
 */
package garrara.auctionsieve;

import garrara.io.HBProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The program's options, kept in auctionsieve.properties beside the sieves. The constructor
 * picks the storage folder: the program folder (the working directory) when store-locally.txt is
 * there, else the user folder, except for an older install whose files are still in the working
 * directory; those stay in use until they have been copied to the user folder.
 */
public class AuctionSieveOptions
{
    /**
     * The constructor sets this itself, so the most recently constructed object becomes the
     * instance, even one made with new rather than through getInstance.
     */
    public static AuctionSieveOptions instance;

    private static final String OPTIONS_FILE_NAME = "auctionsieve.properties";

    // stored options; the property key is the field name
    public boolean autoUpdateCheckOnStartup = true;
    public boolean autoUpdateCheckForBeta = false;
    public boolean showTipsOnStartup = true;
    public int tipNumber = 0;
    public boolean autoRunSievesOnStart = false;
    public String lookAndFeel = null; // null until the first run records one
    public boolean positionResultsOnLeft = false;
    public boolean showBackgroundImage = true;
    public boolean showWeighting = false;
    public boolean scrollToCatchWordOnAdd = true;
    public boolean useGlobalSellerList = false;
    public String globalSellerList = "";
    public boolean downloadWatchlistAuctionImages = true;
    /**
     * Counters kept across runs; load reads them through getLong and casts them to int.
     */
    public int viewClicks = 0;
    public int auctionsRetrieved = 0;
    public String feedbackEmail = "";
    public String feedbackName = "";
    public long lastUptime = 0;
    public String lastStats = "";
    public int lastMotdChecksum = 0;
    public int lastMotdBetaChecksum = 0;
    public boolean transferToUserDirSuccessful = false;
    public String lastSieveUsedName = null;
    /**
     * load replaces both lists with whatever getList returns, which is never null, so they stay
     * non-null after a load.
     */
    public ArrayList<String> openSieveNames = new ArrayList<String>();
    public String openSieveSelected = null;
    public ArrayList<String> openSieveFileNames = new ArrayList<String>();
    public String openSieveFileNameSelected = null;
    public boolean useProxy = false;
    public String proxyHost = "";
    public String proxyPort = "";
    public boolean proxyIsSocks = false;
    public String proxyUsername = "";
    public String proxyPassword = "";

    // worked out at start, not stored
    /** True for the whole session when no options file existed at start. */
    public boolean firstRun = false;
    /** True when an older install's files in the working directory should go to the user folder. */
    public boolean needsToBeCopiedToUserDir = false;
    /** Absolute path of the folder holding the options, sieves, watchlist and price history; it exists. */
    public String sieveStorageDir;
    /**
     * Set only through setUseUserDir; its only read is the last flag of getOptionBitString.
     */
    private boolean useUserDir;
    /**
     * Starts false; load sets it when the file had an openSieveFileNames list, and every
     * successful save sets it to true.
     */
    private boolean usesSieveFileNamePrefixes = false;

    /**
     * Synchronized, so two first calls made through here build only one object; the result of new
     * is discarded because the constructor has already stored itself in instance.
     */
    public static synchronized AuctionSieveOptions getInstance()
    {
        if (instance == null)
        {
            new AuctionSieveOptions();
        }
        return instance;
    }

    /**
     * Never shows anything: a file that can't be read leaves the defaults in place.
     */
    public AuctionSieveOptions()
    {
        // Stored before any other work, so a getInstance call reached during construction returns
        // this object instead of building a second one.
        instance = this;

        AuctionSieveEnvironment env = AuctionSieveEnvironment.getInstance();
        boolean olderInstall = false;
        // The checks run in priority order: a forced program folder, then options already in the
        // user folder, then options left in the working directory by an older install, and finally
        // a fresh install.
        if (env.useProgramFolderForStorage)
        {
            setUseUserDir(false);
        }
        else if (new File(env.userHomeDirAuctionSieveDir, OPTIONS_FILE_NAME).exists())
        {
            setUseUserDir(true);
        }
        else if (new File(env.currentDir, OPTIONS_FILE_NAME).exists())
        {
            // Only this branch can lead to a copy, and it keeps the working directory in use until
            // the copy is done.
            olderInstall = true;
            setUseUserDir(false);
        }
        else
        {
            // a fresh install; the program folder only if the user folder can't be made
            setUseUserDir(env.canCreateUserHomeDirAuctionSieveDir);
        }

        File optionsFile = new File(sieveStorageDir, OPTIONS_FILE_NAME);
        // Judged in the folder just chosen, so an older install with its options in the working
        // directory is not a first run.
        firstRun = !optionsFile.exists();
        if (!firstRun)
        {
            // A file that can't be read leaves every field at its default, but firstRun stays
            // false because the file exists.
            load(optionsFile);
        }

        // Sieves already in the user folder are newer than the old ones, so nothing is copied over them.
        needsToBeCopiedToUserDir = olderInstall && !transferToUserDirSuccessful && env.canWriteToUserHomeDir
                && !hasSieveFiles(env.userHomeDirAuctionSieveDir);
    }

    /**
     * True when the folder holds any file ending in ".info.sieve"; a folder that is missing or
     * can't be listed makes File.list return null, which gives false.
     */
    private static boolean hasSieveFiles(String dir)
    {
        String[] names = new File(dir).list();
        if (names != null)
        {
            for (String name : names)
            {
                if (name.endsWith(".info.sieve"))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Switches the storage folder (creating it) without moving any file; the next save() writes
     * the options there.
     */
    public void setUseUserDir(boolean useUserDir)
    {
        this.useUserDir = useUserDir;
        AuctionSieveEnvironment env = AuctionSieveEnvironment.getInstance();
        // Made absolute, as the field promises, so sieveStorageDir doesn't depend on how
        // currentDir is written.
        File dir = new File(useUserDir ? env.userHomeDirAuctionSieveDir : env.currentDir).getAbsoluteFile();
        // Creates any missing parent folders too; a folder that already exists is left as it is.
        dir.mkdirs();
        sieveStorageDir = dir.getPath();
        if (useUserDir)
        {
            // Once the user folder is in use there is nothing left to copy into it; during
            // construction the flag is worked out again afterwards anyway.
            needsToBeCopiedToUserDir = false;
        }
    }

    /**
     * Copies each known key into its field, using the field's current value (its default) as the
     * fallback, so a file from an older install with fewer keys still loads.
     */
    private void load(File file)
    {
        HBProperties p = new HBProperties();
        // The stream is closed in finally, and any failure returns before a single field is
        // touched, so a broken file can't leave the options half loaded.
        try
        {
            InputStream in = new FileInputStream(file);
            try
            {
                p.load(in);
            }
            finally
            {
                in.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }

        autoUpdateCheckOnStartup = p.getProperty("autoUpdateCheckOnStartup", autoUpdateCheckOnStartup);
        autoUpdateCheckForBeta = p.getProperty("autoUpdateCheckForBeta", autoUpdateCheckForBeta);
        showTipsOnStartup = p.getProperty("showTipsOnStartup", showTipsOnStartup);
        // Numbers go through getLong so that a bad value keeps the default instead of throwing;
        // the cast to int keeps only the low 32 bits of a value that is too large.
        tipNumber = (int) getLong(p, "tipNumber", tipNumber);
        autoRunSievesOnStart = p.getProperty("autoRunSievesOnStart", autoRunSievesOnStart);
        // Unlike most keys, these are read with no default, so they take whatever HBProperties
        // gives for a missing key.
        lookAndFeel = p.getProperty("lookAndFeel");
        positionResultsOnLeft = p.getProperty("positionResultsOnLeft", positionResultsOnLeft);
        showBackgroundImage = p.getProperty("showBackgroundImage", showBackgroundImage);
        showWeighting = p.getProperty("showWeighting", showWeighting);
        scrollToCatchWordOnAdd = p.getProperty("scrollToCatchWordOnAdd", scrollToCatchWordOnAdd);
        useGlobalSellerList = p.getProperty("useGlobalSellerList", useGlobalSellerList);
        globalSellerList = p.getProperty("globalSellerList", globalSellerList);
        downloadWatchlistAuctionImages = p.getProperty("downloadWatchlistAuctionImages", downloadWatchlistAuctionImages);
        viewClicks = (int) getLong(p, "viewClicks", viewClicks);
        auctionsRetrieved = (int) getLong(p, "auctionsRetrieved", auctionsRetrieved);
        feedbackEmail = p.getProperty("feedbackEmail", feedbackEmail);
        feedbackName = p.getProperty("feedbackName", feedbackName);
        lastUptime = getLong(p, "lastUptime", lastUptime);
        lastStats = p.getProperty("lastStats", lastStats);
        lastMotdChecksum = (int) getLong(p, "lastMotdChecksum", lastMotdChecksum);
        lastMotdBetaChecksum = (int) getLong(p, "lastMotdBetaChecksum", lastMotdBetaChecksum);
        transferToUserDirSuccessful = p.getProperty("transferToUserDirSuccessful", transferToUserDirSuccessful);
        lastSieveUsedName = p.getProperty("lastSieveUsedName");
        // The lists are replaced as a whole; getList gives an empty list when the count key is
        // missing.
        openSieveNames = getList(p, "openSieveNames");
        openSieveSelected = p.getProperty("openSieveSelected");
        openSieveFileNames = getList(p, "openSieveFileNames");
        openSieveFileNameSelected = p.getProperty("openSieveFileNameSelected");
        useProxy = p.getProperty("useProxy", useProxy);
        proxyHost = p.getProperty("proxyHost", proxyHost);
        proxyPort = p.getProperty("proxyPort", proxyPort);
        proxyIsSocks = p.getProperty("proxyIsSocks", proxyIsSocks);
        proxyUsername = p.getProperty("proxyUsername", proxyUsername);
        proxyPassword = p.getProperty("proxyPassword", proxyPassword);

        // Only the presence of the count key matters, so a saved empty list (count 0) still marks
        // the file as using prefixes.
        usesSieveFileNamePrefixes = p.containsKey("openSieveFileNames.count");
    }

    /**
     * A missing value or one that isn't a number gives the default.
     */
    private static long getLong(HBProperties p, String key, long defaultValue)
    {
        try
        {
            // A missing key makes trim throw, which is caught together with NumberFormatException
            // as a RuntimeException; for example " 12 " gives 12 and "abc" gives the default.
            return Long.parseLong(p.getProperty(key).trim());
        }
        catch (RuntimeException e)
        {
            return defaultValue;
        }
    }

    /**
     * A list is stored as key.count plus key.0 to key.(count-1).
     */
    private static ArrayList<String> getList(HBProperties p, String key)
    {
        ArrayList<String> list = new ArrayList<String>();
        // A count of 3 reads key.0, key.1 and key.2; an entry that is missing is skipped, so the
        // list can come out shorter than the count, and a missing or bad count gives an empty
        // list.
        long count = getLong(p, key + ".count", 0);
        for (int i = 0; i < count; i++)
        {
            String value = p.getProperty(key + "." + i);
            if (value != null)
            {
                list.add(value);
            }
        }
        return list;
    }

    private static void setList(HBProperties p, String key, ArrayList<String> list)
    {
        // The count is written before the entries, which is the layout getList reads back.
        p.setProperty(key + ".count", Integer.toString(list.size()));
        for (int i = 0; i < list.size(); i++)
        {
            p.setPropertyWithNullCheck(key + "." + i, list.get(i));
        }
    }

    /**
     * Writes every stored option to the options file in the storage folder. Called from several
     * threads; a failure is shown in the error dialog.
     */
    public synchronized void save()
    {
        // A fresh properties object is built on every call, so the file holds exactly the current
        // fields and no keys left over from earlier saves, such as list entries past the current
        // count.
        HBProperties p = new HBProperties();
        p.setProperty("autoUpdateCheckOnStartup", autoUpdateCheckOnStartup);
        p.setProperty("autoUpdateCheckForBeta", autoUpdateCheckForBeta);
        p.setProperty("showTipsOnStartup", showTipsOnStartup);
        p.setProperty("tipNumber", Integer.toString(tipNumber));
        p.setProperty("autoRunSievesOnStart", autoRunSievesOnStart);
        p.setPropertyWithNullCheck("lookAndFeel", lookAndFeel);
        p.setProperty("positionResultsOnLeft", positionResultsOnLeft);
        p.setProperty("showBackgroundImage", showBackgroundImage);
        p.setProperty("showWeighting", showWeighting);
        p.setProperty("scrollToCatchWordOnAdd", scrollToCatchWordOnAdd);
        p.setProperty("useGlobalSellerList", useGlobalSellerList);
        p.setPropertyWithNullCheck("globalSellerList", globalSellerList);
        p.setProperty("downloadWatchlistAuctionImages", downloadWatchlistAuctionImages);
        p.setProperty("viewClicks", Integer.toString(viewClicks));
        p.setProperty("auctionsRetrieved", Integer.toString(auctionsRetrieved));
        p.setPropertyWithNullCheck("feedbackEmail", feedbackEmail);
        p.setPropertyWithNullCheck("feedbackName", feedbackName);
        p.setProperty("lastUptime", Long.toString(lastUptime));
        p.setPropertyWithNullCheck("lastStats", lastStats);
        p.setProperty("lastMotdChecksum", Integer.toString(lastMotdChecksum));
        p.setProperty("lastMotdBetaChecksum", Integer.toString(lastMotdBetaChecksum));
        p.setProperty("transferToUserDirSuccessful", transferToUserDirSuccessful);
        p.setPropertyWithNullCheck("lastSieveUsedName", lastSieveUsedName);
        setList(p, "openSieveNames", openSieveNames);
        p.setPropertyWithNullCheck("openSieveSelected", openSieveSelected);
        setList(p, "openSieveFileNames", openSieveFileNames);
        p.setPropertyWithNullCheck("openSieveFileNameSelected", openSieveFileNameSelected);
        p.setProperty("useProxy", useProxy);
        p.setPropertyWithNullCheck("proxyHost", proxyHost);
        p.setPropertyWithNullCheck("proxyPort", proxyPort);
        p.setProperty("proxyIsSocks", proxyIsSocks);
        p.setPropertyWithNullCheck("proxyUsername", proxyUsername);
        p.setPropertyWithNullCheck("proxyPassword", proxyPassword);

        // The folder is created again here in case it has disappeared since setUseUserDir made it.
        File dir = new File(sieveStorageDir);
        dir.mkdirs();
        try
        {
            OutputStream out = new FileOutputStream(new File(dir, OPTIONS_FILE_NAME));
            try
            {
                p.store(out, "AuctionSieve options");
            }
            finally
            {
                // Closing in finally releases the file even when store throws.
                out.close();
            }
            // Reached only when both store and close succeed; the file now holds the
            // openSieveFileNames list.
            usesSieveFileNamePrefixes = true;
        }
        catch (IOException e)
        {
            // Only an IOException is caught here; a RuntimeException from building or storing the
            // properties goes back to the caller.
            AuctionSieve.showGenericExceptionMessage("saving your options", e);
        }
    }

    /**
     * True when the open sieves are stored by file-name prefix: the loaded file had that list, or
     * the options have been saved since. A fresh install gives false.
     */
    public boolean propertiesUsesSieveFileNamePrefixes()
    {
        return usesSieveFileNamePrefixes;
    }

    /**
     * One 0 or 1 per boolean option, in a fixed order, for the update and news requests.
     */
    public String getOptionBitString()
    {
        // Eleven flags in this order, the last one being the storage choice; with every default
        // and the user folder the result is "10100101011". A flag's meaning is its position, so
        // inserting or reordering one shifts every flag after it.
        boolean[] bits = { autoUpdateCheckOnStartup, autoUpdateCheckForBeta, showTipsOnStartup, autoRunSievesOnStart,
                showWeighting, scrollToCatchWordOnAdd, positionResultsOnLeft, showBackgroundImage,
                useGlobalSellerList, downloadWatchlistAuctionImages, useUserDir };
        StringBuilder sb = new StringBuilder();
        for (boolean bit : bits)
        {
            sb.append(bit ? '1' : '0');
        }
        return sb.toString();
    }
}
