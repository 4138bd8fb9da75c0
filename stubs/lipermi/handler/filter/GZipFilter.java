/*
 * Stand-in for LipeRMI, which no package registry here serves: a small replacement with only the
 * members this project calls (see README).
 */
package lipermi.handler.filter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Compresses a connection both ways. Each flush ends a compressed block, so a message is sent as
 * soon as it is written.
 */
public class GZipFilter {

	public OutputStream output(OutputStream out) throws IOException {
		return new GZIPOutputStream(out, true);
	}

	public InputStream input(InputStream in) throws IOException {
		return new GZIPInputStream(in);
	}
}
