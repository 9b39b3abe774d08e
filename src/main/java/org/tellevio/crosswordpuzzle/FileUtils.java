/*
 * Maps puzzle formats to file extensions and back, builds file names, and reads and writes puzzle
 * files as text or bytes. Names without a "/" are resolved in the app's private storage through
 * the Context, while names with a "/" are treated as full paths. GetFileHandle places saved files
 * in the public Downloads directory. No method throws on an I/O failure: each one catches the
 * exception and returns false, an empty string or null, so callers must check the result.
 */
package org.tellevio.crosswordpuzzle;

import android.content.Context;
import android.os.Environment;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtils {

	/**
	 * UNKNOWN and any type without its own branch fall back to ".txt". GetPuzzleDataType reads
	 * ".txt" back as ACROSS_TXT, while ACROSS_TXT itself maps to ".across".
	 */
	public static String GetFileExtension(PUZZLE_DATA_TYPE inDataType) {

		String fileExtension = ".txt";

		if (inDataType == PUZZLE_DATA_TYPE.KWP) {
			fileExtension = ".kwp";
		} else if (inDataType == PUZZLE_DATA_TYPE.ACROSS_TXT) {
			fileExtension = ".across";
		} else if (inDataType == PUZZLE_DATA_TYPE.ACROSS_PUZ) {
			fileExtension = ".puz";
		} else if (inDataType == PUZZLE_DATA_TYPE.XPF) {
			fileExtension = ".xpf";
		} else if (inDataType == PUZZLE_DATA_TYPE.IPUZ) {
			fileExtension = ".ipuz";
		} else if (inDataType == PUZZLE_DATA_TYPE.PDF) {
			fileExtension = ".pdf";
		}
		return fileExtension;
	}

	public enum PUZZLE_DATA_TYPE {
		UNKNOWN, KWP, ACROSS_TXT, ACROSS_PUZ, XPF, IPUZ, PDF,
	}

	public static String GetUniqueFilename() {
		// Create a unique file name for this crossword.
		// For example: Kruiswoordpuzzel_20130122-230244

		Date date = new Date();
		// The pattern stops at seconds, so two calls within the same second return the same name;
		// the default locale and time zone are used.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss");
		return String.format("Kruiswoordpuzzel_%s", sdf.format(date));
	}

	public static String GetStorageName(int sizeX, int sizeY, int difficultyLevel) {

		// For example sizeX 15, sizeY 10 and level 2 give "15x10x2.kwp", which GetPuzzleDataType
		// classifies as KWP.
		String crosswordFilename = sizeX + "x" + sizeY + "x" + difficultyLevel + ".kwp";

		return crosswordFilename;
	}

	/**
	 * Only %20 is decoded; other percent escapes such as %2C stay in the name.
	 */
	public static String NormalizeFilename(String inFilename) {

		// Replace each encoded space (%20) in the file name by a real space.
		
		String fileName = inFilename.replace("%20", " ");
		return fileName;
	}

	public static boolean Delete(Context context, String fileName) {

		boolean success = false;
		success = context.deleteFile(fileName);
		return success;
	}

	/**
	 * Only looks in private storage. Any exception from opening, whether the file is missing or
	 * cannot be opened, is reported as false.
	 */
	public static boolean FileExists(Context context, String fileName) {

		boolean exists = false;
		FileInputStream fis = null;
		try {
			// First try to open the file
			fis = context.openFileInput(fileName);
			if (fis != null) {
				fis.close();
				exists = true;
			}
		} catch (Exception e) {
			// Nothing to do.
		}

		return exists;
	}

	/**
	 * Returns the whole file decoded with textEncoding, or an empty string for an empty name, a
	 * missing file, an unsupported encoding or a read error, so a failure cannot be told apart
	 * from an empty file.
	 */
	@SuppressWarnings({ "deprecation", "resource" })
	public static String GetFileContent(Context context, String fileName, String textEncoding) {

		String fileContent = "";

		if (fileName.isEmpty() == false) {
			InputStream is = null;
			try {
				if (!fileName.contains("/")) {
					// Open the file from the context
					is = context.openFileInput(fileName);
				} else {
					// Open the file from the full path
					is = new FileInputStream(fileName);
				}
				final StringWriter sw = new StringWriter();

				// Convert the InputStream to a String
				final InputStreamReader isr = new InputStreamReader(is, textEncoding);

				int c = isr.read();
				while (c != -1) {
					sw.write(c);
					c = isr.read();
				}

				// Closing the reader also closes is; the close in finally then has no effect,
				// since closing an already closed stream does nothing.
				isr.close();
				sw.close();
				is.close();
				fileContent = sw.toString();
			} catch (Exception e) {
				// Nothing to do.
			} finally {
				// A failed read or an unknown encoding skips the closes above.
				try {
					if (is != null) is.close();
				} catch (Exception e) {
					// Nothing to do.
				}
			}
		}
		return fileContent;
	}

	/**
	 * Uses the same "/" rule as GetFileContent but returns the open stream, or null if opening
	 * failed; the caller must close it.
	 */
	public static InputStream GetInputStream(Context context, String fileName) {

		InputStream is = null;
		try {
			if (!fileName.contains("/")) {
				// Open the file from the context
				is = context.openFileInput(fileName);
			} else {
				// Open the file from the full path
				is = new FileInputStream(fileName);
			}

		} catch (Exception e) {
			// Nothing to do.
		}
		return is;
	}

	public static byte[] GetBinaryFileContent(String fileName) {

		// Note that fileName is a full qualified file name.
		
		byte[] binaryContent = null;

		if (fileName.isEmpty() == false) {
			try (DataInputStream in = new DataInputStream(new FileInputStream(fileName))) {
				File file = new File(fileName);
				// The buffer is sized from the file length before reading. readFully fails if
				// fewer bytes arrive, and a length above Integer.MAX_VALUE turns negative in the
				// cast, so both cases end in the catch and return null.
				binaryContent = new byte[(int) file.length()];

				in.readFully(binaryContent);
				in.close();

			} catch (Exception e) {
				// Reading failed: return no content.
				binaryContent = null;
			}
		}
		return binaryContent;
	}

	public static boolean SaveStringToFile(Context context, String fileName, String fileData, String textEncoding) {

		boolean success = false;

		// MODE_PRIVATE replaces any existing file of the same name; an empty name returns false
		// without touching storage.
		if (fileName.isEmpty() == false) {
			try (OutputStream fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
				OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, textEncoding);
				outputStreamWriter.write(fileData);
				outputStreamWriter.flush();
				outputStreamWriter.close();
				fileOutputStream.close();
				success = true;

			} catch (Exception e) {
				// Nothing to do.
			}
		}
		return success;
	}

	public static boolean SaveStringToFile(String fileName, String fileData, String textEncoding) {

		boolean success = false;

		if (fileName.isEmpty() == false) {
			// If GetFileHandle returned null, constructing the stream throws and the method
			// returns false. A missing Downloads directory also ends in false, since it is not
			// created here.
			try (OutputStream fileOutputStream = new FileOutputStream(GetFileHandle(fileName))) {
				OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, textEncoding);
				outputStreamWriter.write(fileData);
				outputStreamWriter.flush();
				outputStreamWriter.close();
				fileOutputStream.close();
				success = true;

			} catch (Exception e) {
				// Nothing to do.
			}
		}
		return success;
	}

	public static File GetFileHandle(String fileName) {

		File fileHandle = null;
		try {
			File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			fileHandle = new File(path, fileName);
		} catch (Exception e) {
			// Nothing to do.
		}
		return fileHandle;
	}

	/**
	 * Tests the suffixes in a fixed order and stops at the first match, comparing in lower case.
	 * So "Puzzle.PUZ" gives index 6, which equals 10 - 4, and maps to ACROSS_PUZ. ".txt" also maps
	 * to ACROSS_TXT and ".xml" to XPF; ".pdf" and anything else stay UNKNOWN.
	 */
	public static PUZZLE_DATA_TYPE GetPuzzleDataType(String fileName) {

		PUZZLE_DATA_TYPE retval = PUZZLE_DATA_TYPE.UNKNOWN;

		// To obtain the data type, only the file extension in the fileName is validated.

		String extension = ".kwp";
		// lastIndexOf finds the final occurrence, so "a.kwp.kwp" matches. The equality test below
		// requires that occurrence to end the name, so "a.kwp.bak" does not.
		int index = fileName.toLowerCase().lastIndexOf(extension);
		// index > 0 rejects a name that is only the extension, such as ".kwp".
		if ((index > 0) && (index == (fileName.length() - extension.length()))) {
			retval = PUZZLE_DATA_TYPE.KWP;
		}

		if (retval == PUZZLE_DATA_TYPE.UNKNOWN) {
			extension = ".across";
			index = fileName.toLowerCase().lastIndexOf(extension);
			if ((index > 0) && (index == (fileName.length() - extension.length()))) {
				retval = PUZZLE_DATA_TYPE.ACROSS_TXT;
			}
		}

		if (retval == PUZZLE_DATA_TYPE.UNKNOWN) {
			extension = ".txt";
			index = fileName.toLowerCase().lastIndexOf(extension);
			if ((index > 0) && (index == (fileName.length() - extension.length()))) {
				retval = PUZZLE_DATA_TYPE.ACROSS_TXT;
			}
		}

		if (retval == PUZZLE_DATA_TYPE.UNKNOWN) {
			extension = ".puz";
			index = fileName.toLowerCase().lastIndexOf(extension);
			if ((index > 0) && (index == (fileName.length() - extension.length()))) {
				retval = PUZZLE_DATA_TYPE.ACROSS_PUZ;
			}
		}

		if (retval == PUZZLE_DATA_TYPE.UNKNOWN) {
			extension = ".xpf";
			index = fileName.toLowerCase().lastIndexOf(extension);
			if ((index > 0) && (index == (fileName.length() - extension.length()))) {
				retval = PUZZLE_DATA_TYPE.XPF;
			}
		}

		if (retval == PUZZLE_DATA_TYPE.UNKNOWN) {
			extension = ".xml";
			index = fileName.toLowerCase().lastIndexOf(extension);
			if ((index > 0) && (index == (fileName.length() - extension.length()))) {
				retval = PUZZLE_DATA_TYPE.XPF;
			}
		}

		if (retval == PUZZLE_DATA_TYPE.UNKNOWN) {
			extension = ".ipuz";
			index = fileName.toLowerCase().lastIndexOf(extension);
			if ((index > 0) && (index == (fileName.length() - extension.length()))) {
				retval = PUZZLE_DATA_TYPE.IPUZ;
			}
		}

		// PDF is ignored.

		return retval;
	}

}
