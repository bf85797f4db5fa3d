// Stand-in for ML Kit's TextRecognizer, which no registry here serves: Debian's tesseract reads.
package com.google.mlkit.vision.text;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TextRecognizer implements Closeable {

    private final String language;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    TextRecognizer(String language) {
        this.language = language;
    }

    public Task<Text> process(InputImage image) {
        // Ignores the image's rotation, which ML Kit applies before reading.
        Bitmap picture = image.getBitmapInternal();
        return Tasks.call(worker, () -> read(picture));
    }

    private Text read(Bitmap picture) throws IOException, InterruptedException {
        // Reads with the tesseract program on the host, not ML Kit's on-device model, so it needs
        // tesseract and its jpn data installed; its error output is discarded.
        Process tesseract = new ProcessBuilder("tesseract", "stdin", "stdout", "-l", language, "tsv")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        try (OutputStream png = tesseract.getOutputStream()) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        Map<String, Rect> boxes = new LinkedHashMap<>();
        Map<String, StringBuilder> texts = new LinkedHashMap<>();
        try (BufferedReader rows = new BufferedReader(new InputStreamReader(
                tesseract.getInputStream(), StandardCharsets.UTF_8))) {
            // Columns: level page block paragraph line word left top width height conf text;
            // level 2 is a block, 4 a line, 5 a word. The first row is the header.
            rows.readLine();
            for (String row; (row = rows.readLine()) != null; ) {
                String[] cell = row.split("\t", -1);
                String block = cell[1] + "." + cell[2];
                if (cell[0].equals("2")) {
                    int left = Integer.parseInt(cell[6]);
                    int top = Integer.parseInt(cell[7]);
                    boxes.put(block, new Rect(left, top, left + Integer.parseInt(cell[8]),
                            top + Integer.parseInt(cell[9])));
                    texts.put(block, new StringBuilder());
                } else if (cell[0].equals("4")) {
                    texts.get(block).append('\n');
                } else if (cell[0].equals("5")) {
                    texts.get(block).append(' ').append(cell[11]);
                }
            }
        }
        if (tesseract.waitFor() != 0) {
            throw new IOException("tesseract failed");
        }
        List<Text.TextBlock> blocks = new ArrayList<>();
        texts.forEach((block, text) -> {
            if (!text.toString().isBlank()) {
                blocks.add(new Text.TextBlock(text.toString().strip(), boxes.get(block)));
            }
        });
        return new Text(blocks);
    }

    @Override
    public void close() {
        worker.shutdown();
    }
}
