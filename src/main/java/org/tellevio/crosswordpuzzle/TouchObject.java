/*
 * Describes one touchable rectangle that becomes either a cell, with its grid coordinates, or a
 * key, with its character; it stays UNKNOWN until a SetTypeAs method is called.
 */
package org.tellevio.crosswordpuzzle;

import android.graphics.Rect;

public class TouchObject {

    public enum TYPE {
        CELL,
        KEY,
        UNKNOWN
    }

    private TYPE m_type = TYPE.UNKNOWN;
    private int m_cellX = -1;
    private int m_cellY = -1;
    private char m_char = ' ';
    private Rect m_rect;

    /**
     * Width and height become the right and bottom edges: (10, 20, 30, 40) spans x 10 to 40 and y
     * 20 to 60.
     */
    TouchObject(int x, int y, int width, int height) {
        m_rect = new Rect(x, y, x + width, y + height);
    }
    TouchObject(Rect rect) {
        m_rect = new Rect(rect);
    }
    public void SetTypeAsKey(char theChar) {
        m_char = theChar;
        m_type = TYPE.KEY;
    }
    public void SetTypeAsCell(int cellX, int cellY) {
        m_cellX = cellX;
        m_cellY = cellY;
        m_type = TYPE.CELL;
    }
    public TYPE GetType() {
        return m_type;
    }
    public char GetChar() {
        return m_char;
    }
    public int GetCellX() {
        return m_cellX;
    }
    public int GetCellY() {
        return m_cellY;
    }
    public boolean Contains(int x, int y) {
        if (m_rect == null) {
            throw new NullPointerException ("object creation failed!");
        }
        // Left and top edges count as inside, right and bottom do not, so (40, 20) misses the
        // example rectangle.
        return m_rect.contains(x, y);
    }
}
