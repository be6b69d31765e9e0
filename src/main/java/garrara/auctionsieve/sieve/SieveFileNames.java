/*
 * Derives a sieve's info, catch, trash and seen file names from one prefix, so one sieve's files
 * always share it.
 */
package garrara.auctionsieve.sieve;

/**
 * The four bare file names (no directory) of one sieve, all built from one file-name prefix.
 */
public class SieveFileNames
{
	private static final String INFO_SUFFIX = ".info.sieve";

	private final String prefix;

	/**
	 * With isInfoFileName true the name is a whole info file name such as "3.info.sieve";
	 * otherwise it is the prefix itself.
	 */
	public SieveFileNames(String name, boolean isInfoFileName)
	{
		// Only a matching suffix is cut: "7.info.sieve" gives prefix "7" and catch file
		// "7.catch.sieve", while a name without the suffix is kept whole.
		if (isInfoFileName && name.endsWith(INFO_SUFFIX))
			prefix = name.substring(0, name.length() - INFO_SUFFIX.length());
		else
			prefix = name;
	}

	public String getFileNamePrefix()
	{
		return prefix;
	}

	public String getInfoFileName()
	{
		return prefix + INFO_SUFFIX;
	}

	public String getCatchFileName()
	{
		return prefix + ".catch.sieve";
	}

	public String getTrashFileName()
	{
		return prefix + ".trash.sieve";
	}

	public String getSeenFileName()
	{
		return prefix + ".seen.sieve";
	}

	public String toString()
	{
		return prefix;
	}
}
