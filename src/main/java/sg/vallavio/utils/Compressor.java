/*
 * Turns a string into a GZIP-compressed array of its UTF-8 bytes and back again. The two static
 * methods are inverses, so decompress(compress(s)) gives back s. Both reject null or empty input,
 * and both wrap any IOException in CompressorException.
 */
package sg.vallavio.utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Compressor {
    public static byte[] compress(String data) throws CompressorException{
        if(data == null || data.isEmpty()){
            throw new CompressorException("Should not compress the null or empty string");
        }
        // The string's char count only sets the buffer's starting capacity; the stream grows as
        // needed.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length());
        try {
            GZIPOutputStream gzip = new GZIPOutputStream(bos);
            gzip.write(data.getBytes("UTF-8"));
            // Closing the GZIP stream writes its trailer into bos. Reading bos before this would
            // give an incomplete stream that decompress cannot read.
            gzip.close();
            byte[] compresseddata = bos.toByteArray();
            bos.close();
            return compresseddata;
        }catch (IOException ex){
            throw new CompressorException("Something wrong when compressing",ex);
        }
    }

    public static String decompress(byte[] compressed) throws CompressorException{
        if(compressed == null || compressed.length == 0){
            throw new CompressorException("Should not decompress on empty or null byte array");
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(compressed);
        try {
            // Input that does not begin with a GZIP header fails here with an IOException, which
            // becomes a CompressorException.
            GZIPInputStream gis = new GZIPInputStream(bais);
            BufferedReader br = new BufferedReader(new InputStreamReader(gis, "UTF-8"), 65535);
            final int BUFFER_LENGTH = 1024;
            char inputBuffer[] = new char[BUFFER_LENGTH];
            int readCharsCount = 0;
            StringBuilder sbStr = new StringBuilder();
            // Each pass reads up to 1024 decoded chars and appends only the count actually read,
            // until read returns -1 at end of stream.
            while((readCharsCount = br.read(inputBuffer)) != -1)
            {
                sbStr.append(new String(inputBuffer, 0, readCharsCount));
            }
            br.close();
            gis.close();
            bais.close();
            return sbStr.toString();
        }catch (IOException ex){
            throw new CompressorException("Something wrong when decompressing",ex);
        }
    }
}
