// Stand-in for ML Kit's TextRecognition, which no registry here serves.
package com.google.mlkit.vision.text;

import com.google.mlkit.vision.text.japanese.JapaneseTextRecognizerOptions;

public final class TextRecognition {

    private TextRecognition() {}

    public static TextRecognizer getClient(JapaneseTextRecognizerOptions options) {
        return new TextRecognizer(options.language);
    }
}
