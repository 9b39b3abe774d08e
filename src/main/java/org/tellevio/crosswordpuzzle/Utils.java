/*
 * Static string helpers: a CRC32 checksum of text, the current year as four digits, truncation at
 * word boundaries, stripping of trailing punctuation, case adjustment, and conversion between
 * characters and &...; entities. PlaceEscapeChars encodes one character at a time, while
 * ReplaceEscapeChars decodes with a chain of whole-string passes through FastReplace, which hands
 * off to the private literal replace. No method keeps state between calls. Apart from
 * GetCurrentYear, which reads the clock, each result depends only on the arguments.
 */
package org.tellevio.crosswordpuzzle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

// This class is a collection of miscellaneous utility functions.
public class Utils {

	/**
	 * Gives the same value for equal strings, so callers can compare texts cheaply, though
	 * different texts can still collide.
	 */
	public static long GetChecksum(String inText) {
		// Calculate a checksum over inText.
		Checksum checksum = new CRC32();
		// getBytes() encodes with the platform default charset, so for non-ASCII text the checksum
		// depends on that setting.
		byte bytes[] = inText.getBytes();
		checksum.update(bytes, 0, bytes.length);
		// CRC32 produces 32 bits, so the long is always between 0 and 2^32-1 and never negative.
		long lngChecksum = checksum.getValue();
		return lngChecksum;
	}

	public static String GetCurrentYear (){
		// Get the current year.
		Date dt = new Date();
		// A new formatter is built on each call. It formats in the JVM's default time zone, so the
		// year near midnight on New Year depends on that zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
		String outText = String.format("%s", sdf.format(dt));
		return outText;
	}

	/**
	 * Cuts at whole words when a space lies within the limit, otherwise cuts hard. For example,
	 * "the quick brown fox" with Length 10 keeps "the " and "quick " (total 10), stops at "brown"
	 * because 10+5>10, and trims to "the quick". The result is never longer than Length.
	 */
	public static String Truncate(String inText, int Length){
		// Truncate the text to the desired length.
		// Try to find a space character.
		String outText = inText;
		
		if (outText.length()>Length) {
			// The word path needs a space after index 0 and no later than Length, so the first
			// word is at most Length long and the result is not empty. A leading space or a first
			// space beyond the limit sends the text to the hard cut.
			if ((outText.indexOf(' ')>0) && (outText.indexOf(' ')<=Length)) {
				outText="";
				String[] items = inText.split(" ");
				for (String s : items){
					// outText already carries the space after the previous word, so this sum
					// counts it. Runs of spaces split into empty items, and each of those adds one
					// more space.
					if (outText.length() + s.length() > Length) {
						break;
					}
					outText = outText + s;
					outText = outText + " "; 
				}
				outText = outText.trim();
			}
			else {
				// For example, "abcdefghijkl mno" with Length 5 has its first space at 12, so it
				// becomes "abcde". A negative Length makes substring throw.
				outText = outText.substring(0, Length);
			}
		}

		return outText;
	}

	public static String RemoveTrailingSpecialCharacters(String strValue) {
		// Remove trailing special characters.
		String strResult = strValue.trim();
		// Strips one listed character at a time and re-trims after each. For example, "Hello,
		// world .-" loses '-', then '.', then the space, giving "Hello, world". Only the end is
		// touched, and an input made only of these characters ends up empty.
		while (strResult.length()>0){
			if ((strResult.charAt(strResult.length()-1) == '.')
					|| (strResult.charAt(strResult.length()-1) == ',')
					|| (strResult.charAt(strResult.length()-1) == '-')
					|| (strResult.charAt(strResult.length()-1) == '+')
					|| (strResult.charAt(strResult.length()-1) == '_')
					|| (strResult.charAt(strResult.length()-1) == '=')
					|| (strResult.charAt(strResult.length()-1) == '(')){
				strResult = strResult.substring(0, strResult.length()-1);
				strResult = strResult.trim();
			}
			else {
				break;
			}
		}
		return strResult;
	}

