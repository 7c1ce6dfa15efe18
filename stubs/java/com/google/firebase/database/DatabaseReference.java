/*
 * Stand-in for Firebase's DatabaseReference, part of the Realtime Database stand-in in stubs/ (see
 * README): a path into the JSON tree of the database file.
 */
package com.google.firebase.database;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DatabaseReference {
    private final List<String> path;

    DatabaseReference(List<String> path) {
        this.path = path;
    }

    public DatabaseReference child(String key) {
        List<String> childPath = new ArrayList<>(path);
        childPath.add(key);
        return new DatabaseReference(childPath);
    }

    /**
     * Reads the file, walks the path and answers the listener with that node, null where there is
     * none, or with onCancelled when the file can't be read.
     */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Object node;
        try (Reader reader = Files.newBufferedReader(Paths.get(FirebaseDatabase.getInstance().file()), StandardCharsets.UTF_8)) {
            node = new Gson().fromJson(reader, Object.class);
        } catch (IOException | RuntimeException e) {
            listener.onCancelled(new DatabaseError("Database unavailable: " + e.getMessage()));
            return;
        }
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        listener.onDataChange(new DataSnapshot(node));
    }
}
