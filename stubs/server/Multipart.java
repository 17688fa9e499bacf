/*
 * Stand-in (replacement backend server): reads multipart/form-data request bodies as
 * android-async-http 1.4.7 (loopj SimpleMultipartEntity) sends them.
 */
package server;

import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

final class Multipart {

	static final Charset UTF8 = Charset.forName("UTF-8");

	/** One part of a form: a text field (fileName null) or a file. */
	static final class Part {
		String name;
		String fileName;
		byte[] data;

		String text() {
			return new String(data, UTF8);
		}
	}

	private Multipart() {
	}

	/** The form fields and files of a request body by field name; empty when it is no form. */
	static Map<String, Part> parse(String contentType, byte[] body) {
		Map<String, Part> parts = new LinkedHashMap<String, Part>();
		if (contentType == null) {
			return parts;
		}
		String boundary = contentType.toLowerCase().startsWith("multipart/") ? param(contentType, "boundary") : null;
		if (boundary != null) {
			parseMultipart(boundary, body, parts);
		}
		return parts;
	}

	private static String param(String header, String key) {
		for (String piece : header.split(";")) {
			String t = piece.trim();
			int eq = t.indexOf('=');
			if (eq > 0 && t.substring(0, eq).trim().equalsIgnoreCase(key)) {
				String v = t.substring(eq + 1).trim();
				if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
					v = v.substring(1, v.length() - 1);
				}
				return v;
			}
		}
		return null;
	}

	private static void parseMultipart(String boundary, byte[] body, Map<String, Part> parts) {
		byte[] delim = ("--" + boundary).getBytes(UTF8);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			// "--" after the delimiter closes the body
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start = skipLineEnd(body, start);
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int end = next;
			// the line break before the next delimiter belongs to it
			if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
				end -= 2;
			} else if (end >= 1 && body[end - 1] == '\n') {
				end -= 1;
			}
			readPart(body, start, end, parts);
			pos = next;
		}
	}

	private static void readPart(byte[] body, int start, int end, Map<String, Part> parts) {
		Part p = new Part();
		int i = start;
		while (i < end) {
			int lineEnd = indexOf(body, new byte[] { '\n' }, i);
			if (lineEnd < 0 || lineEnd > end) {
				lineEnd = end;
			}
			int textEnd = lineEnd > i && body[lineEnd - 1] == '\r' ? lineEnd - 1 : lineEnd;
			String line = new String(body, i, textEnd - i, UTF8);
			i = Math.min(lineEnd + 1, end);
			if (line.length() == 0) {
				break;
			}
			if (line.toLowerCase().startsWith("content-disposition:")) {
				p.name = param(line, "name");
				p.fileName = param(line, "filename");
			}
		}
		p.data = new byte[Math.max(0, end - i)];
		System.arraycopy(body, i, p.data, 0, p.data.length);
		if (p.name != null) {
			parts.put(p.name, p);
		}
	}

	private static int skipLineEnd(byte[] b, int i) {
		if (i < b.length && b[i] == '\r') {
			i++;
		}
		if (i < b.length && b[i] == '\n') {
			i++;
		}
		return i;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
