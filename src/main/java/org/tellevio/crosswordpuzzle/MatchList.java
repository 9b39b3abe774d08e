/*
 * Holds Answer objects in insertion order. Add rejects null with IllegalArgumentException, and Get
 * throws ArrayIndexOutOfBoundsException for an index outside 0 to Count() - 1.
 */
package org.tellevio.crosswordpuzzle;

import java.util.ArrayList;
import java.util.List;

public class MatchList {

	private List<Answer> m_answerList;

	MatchList() {
		m_answerList = new ArrayList<Answer>();
		if (m_answerList == null) {
			throw new NullPointerException("object creation failed!");
		}
	}

	public int Count() {
		return m_answerList.size();
	}

	public void Add(Answer answer) {
		if (answer == null) {
			throw new IllegalArgumentException("invalid argument!");
		}

		m_answerList.add(answer);
	}

	public Answer Get(int index) {
		if ((index < 0) || (index >= Count())) {
			throw new ArrayIndexOutOfBoundsException("invalid index!");
		}
		return m_answerList.get(index);
	}
}
