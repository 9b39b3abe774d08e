/*
 * Stores one offset per object number and renders them as a PDF cross-reference section; offsets
 * left at 0 are written as free entries.
 */
package org.tellevio.crosswordpuzzle;

public class PdfXRefTable {

	int m_size;
	private long[] m_entryList;

	PdfXRefTable(int size) {

		m_size = size;
		m_entryList = new long[m_size];

		for (int n = 0; n < m_size; n++) {
			m_entryList[n] = 0L;
		}
	}

	public int GetSize() {
		return m_size;
	}

	public void SetOffset(int index, long offset) {
		m_entryList[index] = offset;
	}

	public String WriteObject() {

		String objectString = String.format("xref\r0 %d\r", m_size);

		String entryString = "";

		// For size 3 with only entry 1 set to 15, the lines are "0000000003 65535 f", "0000000015
		// 00000 n" and "0000000000 65535 f". Entry 0 carries the table size in its offset field.
		for (int n = 0; n < m_size; n++) {
			if (m_entryList[n] > 0L) {
				entryString = String.format("%010d 00000 n\r\n", m_entryList[n]);
				objectString += entryString;
			} else {
				if (n == 0) {
					entryString = String.format("%010d 65535 f\r\n", m_size);
				} else {
					entryString = String.format("%010d 65535 f\r\n", 0);
				}
				objectString += entryString;
			}
		}
		return objectString;
	}
}
