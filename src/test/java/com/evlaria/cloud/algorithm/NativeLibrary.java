package com.evlaria.cloud.algorithm;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Loads the stand-in algorithm library that the build makes in target/native. Robolectric makes
 * System.loadLibrary do nothing, so this loads the file by its path. A JVM binds a library file to
 * one class loader, and every Robolectric sandbox loads this class anew, so each sandbox loads its
 * own copy of the file.
 */
public final class NativeLibrary {
    private static boolean sLoaded;

    private NativeLibrary() {
    }

    public static synchronized void load() {
        if (sLoaded) {
            return;
        }
        try {
            Path copy = Files.createTempFile("EvlariaAlgorithmLib", ".so");
            copy.toFile().deleteOnExit();
            Files.copy(Paths.get("target/native/libEvlariaAlgorithmLib.so"), copy, StandardCopyOption.REPLACE_EXISTING);
            System.load(copy.toString());
        } catch (IOException e) {
            throw new IllegalStateException("Cannot copy the algorithm library", e);
        }
        sLoaded = true;
    }
}
