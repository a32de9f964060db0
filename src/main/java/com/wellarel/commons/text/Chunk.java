package com.wellarel.commons.text;

/**
 * A laid-out piece of a Renderer row (a run of glyphs, a space, or a whole row) covering the
 * document positions getIndex() to getEndIndex(), placed at a baseline position.
 */
public interface Chunk {

    /** x of the chunk's left edge */
    float getX();

    /** y of the chunk's baseline */
    float getY();

    /**
     * Width measured rightwards from the left edge at getX.
     */
    float getWidth();

    /**
     * Height of the chunk; getY gives its baseline, not its top.
     */
    float getHeight();

    /** document position of the chunk's first character */
    int getIndex();

    /** document position just past the chunk's last character */
    int getEndIndex();

    /** the attribute run that applies to the chunk */
    TextAttributes getAttributes();

    /** moves the chunk horizontally by x */
    void adjustX(float x);

    /** places the chunk on the baseline y */
    void setY(float y);

    /**
     * @return the caret position following current within the chunk, or -1 when there is none
     */
    int nextIndex(int current);

    /**
     * @return the caret position preceding current within the chunk, or -1 when there is none
     */
    int prevIndex(int current);
}