	/**
	 * The first character is kept exactly as given, not upper-cased, so "HELLO" becomes "Hello"
	 * but "hELLO" becomes "hello".
	 */
	public static String ConvertToNormalCase(String inText) {
		// Convert the text to normal case.
		String outText = inText;
		if (outText.length() <= 0) {
			outText = "";
		}
		else if (outText.length() == 1) {
			// A single character is left as it is.
		}
		else {
			// Keep the first letter and convert the rest to lower case.
			char c=outText.charAt(0);
			String strValue = outText.substring(1);
			// toLowerCase() uses the default locale, so results for some letters can vary with
			// that setting.
			strValue=  strValue.toLowerCase();
			outText= c+strValue;
		}
		
		return outText;
	}

	public static String MakeFirstLetterUpperCase(String inText) {
		// Make the first letter of inText upper case.
		String outText = inText;
		if (outText.length() <= 0) {
			outText = "";
		}
		else if (outText.length() == 1) {
			outText = outText.toUpperCase();
		}
		else {
			// Only convert the first letter to upper case.
			outText = String.format("%c", outText.charAt(0));
			// Upper-casing a single character can yield more than one character, for example 'ß'
			// becomes "SS", so the result can be longer than the input.
			outText = outText.toUpperCase();
			outText = outText + inText.substring(1);
		}
		
		return outText;
	}

	/**
	 * Because each character is examined once and appended, an '&' that is already part of an
	 * entity is encoded again. For example, "&lt;" becomes "&amp;lt;", which ReplaceEscapeChars
	 * turns back into "&lt;".
	 */
	public static String PlaceEscapeChars (String inText){
		// Place &...; escape characters.
		String outText = inText;
		
		// First, replace the Polish 'ł' with 'l'.
		outText = FastReplace(outText, "&#322;", "l");
		
		// Walk through the string and place all &...; escape characters.
		int intLength = outText.length();
		char c;		
		StringBuffer strBuff = new StringBuffer();
		for (int i=0; i<intLength; i++) {
			c = outText.charAt(i);
			// The first matching branch wins. Each character maps to exactly one entity, and '&'
			// is written as "&amp;", never left bare.
			if (c=='&') {
				strBuff.append("&amp;");
			}
			else if (c=='<') {
				strBuff.append("&lt;");
			}
			else if (c=='>') {
				strBuff.append("&gt;");
			}
			else if (c=='_') {
				strBuff.append("&#95;");
			}
			else if (c==8211) {
				strBuff.append("&ndash;");
			}
			else if (c==8212) {
				strBuff.append("&mdash;");
			}
			else if (c==8216) {
				strBuff.append("&lsquo;");
			}
			else if (c==8217) {
				strBuff.append("&rsquo;");
			}
			else if (c==8222) {
				strBuff.append("&ldquo;");
			}
			else if (c==8220) {
				strBuff.append("&ldquo;");
			}
			else if (c==8221) {
				strBuff.append("&rdquo;");
			}
			else if (c==8364) {
				strBuff.append("&euro;");
			}
			else if (c=='\"') {
				strBuff.append("&quot;");
			}
			else if (c=='#') {
				strBuff.append("&#35;");
			}
			else if (c=='$') {
				strBuff.append("&#36;");
			}
			else if (c=='%') {
				strBuff.append("&#37;");
			}
			else if (c=='\'') {
				strBuff.append("&#39;");
			}
			else if (c=='@') {
				strBuff.append("&#64;");
			}
			else if (c=='`') {
				strBuff.append("&#96;");
			}
			else if (c=='~') {
				strBuff.append("&#126;");
			}
			else if (c==177) {
				strBuff.append("&plusmn;");
			}
			else if (c==163) {
				strBuff.append("&pound;");
			}
			else if (c==174) {
				strBuff.append("&reg;");
			}
			else if (c==169) {
				strBuff.append("&copy;");
			}
			else if (c==8482) {
				strBuff.append("&trade;");
			}
			else if (c==182) {
				strBuff.append("&para;");
			}
			else if (c==180) {
				strBuff.append("&acute;");
			}
			else if (c==224) {
				strBuff.append("&agrave;");
			}
			else if (c==225) {
				strBuff.append("&aacute;");
			}
			else if (c==226) {
				strBuff.append("&acirc;");
			}
			else if (c==227) {
				strBuff.append("&atilde;");
			}
			else if (c==228) {
				strBuff.append("&auml;");
			}
			else if (c==229) {
				strBuff.append("&aring;");
			}
			else if (c==230) {
				strBuff.append("&aelig;");
			}
			else if (c==231) {
				strBuff.append("&ccedil;");
			}
			else if (c==232) {
				strBuff.append("&egrave;");
			}
			else if (c==233) {
				strBuff.append("&eacute;");
			}
			else if (c==234) {
				strBuff.append("&ecirc;");
			}
			else if (c==235) {
				strBuff.append("&euml;");
			}
			else if (c==236) {
				strBuff.append("&igrave;");
			}
			else if (c==237) {
				strBuff.append("&iacute;");
			}
			else if (c==238) {
				strBuff.append("&icirc;");
			}
			else if (c==239) {
				strBuff.append("&iuml;");
			}
			else if (c==240) {
				strBuff.append("&eth;");
			}
			else if (c==241) {
				strBuff.append("&ntilde;");
			}
			else if (c==242) {
				strBuff.append("&ograve;");
			}
			else if (c==243) {
				strBuff.append("&oacute;");
			}
			else if (c==244) {
				strBuff.append("&ocirc;");
			}
			else if (c==245) {
				strBuff.append("&otilde;");
			}
			else if (c==246) {
				strBuff.append("&ouml;");
			}
			else if (c==248) {
				strBuff.append("&oslash;");
			}
			else if (c==249) {
				strBuff.append("&ugrave;");
			}
			else if (c==250) {
				strBuff.append("&uacute;");
			}
			else if (c==251) {
				strBuff.append("&ucirc;");
			}
			else if (c==252) {
				strBuff.append("&uuml;");
			}
			else if (c==253) {
				strBuff.append("&yacute;");
			}
			else if (c==255) {
				strBuff.append("&#255;");
			}
			else if (c==223) {
				strBuff.append("&szlig;");
			}
			else {
				// Any character not listed is copied unchanged, including each half of a surrogate
				// pair, since chars are UTF-16 units.
				strBuff.append(c);
			}
		}
		
		outText = strBuff.toString();
	    	    		
		return outText;
	}

