/*
 * Stand-in for Firebase's Realtime Database (not served by the registries; no Firebase server can
 * be had here), see README. It reads the whole JSON tree from a file on this machine: the system
 * property firebase.database.file, by default stubs/data/firebase-db.json.
 */
package com.google.firebase.database;

import java.util.Arrays;

public class FirebaseDatabase {
    public static final String FILE_SETTING = "firebase.database.file";
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /**
     * A reference to the node at a path of keys separated by '/'.
     */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(Arrays.asList(path.split("/")));
    }

    String file() {
        return System.getProperty(FILE_SETTING, "stubs/data/firebase-db.json");
    }
}
