/*
 * Compresses and decompresses whole byte arrays in memory with Deflater and Inflater in zlib
 * format, logging their sizes. Also provides helpers that read a stream into bytes or text and
 * write bytes to a file.
 */
package vcom.lib.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class CompressionUtils {
	public static byte[] compress(byte[] orig) throws IOException {

		// Uses the default level and produces the zlib format that decompress reads.
		Deflater deflater = new Deflater();
		deflater.setInput(orig);

		ByteArrayOutputStream outputStream = new ByteArrayOutputStream(
				orig.length);

		// finish() marks all input as given, so the loop drains output until finished() reports
		// the stream is complete.
		deflater.finish();
		byte[] buffer = new byte[1024];
		while (!deflater.finished()) {
			int count = deflater.deflate(buffer);
			outputStream.write(buffer, 0, count);
		}
		// end() frees the deflater's native memory.
		deflater.end();
		outputStream.close();
		byte[] output = outputStream.toByteArray();

		// Integer division: 1500 bytes logs as 1 Kb, and anything under 1024 logs as 0 Kb.
		Log.d(LogV.TAG, "Original: " + orig.length / 1024 + " Kb");
		Log.d(LogV.TAG, "Compressed: " + output.length / 1024 + " Kb");
		return output;
	}

	public static byte[] decompress(byte[] orig) throws IOException,
			DataFormatException {
		Inflater inflater = new Inflater();
		inflater.setInput(orig);

		ByteArrayOutputStream outputStream = new ByteArrayOutputStream(
				orig.length);

		byte[] buffer = new byte[1024];
		// Each pass fills at most 1024 bytes; the loop stops once the end of the zlib stream is
		// reached.
		while (!inflater.finished()) {
			int count = inflater.inflate(buffer);
			// A truncated stream gives no more output once its input runs out, before it finishes.
			if (count == 0 && !inflater.finished() && (inflater.needsInput() || inflater.needsDictionary())) {
				inflater.end();
				throw new DataFormatException("Dados compactados incompletos");
			}
			outputStream.write(buffer, 0, count);
		}
		inflater.end();

		outputStream.close();
		byte[] output = outputStream.toByteArray();

		Log.d(LogV.TAG, "Original: " + orig.length);
		Log.d(LogV.TAG, "Compressed: " + output.length);
		return output;
	}

	/**
	 * Reads the whole stream into memory first; the stream is not closed here.
	 */
	public static byte[] decompress(InputStream orig) throws IOException,
			DataFormatException {
		return decompress(getBytesFromInputStream(orig));
	}

	/**
	 * Reads in 65535-byte chunks until read returns -1. An empty stream gives an empty array, and
	 * the stream is left open.
	 */
	public static byte[] getBytesFromInputStream(InputStream is)
			throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		int nRead;
		byte[] data = new byte[65535];
		while ((nRead = is.read(data)) != -1) {
			buffer.write(data, 0, nRead);
		}
		return buffer.toByteArray();
	}

	/**
	 * Decodes with the platform default charset and appends "\n" after every line, so "a\r\nb"
	 * becomes "a\nb\n". A read error is printed and the text read so far is returned; the stream
	 * is closed in finally.
	 */
	public static String getStringFromInputStream(InputStream stream) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

		StringBuilder sb = new StringBuilder();
		String linha = null;

		try {
			while ((linha = reader.readLine()) != null) {
				sb.append(linha + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
	
    /**
     * Creates or overwrites the file; flush and close run in finally even when write throws.
     */
    public static void saveFileFromBytes(File file, byte[] bytes) throws IOException {

        FileOutputStream fos = new FileOutputStream(file);
        try {
          fos.write(bytes);
        } finally {
          fos.flush();
          fos.close();
        }
    }
}
