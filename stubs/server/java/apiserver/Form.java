package apiserver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in API server (not part of the app): the fields of one POST body, read from
 * application/x-www-form-urlencoded or multipart/form-data (the httpmime layout the client sends).
 */
public class Form {

	/** One uploaded file part. */
	public static class Upload {
		public String fileName;
		public byte[] data;
	}

	private final Map<String, List<String>> _fields = new LinkedHashMap<String, List<String>>();
	private final Map<String, Upload> _files = new LinkedHashMap<String, Upload>();

	/** Parses the body by its content type. Any other type gives an empty form. */
	public static Form parse(String contentType, byte[] body) {
		Form form = new Form();
		if (contentType == null || body == null || body.length == 0)
			return form;
		String lower = contentType.toLowerCase();
		if (lower.startsWith("multipart/form-data")) {
			String boundary = param(contentType, "boundary");
			if (boundary != null)
				form.readMultipart(body, boundary);
		} else {
			form.readUrlEncoded(new String(body, StandardCharsets.UTF_8));
		}
		return form;
	}

	/** The first value of a field, or null. */
	public String get(String name) {
		List<String> values = _fields.get(name);
		return (values == null || values.isEmpty()) ? null : values.get(0);
	}

	/** Every value of a repeated field (e.g. items[]), in order. */
	public List<String> getAll(String name) {
		List<String> values = _fields.get(name);
		return values == null ? new ArrayList<String>() : values;
	}

	/** The uploaded file part with this name, or null. */
	public Upload file(String name) {
		return _files.get(name);
	}

	private void add(String name, String value) {
		List<String> values = _fields.get(name);
		if (values == null) {
			values = new ArrayList<String>();
			_fields.put(name, values);
		}
		values.add(value);
	}

	private void readUrlEncoded(String text) {
		for (String pair : text.trim().split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			add(decode(name), decode(value));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return s;
		}
	}

	/** Splits the body on "--boundary" lines; each part is headers, a blank line, then content. */
	private void readMultipart(byte[] body, String boundary) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			// "--" after the delimiter closes the body
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			int next = indexOf(body, delimiter, start);
			if (next < 0)
				break;
			readPart(body, skipLineBreak(body, start), next);
			pos = next;
		}
	}

	private void readPart(byte[] body, int from, int delimiterAt) {
		byte[] blank = {'\r', '\n', '\r', '\n'};
		int headersEnd = indexOf(body, blank, from);
		if (headersEnd < 0 || headersEnd > delimiterAt)
			return;
		String headers = new String(body, from, headersEnd - from, StandardCharsets.UTF_8);
		int contentStart = headersEnd + 4;
		// the line break before the next delimiter belongs to the delimiter
		int contentEnd = delimiterAt;
		if (contentEnd - 2 >= contentStart && body[contentEnd - 2] == '\r' && body[contentEnd - 1] == '\n')
			contentEnd -= 2;
		String name = null;
		String fileName = null;
		for (String line : headers.split("\r\n")) {
			if (line.toLowerCase().startsWith("content-disposition:")) {
				name = param(line, "name");
				fileName = param(line, "filename");
			}
		}
		if (name == null)
			return;
		byte[] content = new byte[Math.max(0, contentEnd - contentStart)];
		System.arraycopy(body, contentStart, content, 0, content.length);
		if (fileName != null) {
			Upload upload = new Upload();
			upload.fileName = fileName;
			upload.data = content;
			_files.put(name, upload);
		} else {
			add(name, new String(content, StandardCharsets.UTF_8));
		}
	}

	/** Reads name=value or name="value" from a header line; "name" does not match "filename". */
	static String param(String header, String key) {
		for (String piece : header.split(";")) {
			String p = piece.trim();
			int eq = p.indexOf('=');
			if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(key)) {
				String value = p.substring(eq + 1).trim();
				if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\""))
					value = value.substring(1, value.length() - 1);
				return value;
			}
		}
		return null;
	}

	private static int skipLineBreak(byte[] body, int at) {
		if (at + 1 < body.length && body[at] == '\r' && body[at + 1] == '\n')
			return at + 2;
		return at;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j])
					continue outer;
			}
			return i;
		}
		return -1;
	}
}
