/*
 * Copies everything a URL returns into a local file, 8 KB at a time, using the stream that
 * java.net.URL opens. I/O errors are printed, not thrown, so the call returns normally whether or
 * not the copy finished.
 */
package com.belnofen.page.app;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FileDownloader {

    //GET the url into the file
    public static void downloadFile(String fileUrl, File file) {
        try {
            InputStream inputStream = new URL(fileUrl).openStream();
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int bufferLength;
            // read gives -1 at end of stream, which ends the loop. Only the bufferLength bytes
            // actually read are written, so a short final chunk such as 100 bytes writes 100
            // bytes, not 8192.
            while ((bufferLength = inputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, bufferLength);
            }
            fileOutputStream.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
