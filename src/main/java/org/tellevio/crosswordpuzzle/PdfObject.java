/*
 * Renders one numbered PDF object as text in the layout chosen by TYPE, wrapping the body set by
 * SetContent. GetLength counts characters, which equal bytes only for single-byte text.
 */
package org.tellevio.crosswordpuzzle;

public class PdfObject {

	public enum TYPE {
		DICTIONARY, STREAM, NUMERIC
	};

	private int m_index;
	private TYPE m_type;

	private String m_content;

	PdfObject(int index) {
		m_index = index;
		m_type = TYPE.DICTIONARY;
	}

	PdfObject(int index, TYPE type) {
		m_index = index;
		m_type = type;
	}

	public void SetContent(String content) {
		m_content = content;
	}

	public String WriteObject() {

		String objectString = "";

		if (m_type == TYPE.DICTIONARY) {
			objectString = String.format("%d 0 obj\r<<\r", m_index);
			objectString += m_content + ">>\rendobj\r";
		} else if (m_type == TYPE.STREAM) {
			// The stream's /Length is an indirect reference to object index + 1. For example,
			// index 5 writes "/Length 6 0 R", so the length must be written as the next-numbered
			// object.
			objectString = String.format("%d 0 obj\r<<\r/Length %d 0 R\r>>\rstream\r\n", m_index, m_index + 1);
			objectString += m_content + "\nendstream\rendobj\r";
		} else if (m_type == TYPE.NUMERIC) {
			objectString = String.format("%d 0 obj\r", m_index);
			objectString += m_content + "\rendobj\r";
		}

		return objectString;
	}

	public int GetLength() {
		return WriteObject().length(); // Only for ANSI or Latin1 - which is OK
										// for PDF
	}

}
