// Stand-in for ML Kit's Text, which no registry here serves: the blocks that were read.
package com.google.mlkit.vision.text;

import android.graphics.Rect;

import java.util.List;

/**
 * Blocks only, without ML Kit's getText or per-block lines.
 */
public class Text {

    private final List<TextBlock> blocks;

    public Text(List<TextBlock> blocks) {
        this.blocks = blocks;
    }

    public List<TextBlock> getTextBlocks() {
        return blocks;
    }

    /** A block of text with its box in picture pixels. */
    public static class TextBlock {
        private final String text;
        private final Rect box;

        public TextBlock(String text, Rect box) {
            this.text = text;
            this.box = box;
        }

        public String getText() {
            return text;
        }

        public Rect getBoundingBox() {
            return box;
        }
    }
}
