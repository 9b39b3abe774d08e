package org.tellevio.crosswordpuzzle;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * This class inspects the zip file containing the collection of puzzles and gives access to the contents of its
 * entries. 
 */
public class PuzzleCollection {

	private Context m_context;
	private int m_numberOfPuzzles = 0;
	private List<String> m_puzzleNames;

	/**
	 * Reads only the entry names from the bundled zip; if any error occurs, the collection becomes
	 * empty instead of partly filled.
	 */
	PuzzleCollection(Context context) {

		m_context = context;
		m_puzzleNames = new ArrayList<String>();

		try {
			// Count the number of crossword puzzles inside the zip file and store their names.
			InputStream inputStream = m_context.getResources().openRawResource(R.raw.puzzle_collection);
			final ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream));
			while (true) {
				ZipEntry entryItem = zipInputStream.getNextEntry();
				if (entryItem == null) {
					break;
				}
				m_numberOfPuzzles++;
				m_puzzleNames.add(entryItem.getName());
			}
			zipInputStream.close();
			inputStream.close();

		} catch (Exception e) {
			// Reset.
			m_numberOfPuzzles = 0;
			m_puzzleNames.clear();
		}

		Log.d("Puzzle", "PuzzleCollection.PuzzleCollection( ) - Number of puzzles in collection: "
				+ m_numberOfPuzzles);
	}

	public int Count() {
		return m_numberOfPuzzles;
	}

	public String GetName(int index) {
		if ((index < 0) || (index >= m_numberOfPuzzles)) {
			throw new ArrayIndexOutOfBoundsException("invalid index!");
		}
		return m_puzzleNames.get(index);
	}

	/**
	 * Returns null if the index's entry is empty, cannot be parsed, or has a type other than KWP,
	 * ACROSS text, PUZ or XPF.
	 */
	public CrosswordPuzzle GetPuzzle(int index) {

		Log.d("Puzzle", "PuzzleCollection.GetPuzzle( ) - index: " + index);

		if ((index < 0) || (index >= m_numberOfPuzzles)) {
			throw new ArrayIndexOutOfBoundsException("invalid index!");
		}

		// Get the puzzle data of the entry at position index, so we can put it into a Puzzle object.
		CrosswordPuzzle puzzle = null;

		try {
			int buffer = 2048;
			int maxBufferSize = buffer * 5;
			int totalBytes = 0;
			FileUtils.PUZZLE_DATA_TYPE puzzleDataType;

			// Read the puzzle data from the entry, and process it.
			int count = 0;
			byte data[] = new byte[buffer];
			InputStream inputStream = m_context.getResources().openRawResource(R.raw.puzzle_collection);
			final ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream));
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(maxBufferSize);
			int n = 0;
			// Zip entries can only be reached in order, so every entry before index is skipped;
			// the lookup cost grows with the index.
			while (true) {
				ZipEntry entryItem = zipInputStream.getNextEntry();
				if (entryItem == null) {
					break;
				}
				if (n == index) {
					// The output buffer grows past maxBufferSize when needed, so entry size is not
					// limited to that value.
					while ((count = zipInputStream.read(data, 0, buffer)) != -1) {
						// In case we read more than maxBufferSize we let it expand automatically.
						totalBytes += count;
						byteArrayOutputStream.write(data, 0, count);
					}
					break;
				}
				n++;
			}
			zipInputStream.close();
			inputStream.close();

			if (totalBytes <= 0) {
				// Nothing loaded.
				return puzzle; // null
			}

			// The format is taken from the entry name's extension, not from the content.
			puzzleDataType = FileUtils.GetPuzzleDataType(GetName(index));
			PuzzleReader puzzleReader = new PuzzleReader();

			if ((puzzleDataType == FileUtils.PUZZLE_DATA_TYPE.KWP)
					|| (puzzleDataType == FileUtils.PUZZLE_DATA_TYPE.ACROSS_TXT)) {
				// KWP and ACROSS files are text files. Convert the contents to a String.
				String fileContent = new String(byteArrayOutputStream.toByteArray(), "ISO-8859-1");
				if (puzzleReader.Load(fileContent, puzzleDataType) == false) {
					// Loading went wrong. Reset the puzzle object.
					puzzle = null;
					return puzzle;
				}
			} else {
				if (puzzleDataType == FileUtils.PUZZLE_DATA_TYPE.ACROSS_PUZ) {
					// PUZ reads puzzle data from a byte array.
					if (puzzleReader.Load(byteArrayOutputStream.toByteArray(), puzzleDataType) == false) {
						puzzle = null;
						return puzzle;
					}
				} else {
					if (puzzleDataType == FileUtils.PUZZLE_DATA_TYPE.XPF) {
						// XPF reads puzzle data from a stream.
						InputStream puzzleDataInputStream = new ByteArrayInputStream(
								byteArrayOutputStream.toByteArray());
						if (puzzleReader.Load(puzzleDataInputStream, puzzleDataType) == false) {
							puzzle = null;
							return puzzle;
						}
					}
				}
			}

			puzzle = puzzleReader.GetPuzzle();

		} catch (Exception e) {
			// Nothing to do.
		}
		return puzzle;
	}

	/**
	 * Unpacks every entry of a zip at a fixed local path into files beside it, printing each name;
	 * errors are printed and then swallowed.
	 */
	public void Read() {

		// Extracts all entries of the puzzle collection zip file into separate files.

		try {
			int buffer = 2048;
			int maxBufferSize = buffer * 5;
			FileInputStream fin = new FileInputStream(
					"D://Documents/Archive/SW/Android/Puzzle/doc/data_test/puzzle_collection.zip");
			ZipInputStream zin = new ZipInputStream(new BufferedInputStream(fin));
			ZipEntry zipEntry = null;
			while ((zipEntry = zin.getNextEntry()) != null) {
				byte[] buf = new byte[maxBufferSize];
				ByteArrayInputStream bs = new ByteArrayInputStream(buf);
				System.out.println(zipEntry.getName());
				byte data[] = new byte[buffer];
				FileOutputStream fos = new FileOutputStream("D://Documents/Archive/SW/Android/Puzzle/doc/data_test/"
						+ zipEntry.getName());
				BufferedOutputStream dest = new BufferedOutputStream(fos, buffer);
				int count;
				while ((count = zin.read(data, 0, buffer)) != -1) {
					dest.write(data, 0, count);
					bs.read(data);
				}
				dest.flush();
				dest.close();
				bs.close();
			}
			zin.close();
			fin.close();
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

}
