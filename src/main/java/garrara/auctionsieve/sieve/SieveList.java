/*
 * Keeps one shared list of Sieve objects, built from the files ending ".info.sieve" in the
 * configured storage directory and sorted by Sieve's own ordering. The first getInstance call
 * loads the list. After that, callers must report creation, deletion and renaming through the
 * notification methods so the list and its order stay current. Lookups by name or file-name prefix
 * refresh the matched sieve before returning it. getNextFilenamePrefix reads the directory again
 * instead of the cached list.
 */
package garrara.auctionsieve.sieve;

import garrara.auctionsieve.AuctionSieveOptions;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class SieveList
{
    /**
     * Created lazily by getInstance, which is synchronized so that simultaneous first calls build
     * only one list.
     */
    private static SieveList instance; // singleton
    private ArrayList<Sieve> sieves;

    public static synchronized SieveList getInstance()
    {
        if (instance == null) instance = new SieveList();
        return instance;
    }

    private SieveList()
    {
        load();
    }

    private void load()
    {
        String [] sieveInfoFilenames = getSieveInfoFilenames();
        sieves = new ArrayList<Sieve>();
        
        for (int i = 0 ; i < sieveInfoFilenames.length ; i++)
        {
            String sieveInfoFilename = sieveInfoFilenames[i];
            SieveFileNames sieveFileNames = new SieveFileNames(sieveInfoFilename, true);
            Sieve sieve = new Sieve(sieveFileNames);
            if (sieve.name != null) addSieve(sieve); // couldn't create it if there was a load error            
        }
        
        sortNames();
    }
    
    public static String [] getSieveInfoFilenames()
    {
        File f = new File(AuctionSieveOptions.instance.sieveStorageDir);
        // Returns bare file names, not paths, in no guaranteed order; the suffix match is
        // case-sensitive.
        return f.list(new FilenameFilter()
        {
            public boolean accept(File dir, String name)
            {
                return (name.endsWith(".info.sieve"));
            }
        });        
    }
    
    private void addSieve(Sieve sieve)
    {
        sieves.add(sieve);
    }
    
    private void sortNames()
    {
        Collections.sort(sieves);
    }

    public void newSieveCreated(Sieve sieve)
    {
        addSieve(sieve);
        sortNames();
    }
    
    public void sieveDeleted(Sieve sieve)
    {
        // Removal needs no re-sort because removing an element keeps the rest in order.
        sieves.remove(sieve);
    }
    
    public void sieveNameChanged()
    {
    	// Sorting is not automatic, so a rename leaves the list out of order until this is called.
    	sortNames();
    }
    
    public Sieve getSieve(String sieveName)
    {
        // The first match wins, and it is refreshed before being returned; a null or unknown name
        // gives null.
        for (Sieve sieve : sieves)
            if (sieve.name.equals(sieveName)) { sieve.refresh(); return sieve; }
        
        return null;
    }
    
    // Finds the sieve whose file name prefix matches the given string
    public Sieve getSieveFromFileName(String fileNamePrefix)
    {
        for (Sieve sieve : sieves)
            if (sieve.sieveFileNames.getFileNamePrefix().equals(fileNamePrefix)) { sieve.refresh(); return sieve; }
        
        return null;
    }

    /**
     * Scans the directory, so files whose sieve failed to load still count. For example, prefixes
     * "3", "7" and "abc" give a largest of 7 and return "8"; an empty directory returns "1".
     */
    public String getNextFilenamePrefix()
    {
		int largest = 0;
		String [] sieveInfoFilenames = getSieveInfoFilenames();
		
		for (int i = 0 ; i < sieveInfoFilenames.length ; i++)
		{
			String sieveInfoFilename = sieveInfoFilenames[i];
			SieveFileNames sieveFileNames = new SieveFileNames(sieveInfoFilename, true);
			String fileNamePrefixString = sieveFileNames.getFileNamePrefix();
			int fileNamePrefix;
			
			try
			{
				fileNamePrefix = Integer.parseInt(fileNamePrefixString);
			}
			catch (NumberFormatException e)
			{
				// Non-numeric prefixes are ignored rather than aborting the scan.
				continue;
			}
			
			if (fileNamePrefix > largest)
				largest = fileNamePrefix;
		}
		
		return Integer.toString(largest + 1);
    }
    
    public Collection<Sieve> getSieves()
    {
        // Returns the internal list itself, so any change made through it alters the shared list.
        return sieves;
    }
}
