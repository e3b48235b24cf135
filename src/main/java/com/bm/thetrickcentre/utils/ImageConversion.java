/*
 * Loads a whole file into a byte array in one read.
 */
package com.bm.thetrickcentre.utils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads a stored file (such as the encrypted book) into memory.
 */
public class ImageConversion {

    public byte[] readFile(String path) throws IOException {
        File file = new File(path);
        // The array is sized to the file's length, and readFully fills it exactly or throws
        // EOFException.
        byte[] data = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            in.readFully(data);
        } finally {
            in.close();
        }
        return data;
    }
}
