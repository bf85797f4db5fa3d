// Stand-in for ML Kit's JapaneseTextRecognizerOptions, which no registry here serves.
package com.google.mlkit.vision.text.japanese;

public class JapaneseTextRecognizerOptions {

    /** Tesseract's Japanese. */
    public final String language = "jpn";

    private JapaneseTextRecognizerOptions() {}

    public static class Builder {
        public JapaneseTextRecognizerOptions build() {
            return new JapaneseTextRecognizerOptions();
        }
    }
}