	/**
	 * Each call scans the whole string once, so the order of these calls decides what a later pass
	 * sees.
	 */
	public static String ReplaceEscapeChars (String inText) {
		// Replace all &...; escape characters by the corresponding characters.
		String outText = inText;
		
		outText = FastReplace(outText, "&lt;", "<");
		outText = FastReplace(outText, "&gt;", ">");
		// "&nbsp;" is decoded to a plain space although PlaceEscapeChars never produces it.
		outText = FastReplace(outText, "&nbsp;", " ");
		outText = FastReplace(outText, "&#95;", "_");
		// The en dash entity decodes to an ASCII hyphen, so encoding then decoding an en dash
		// gives '-'.
		outText = FastReplace(outText, "&ndash;", "-");
		outText = FastReplace(outText, "&mdash;", "—");
		outText = FastReplace(outText, "&lsquo;", "‘");
		outText = FastReplace(outText, "&rsquo;", "’");
		outText = FastReplace(outText, "&ldquo;", "„");
		// Same entity as the line above, which has already replaced every occurrence, so this call
		// finds nothing; PlaceEscapeChars maps both quote characters to "&ldquo;", and only the
		// first one comes back.
		outText = FastReplace(outText, "&ldquo;", "“");
		outText = FastReplace(outText, "&rdquo;", "”");
		outText = FastReplace(outText, "&euro;", "€");
		outText = FastReplace(outText, "&quot;", "\"");
		outText = FastReplace(outText, "&#35;", "#");
		outText = FastReplace(outText, "&#36;", "$");
		outText = FastReplace(outText, "&#37;", "%");
		outText = FastReplace(outText, "&#39;", "'");
		outText = FastReplace(outText, "&#64;", "@");
		outText = FastReplace(outText, "&#96;", "`");
		outText = FastReplace(outText, "&#126;", "~");
		outText = FastReplace(outText, "&plusmn;", "±");
		outText = FastReplace(outText, "&pound;", "£");
		outText = FastReplace(outText, "&reg;", "®");
		outText = FastReplace(outText, "&copy;", "©");
		outText = FastReplace(outText, "&trade;", "™");
		outText = FastReplace(outText, "&para;", "¶");
		outText = FastReplace(outText, "&acute;", "´");
		outText = FastReplace(outText, "&agrave;", "à");
		outText = FastReplace(outText, "&aacute;", "á");
		outText = FastReplace(outText, "&acirc;", "â");
		outText = FastReplace(outText, "&atilde;", "ã");
		outText = FastReplace(outText, "&auml;", "ä");
		outText = FastReplace(outText, "&aring;", "å");
		outText = FastReplace(outText, "&aelig;", "æ");
		outText = FastReplace(outText, "&ccedil;", "ç");
		outText = FastReplace(outText, "&egrave;", "è");
		outText = FastReplace(outText, "&eacute;", "é");
		outText = FastReplace(outText, "&ecirc;", "ê");
		outText = FastReplace(outText, "&euml;", "ë");
		outText = FastReplace(outText, "&igrave;", "ì");
		outText = FastReplace(outText, "&iacute;", "í");
		outText = FastReplace(outText, "&icirc;", "î");
		outText = FastReplace(outText, "&iuml;", "ï");
		outText = FastReplace(outText, "&eth;", "ð");
		outText = FastReplace(outText, "&ntilde;", "ñ");
		outText = FastReplace(outText, "&ograve;", "ò");
		outText = FastReplace(outText, "&oacute;", "ó");
		outText = FastReplace(outText, "&ocirc;", "ô");
		outText = FastReplace(outText, "&otilde;", "õ");
		outText = FastReplace(outText, "&ouml;", "ö");
		outText = FastReplace(outText, "&oslash;", "ø");
		outText = FastReplace(outText, "&ugrave;", "ù");
		outText = FastReplace(outText, "&uacute;", "ú");
		outText = FastReplace(outText, "&ucirc;", "û");
		outText = FastReplace(outText, "&uuml;", "ü");
		outText = FastReplace(outText, "&yacute;", "ý");
		outText = FastReplace(outText, "&#255;", "ÿ");
		outText = FastReplace(outText, "&szlig;", "ß");
		// "&amp;" is decoded last, so "&amp;lt;" becomes "&lt;" and not "<".
		outText = FastReplace(outText, "&amp;", "&");
				
		return outText;
	}
	
	/**
	 * Delegates to replace, which does literal matching without regular expressions, so characters
	 * such as '$' or '.' in from or to need no escaping.
	 */
	public static String FastReplace(String target, String from, String to) {
		return replace(target, from, to);
	}
	
	/**
	 * Copies the text between matches and appends the replacement, scanning left to right without
	 * overlap. For example, replacing "aa" with "b" in "aaa" matches at 0, resumes at 2, finds
	 * nothing, and returns "ba".
	 */
	private static String replace(String str, String pattern, String replace) {
	    int s = 0;
	    int e = 0;
	    StringBuffer result = new StringBuffer();

	    while ((e = str.indexOf(pattern, s)) >= 0) {
	        result.append(str.substring(s, e));
	        result.append(replace);
	        // Resuming after the match keeps a replacement that contains the pattern from being
	        // matched again.
	        s = e+pattern.length();
	    }
	    // Appends the tail after the last match. When a match ends the string, s equals its length
	    // and nothing is left to add.
	    if (s<str.length()) result.append(str.substring(s, str.length()));
	    return result.toString();
	} 
	
}
