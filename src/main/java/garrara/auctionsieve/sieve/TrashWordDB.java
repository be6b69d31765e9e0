/*
 * Keeps a sieve's trash words in a list that is the source of truth: every successful add or
 * remove rewrites the whole file from it, replacing what was there.
 */
package garrara.auctionsieve.sieve;

import garrara.auctionsieve.AuctionSieve;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * A sieve's trash words, lowercase and without duplicates, kept in a UTF-8 file with one word per
 * line. The mutators write the file at once.
 */
public class TrashWordDB
{
	/** The live list; it is cleared and refilled on a reload, never replaced. */
	public final ArrayList<String> trashWords = new ArrayList<String>();
	private final File file;

	TrashWordDB(File file)
	{
		this.file = file;
		read();
	}

	/** Refills the list from the file; a missing file gives an empty list. */
	void read()
	{
		trashWords.clear();
		if (!file.exists()) return;
		try
		{
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
				if (line.length() != 0 && !trashWords.contains(line.toLowerCase())) trashWords.add(line.toLowerCase());
		}
		catch (IOException e)
		{
			AuctionSieve.showGenericExceptionMessage("reading the trash words", e);
		}
	}

	/**
	 * Returns false if the word is already a trash word.
	 */
	public boolean add(String word)
	{
		// Line breaks become spaces so the word stays on one stored line; tabs and outer spaces
		// are kept.
		String lowercase = word.replaceAll("[\r\n]", " ").toLowerCase();
		if (trashWords.contains(lowercase)) return false;
		trashWords.add(lowercase);
		writeOut();
		return true;
	}

	public boolean remove(String word)
	{
		// The argument is lowercased, so any case removes the stored word, and the file is
		// rewritten only when something was removed.
		boolean removed = trashWords.remove(word.toLowerCase());
		if (removed) writeOut();
		return removed;
	}

	public void writeOut()
	{
		try
		{
			Files.write(file.toPath(), trashWords, StandardCharsets.UTF_8);
		}
		catch (IOException e)
		{
			AuctionSieve.showGenericExceptionMessage("saving the trash words", e);
		}
	}
}
