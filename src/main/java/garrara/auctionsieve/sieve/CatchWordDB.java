/*
 * Loads a sieve's catch words once and keeps the list and its file in step: each add, remove or
 * move changes the list, then rewrites the whole file from it. CatchWord does not override equals,
 * so indexOf and remove find the exact object the caller holds, never another entry with the same
 * value.
 */
package garrara.auctionsieve.sieve;

import garrara.auctionsieve.AuctionSieve;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * A sieve's catch words in list order, which is their priority. They are kept in a UTF-8 file with
 * one "value<TAB>WEIGHT" line per word, and every change is written out at once.
 */
public class CatchWordDB
{
	/** The live list; it is cleared and refilled on a reload, never replaced. */
	public final ArrayList<CatchWord> catchWords = new ArrayList<CatchWord>();
	private final File file;

	CatchWordDB(File file)
	{
		this.file = file;
		read();
	}

	/**
	 * Refills the list from the file. A missing file gives an empty list, a line without a tab
	 * or with an unknown weight gets NORMAL.
	 */
	void read()
	{
		catchWords.clear();
		if (!file.exists()) return;
		try
		{
			// readAllLines reads the whole file before the loop, so a read error leaves the list
			// empty rather than half filled.
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
			{
				if (line.length() == 0) continue;
				int tab = line.indexOf('\t');
				if (tab == -1)
					catchWords.add(new CatchWord(line.toLowerCase(), Weight.NORMAL));
				else
					catchWords.add(new CatchWord(line.substring(0, tab).toLowerCase(), Weight.fromName(line.substring(tab + 1))));
			}
		}
		catch (IOException e)
		{
			AuctionSieve.showGenericExceptionMessage("reading the catch words", e);
		}
	}

	/**
	 * Returns the first catch word with this value (compared in lowercase), or null.
	 */
	public CatchWord getKeywordFromValue(String value)
	{
		String lowercase = value.toLowerCase();
		for (CatchWord catchWord : catchWords)
			if (catchWord.value.equals(lowercase)) return catchWord;
		return null;
	}

	public CatchWord addNewCatchWord(String word)
	{
		return addNewCatchWordAbove(null, word);
	}

	/**
	 * Inserts the word before selectedWord (found by identity), or at the end when selectedWord is
	 * null or not in the list. Tabs and line breaks become spaces; the word is not trimmed, since
	 * leading or trailing spaces may be meant.
	 */
	public CatchWord addNewCatchWordAbove(CatchWord selectedWord, String word)
	{
		// Tabs are replaced because a tab separates value and weight on each stored line.
		CatchWord catchWord = new CatchWord(word.replaceAll("[\t\r\n]", " ").toLowerCase(), Weight.NORMAL);
		// Another CatchWord with the same value does not match here, so it is appended at the end.
		int index = catchWords.indexOf(selectedWord);
		catchWords.add(index == -1 ? catchWords.size() : index, catchWord);
		writeOut();
		return catchWord;
	}

	public void remove(CatchWord catchWord)
	{
		catchWords.remove(catchWord);
		writeOut();
	}

	/**
	 * Moves the word at fromIndex to just before the word that was at toInsertBefore; a
	 * toInsertBefore equal to the size means the end. Out-of-range indexes do nothing.
	 */
	public void moveWord(int fromIndex, int toInsertBefore)
	{
		if (fromIndex < 0 || fromIndex >= catchWords.size() || toInsertBefore < 0 || toInsertBefore > catchWords.size()) return;
		CatchWord catchWord = catchWords.remove(fromIndex);
		// Removing first shifts later indexes down by one: with four words, moving index 0 before
		// 3 inserts at 2, just ahead of the word that was at 3, while moving 3 before 0 inserts at
		// 0.
		catchWords.add(toInsertBefore > fromIndex ? toInsertBefore - 1 : toInsertBefore, catchWord);
		writeOut();
	}

	public void writeOut()
	{
		ArrayList<String> lines = new ArrayList<String>();
		for (CatchWord catchWord : catchWords)
			lines.add(catchWord.value + "\t" + catchWord.weight.name());
		try
		{
			// Files.write truncates and replaces the file; on failure the list in memory keeps the
			// change and only a message is shown.
			Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
		}
		catch (IOException e)
		{
			AuctionSieve.showGenericExceptionMessage("saving the catch words", e);
		}
	}
}
