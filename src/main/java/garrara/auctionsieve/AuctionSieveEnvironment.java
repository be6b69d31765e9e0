/*
 * Gathers facts about the running environment into one shared instance, built when the class is
 * first used: OS and Java version flags, the working, home and temp directories, and a per-user
 * data folder chosen by platform. The constructor probes three candidate temp folders by creating
 * each one and writing a test file in it. It then picks the first writable folder, in the order
 * user data folder, working folder, system temp. Afterwards it deletes the test files and removes
 * the unused candidate folders that are empty. A marker file in the working directory decides
 * whether data is kept in the program folder.
 */
package garrara.auctionsieve;

import garrara.app.Version;
import garrara.util.StringUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class AuctionSieveEnvironment
{
    public static final String FILE_SEPARATOR = System.getProperty("file.separator");

    /**
     * Created eagerly, so all the directory probing happens when the class is first used.
     */
    private static final AuctionSieveEnvironment ourInstance = new AuctionSieveEnvironment();

    public static AuctionSieveEnvironment getInstance()
    {
        return ourInstance;
    }

    public final String osName;
    public final String osVersion;
    public final String osArch;
    public boolean isAtLeastJava16;
    public boolean isAtLeastJava9;
    public boolean isAtLeastMac109;
    /**
     * True only on Java 1.6 or later running on Windows with an OS version of at least 6.0.
     */
    public boolean passesVistaTest;
    public final String currentDir; // current working dir
    public final String userHomeDir;
    public final String tmpDir;
    public final String currentDirTmpDir;
    public String userHomeDirAuctionSieveDir;
    public final String userHomeDirAuctionSieveTmpDir;
    public final String tmpDirAuctionSieveTmpDir;
    public final boolean canCreateCurrentDirTmpDir;
    public final boolean canCreateUserHomeDirAuctionSieveDir;
    public final boolean canCreateUserHomeDirAuctionSieveTmpDir;
    public final boolean canCreateTmpDirAuctionSieveTmpDir;
    public final boolean canWriteToCurrentDir;
    public final boolean canWriteToUserHomeDir;
    public final boolean canWriteToTmpDir;
    public final String javaVersion;
    public final String javaClassPath;
    /**
     * Stays null when none of the three test writes succeeded; the error report prints it.
     */
    public String auctionSieveTmpDir;
    /**
     * True when store-locally.txt exists in the working directory, unless the test user folder is
     * in use.
     */
    public final boolean useProgramFolderForStorage; // if true, store data in the program folder

    /**
     * Taken when this class is initialised, which is its first use and not necessarily when the
     * JVM started.
     */
    public long programStartTime = System.currentTimeMillis();

    /**
     * While this is false, the home directory and data folder come from system properties and the
     * environment.
     */
    private boolean useTestUserDir = false;
    private String testUserDir = "Q:\\code\\auctionsieve\\usersieves\\TestUser";

    private AuctionSieveEnvironment()
    {
        javaVersion = System.getProperties().getProperty("java.version");
        javaClassPath = System.getProperties().getProperty("java.class.path");

        // Lowercased so isWindows and isMac can match the prefixes "windows" and "mac".
        osName = System.getProperties().getProperty("os.name").toLowerCase();
        osVersion = System.getProperties().getProperty("os.version");
        osArch = System.getProperties().getProperty("os.arch");

        Version v = new Version(javaVersion);
        if(v.atLeast(new Version("1.6")))
        {
            isAtLeastJava16 = true;
        }
        if(v.atLeast(new Version("1.9")))
        {
            isAtLeastJava9 = true;
        }

        if(isAtLeastJava16 && isVistaOrNewer())
        {
            passesVistaTest = true;
        }

        if(isMac() && new Version(osVersion).atLeast(new Version("10.9")))
        {
            isAtLeastMac109 = true;
        }

        currentDir = System.getProperty("user.dir");
        if (useTestUserDir)
        {
            userHomeDir = testUserDir;
        }
        else
        {
            userHomeDir = System.getProperty("user.home");
        }
        tmpDir = System.getProperty("java.io.tmpdir");

        currentDirTmpDir = currentDir + FILE_SEPARATOR + "tmp";

        // Must follow the assignment of userHomeDir and come before the tmp path below, which is
        // built from this folder.
        setUserHomeDirAuctionSieveDir();

        userHomeDirAuctionSieveTmpDir = userHomeDirAuctionSieveDir + FILE_SEPARATOR + "tmp";
        tmpDirAuctionSieveTmpDir = tmpDir+FILE_SEPARATOR+"AuctionSieveTmp";

        // try in "tmp" dir of current running program
        canCreateCurrentDirTmpDir = canMakeDir(currentDirTmpDir);

        // canMakeDir creates only the last path element, so the data folder has to be created
        // before its tmp subfolder on the next line.
        canCreateUserHomeDirAuctionSieveDir = canMakeDir(userHomeDirAuctionSieveDir); // dir that'll contain auction sieve stuff
        // try in "tmp" dir under the AuctionSieve user dir
        canCreateUserHomeDirAuctionSieveTmpDir = canMakeDir(userHomeDirAuctionSieveTmpDir);

        canCreateTmpDirAuctionSieveTmpDir  = canMakeDir(tmpDirAuctionSieveTmpDir);

        // Each probe writes test.txt into its folder and fails if that folder does not exist.
        canWriteToCurrentDir = canWriteTestFile(currentDirTmpDir);
        canWriteToUserHomeDir = canWriteTestFile(userHomeDirAuctionSieveTmpDir);
        canWriteToTmpDir = canWriteTestFile(tmpDirAuctionSieveTmpDir);

        // Preference order is the user data tmp folder, then the working folder's tmp, then the
        // system temp folder.
        auctionSieveTmpDir = null;
        if(canWriteToUserHomeDir)
        {
            auctionSieveTmpDir = userHomeDirAuctionSieveTmpDir;
        }
        else if(canWriteToCurrentDir)
        {
            auctionSieveTmpDir = currentDirTmpDir;
        }
        else if(canWriteToTmpDir)
        {
            auctionSieveTmpDir = tmpDirAuctionSieveTmpDir;
        }

        // delete temp files created by canWriteToXXX, and empty tmp dirs

        cleanUpTmpFiles();

        if (useTestUserDir)
        {
            useProgramFolderForStorage = false;
        }
        else
        {
            useProgramFolderForStorage = getStoreLocallyFile().exists();
        }
    }

    /**
     * Deletes the test files that were written, then removes the system temp and working tmp
     * candidates only when they are empty and were not chosen; the user data tmp folder is always
     * kept.
     */
    private void cleanUpTmpFiles()
    {
        if(canWriteToCurrentDir)
        {
            deleteTestFile(currentDirTmpDir);
        }
        if(canWriteToUserHomeDir)
        {
            deleteTestFile(userHomeDirAuctionSieveTmpDir);
        }
        if(canWriteToTmpDir)
        {
            deleteTestFile(tmpDirAuctionSieveTmpDir);
        }

        if(auctionSieveTmpDir != tmpDirAuctionSieveTmpDir)
        {
            if(canCreateTmpDirAuctionSieveTmpDir)
            {
                deleteDir(tmpDirAuctionSieveTmpDir);
            }
        }

        if(auctionSieveTmpDir != currentDirTmpDir)
        {
            if(canWriteToCurrentDir)
            {
                deleteDir(currentDirTmpDir);
            }
        }
    }

    /**
     * Mac uses Library/Application Support under home; Windows uses APPDATA, or a path guessed
     * from the OS version when APPDATA is missing; every other system uses a hidden .AuctionSieve
     * folder in home.
     */
    private void setUserHomeDirAuctionSieveDir()
    {
        if(isMac())
        {
            userHomeDirAuctionSieveDir = userHomeDir+"/Library/Application Support/AuctionSieve";
        }
        else if(isWindows())
        {
            String appData = null;
            try
            {
                // getenv can throw a SecurityException, and any failure is treated as the variable
                // being absent.
                appData = System.getenv("APPDATA");
            }
            catch (Throwable t)
            {
                // ignore
            }

            if(!StringUtils.isEmpty(appData))
            {
                userHomeDirAuctionSieveDir = appData+FILE_SEPARATOR+"AuctionSieve";
            }
            else
            {
                if(isVistaOrNewer())
                {
                    userHomeDirAuctionSieveDir = userHomeDir+FILE_SEPARATOR+"AppData"+FILE_SEPARATOR+"Roaming"+FILE_SEPARATOR+"AuctionSieve";
                }
                else
                {
                    userHomeDirAuctionSieveDir = userHomeDir+FILE_SEPARATOR+"Application Data"+FILE_SEPARATOR+"AuctionSieve";
                }
            }

            if (useTestUserDir)
            {
                userHomeDirAuctionSieveDir = testUserDir;
            }
        }
        else
        {
            userHomeDirAuctionSieveDir = userHomeDir+FILE_SEPARATOR+".AuctionSieve";
        }
    }

    /**
     * Reads os.version again and compares it against version 6.0; it always returns false off
     * Windows.
     */
    public boolean isVistaOrNewer()
    {
        if(isWindows())
        {
            String osVer = System.getProperties().getProperty("os.version");
            Version v = new Version(osVer);
            return v.atLeast(new Version(6,0,0,0));
        }
        return false;
    }

    public boolean isWindows()
    {
        return osName.startsWith("windows");
    }

    public boolean isMac()
    {
        return osName.startsWith("mac");
    }

    /**
     * Returns true if anything already exists at the path, even a plain file; otherwise mkdir
     * makes only the last level, so it fails when the parent is missing.
     */
    private boolean canMakeDir(String dirStr)
    {
        File dir = new File(dirStr);

        if(dir.exists())
        {
            return true;
        }

        try
        {
            return dir.mkdir();
        }
        catch(Exception e)
        {
            return false;
        }
    }

    /**
     * Overwrites any existing test.txt, and returns true only when the write, the flush and the
     * close all succeed.
     */
    private boolean canWriteTestFile(String dirStr)
    {
        try
        {
            String path = getTestFilePath(dirStr);

            BufferedWriter file = new BufferedWriter(new FileWriter(path));
            try
            {
                file.write("Test");
                file.flush();
            }
            finally
            {
                file.close();
            }

            return true;
        }
        catch(IOException e)
        {
            return false;
        }
    }

    /**
     * The folder is deleted only when it has no entries.
     */
    private void deleteDir(String dirStr)
    {
        File dir = new File(dirStr);
        String list[] = dir.list();
        if(list.length==0)
        {
            dir.delete();
        }
    }

    /**
     * The result of delete is ignored, so a file that cannot be deleted stays in place without any
     * error.
     */
    private void deleteTestFile(String dirStr)
    {
        String path = getTestFilePath(dirStr);
        File f = new File(path);
        f.delete();        
    }

    private String getTestFilePath(String dirStr)
    {
        return dirStr+FILE_SEPARATOR+"test.txt";
    }

    /**
     * Resolved against the working directory, so the marker is found only when the program is
     * started from the folder that contains it.
     */
    public File getStoreLocallyFile()
    {
        return new File(currentDir+File.separator+"store-locally.txt");
    }
}
