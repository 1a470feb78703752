/*
 * Inflates a complete gzip byte array in memory and returns its contents decoded as UTF-8 text.
 */
package com.zenrelor.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class Route66GzipUtil
{
    public static String decompress(byte[] compressedData) throws IOException
    {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(compressedData);
        try (GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream))
        {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            byte[] buffer = new byte[1024];
            int bytesRead;
            // The stream is read in 1024-byte chunks until read returns -1. Input that is not
            // gzip, or is truncated, throws an IOException from the constructor or from read.
            while ((bytesRead = gzipInputStream.read(buffer)) != -1)
            {
                outputStream.write(buffer, 0, bytesRead);
            }

            return outputStream.toString("UTF-8");
        }
    }
}
