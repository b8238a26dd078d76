package com.soldelin.core.frontend.payment.storage;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

/**
 * Keeps one object as JSON in a file of the app's private files folder.
 */
public class AndroidFileStorage implements IFileStorage {
    private final File file;

    public AndroidFileStorage(Context context, String fileName) {
        this.file = new File(context.getFilesDir(), fileName);
    }

    @Override
    public void save(Object data) throws IOException {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            new Gson().toJson(data, writer);
        }
    }

    /**
     * @return the stored object, or null when nothing was saved yet.
     */
    @Override
    public <T> T load(Type typeOfT) throws IOException {
        if (!file.exists()) {
            return null;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, typeOfT);
        }
    }
}
