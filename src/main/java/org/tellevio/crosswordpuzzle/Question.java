/*
 * Holds one clue: a non-negative id and non-empty text fixed at construction, plus a used count
 * and an answer count that other code sets. WriteObject emits the "id;text" CRLF line that
 * QuestionList.ReadObject splits apart again.
 */
package org.tellevio.crosswordpuzzle;

public class Question {
    private int m_id = -1;
    private String m_text = "";
    private int m_usedCount = 0;
    private int m_answerCount = 0;

    /**
     * Rejects a negative id or empty text with IllegalArgumentException.
     */
    Question(int id, String text) {
        if (id < 0) {
            throw new IllegalArgumentException("invalid argument!");
        }
        if (text.length() <= 0) {
            throw new IllegalArgumentException("invalid argument!");
        }

        m_id = id;
        m_text = text;
    }

    public String WriteObject() {
        return String.format("%d;%s\r\n", m_id, m_text);
    }

    /**
     * Copies only id and text; both counts of the copy start at 0.
     */
    public static Question Copy(Question source) {
        return new Question(source.GetId(), source.GetText());
    }

    public int GetId() { return m_id; }
    public String GetText() {
        return m_text;
    }

    public void IncreaseUsedCount() { m_usedCount++; }
    public void SetUsedCount(int count) {
        if (count < 0) {
            throw new IllegalArgumentException("invalid argument!");
        }
        m_usedCount = count;
    }
    public int GetUsedCount() { return m_usedCount; }

    public void SetAnswerCount(int count) {
        if (count < 0) {
            throw new IllegalArgumentException("invalid argument!");
        }
        m_answerCount = count;
    }
    public int GetAnswerCount() { return m_answerCount; }
}
