/*
 * Keeps questions in a HashMap keyed by id, so a later question with the same id replaces the
 * earlier one. ReadObject parses CRLF-separated "id;text" lines and feeds each through Add, which
 * maintains the used count; WriteObject writes the lines back through Question.WriteObject.
 */
package org.tellevio.crosswordpuzzle;

import java.util.HashMap;
import java.util.Iterator;

public class QuestionList {

    private HashMap<Integer, Question> m_questionMap;

    QuestionList() {
        m_questionMap = new HashMap<>();
    }

    /**
     * Lines with fewer than two ';' fields are skipped, and only the field right after the id is
     * kept as text. A non-numeric id throws NumberFormatException, and a negative id or empty text
     * throws from the Question constructor, ending the read.
     */
    public void ReadObject(String data) {
        String[] lines = data.split("\r\n");
        int numberOfLines = lines.length;

        for (int n = 0; n < numberOfLines; n++) {
            String[] tokens = lines[n].split(";");
            if (tokens.length >= 2) {
                int id = Integer.parseInt(tokens[0]);
                String text = tokens[1];
                Question item = new Question(id, text);
                if (item != null)
                {
                    // Do NOT store any information about the number of crossings for
                    // the question.
                    Add(item);
                }
            }
        }
    }

    public String WriteObject() {
        String contents = "";

        int count = Count();
        for (int i = 0; i < count; i++) {
            contents += Get(i).WriteObject();
        }

        return contents;
    }

    public int Count() {
        return m_questionMap.size();
    }

    /**
     * For an id already present, the new object takes the stored count plus one before replacing
     * it; otherwise its own count is incremented, so a fresh Question gets 1. Adding id 5 three
     * times leaves the stored question at 3.
     */
    public void Add(Question question) {
        if (question == null) {
            throw new IllegalArgumentException("invalid argument!");
        }

        // Increase the used count or set it to 1.
        if (m_questionMap.containsKey(question.GetId())) {
            question.SetUsedCount(GetById(question.GetId()).GetUsedCount() + 1);
        } else {
            question.IncreaseUsedCount();
        }

        m_questionMap.put(question.GetId(), question);
    }

    /**
     * Indexes are positions in the HashMap's key iteration, not insertion order, and each call
     * walks from the start.
     */
    public Question Get(int index) {
        if ((index < 0) || (index >= Count())) {
            throw new ArrayIndexOutOfBoundsException("invalid index!");
        }

        Question question = null;
        int i = 0;
        Iterator<Integer> keySetIterator = m_questionMap.keySet().iterator();

        while(keySetIterator.hasNext()){
            Integer key = keySetIterator.next();
            if (i == index) {
                question = m_questionMap.get(key);
                break;
            }
            i++;
        }

        return question;
    }

    public boolean Contains(int id) {
        return m_questionMap.containsKey(id);
    }

    public Question GetById(int id) {
        return m_questionMap.get(id);
    }

    public void Clear() {
        m_questionMap.clear();
    }

    public void Print() {
        int count = Count();
        for (int i = 0; i < count; i++) {
            int id = Get(i).GetId();
            String text = Get(i).GetText();
            // Ids are zero-padded to three digits, e.g. 7 prints as "007 - text".
            System.out.format("%03d - %s\n", id, text);

        }
    }
}
