/*
 * Stands in for the backend's data package databases: writes a SQLite 3 database file holding one table of text
 * columns, as the app's package import opens it (StorageUtils reads the "recipe" table of the package's .db). The
 * file format is SQLite's own: a 100-byte header, the schema table on page 1, the table's rows on page 2, one
 * leaf page each (pages of 64 KiB; a table that doesn't fit one page is refused).
 */
package com.caltarel.meishi.stub.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class SqliteFile {

	private static final int PAGE = 65536;

	private SqliteFile() {
	}

	/** A database with the table name(columns...), all TEXT, holding rows (values by column; null for NULL). */
	static byte[] table(String name, List<String> columns, List<List<String>> rows) {
		byte[] file = new byte[2 * PAGE];
		byte[] magic = "SQLite format 3\0".getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(magic, 0, file, 0, magic.length);
		file[16] = 0; // page size 65536 is written as 1
		file[17] = 1;
		file[18] = 1; // legacy journal
		file[19] = 1;
		file[21] = 64; // payload fractions
		file[22] = 32;
		file[23] = 32;
		int32(file, 24, 1); // change counter
		int32(file, 28, 2); // pages
		int32(file, 40, 1); // schema cookie
		int32(file, 44, 4); // schema format
		int32(file, 56, 1); // UTF-8
		int32(file, 92, 1); // version-valid-for (= change counter)
		int32(file, 96, 3045000);

		StringBuilder sql = new StringBuilder("CREATE TABLE ").append(name).append('(');
		for (int i = 0; i < columns.size(); i++) {
			sql.append(i > 0 ? ", " : "").append(columns.get(i)).append(" TEXT");
		}
		sql.append(')');
		List<byte[]> schema = new ArrayList<byte[]>();
		schema.add(cell(1, record("table", name, name, 2, sql.toString())));
		leaf(file, 0, 100, schema);

		List<byte[]> cells = new ArrayList<byte[]>();
		for (int i = 0; i < rows.size(); i++) {
			cells.add(cell(i + 1, record(rows.get(i).toArray())));
		}
		leaf(file, PAGE, 0, cells);
		return file;
	}

	/** A table b-tree leaf page at page (its header at page + headerAt), cells packed at the page's end. */
	private static void leaf(byte[] file, int page, int headerAt, List<byte[]> cells) {
		int h = page + headerAt;
		int end = PAGE;
		file[h] = 13;
		int16(file, h + 3, cells.size());
		for (int i = 0; i < cells.size(); i++) {
			byte[] c = cells.get(i);
			end -= c.length;
			if (end < headerAt + 8 + 2 * cells.size()) {
				throw new IllegalStateException("table too large for one page");
			}
			System.arraycopy(c, 0, file, page + end, c.length);
			int16(file, h + 8 + 2 * i, end);
		}
		int16(file, h + 5, end == PAGE ? 0 : end);
	}

	private static byte[] cell(long rowid, byte[] payload) {
		if (payload.length > PAGE - 35) {
			throw new IllegalStateException("row too large for one page");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		varint(out, payload.length);
		varint(out, rowid);
		out.write(payload, 0, payload.length);
		return out.toByteArray();
	}

	/** A record: its header (size, serial types), then the values. Text, small integers and NULL. */
	private static byte[] record(Object... values) {
		ByteArrayOutputStream types = new ByteArrayOutputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (Object v : values) {
			if (v == null) {
				varint(types, 0);
			} else if (v instanceof Integer) {
				varint(types, 1);
				body.write((Integer) v);
			} else {
				byte[] text = v.toString().getBytes(StandardCharsets.UTF_8);
				varint(types, 13 + 2L * text.length);
				body.write(text, 0, text.length);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int headerSize = types.size() + 1;
		if (headerSize > 127) {
			headerSize++;
		}
		varint(out, headerSize);
		out.write(types.toByteArray(), 0, types.size());
		out.write(body.toByteArray(), 0, body.size());
		return out.toByteArray();
	}

	/** SQLite's varint: big-endian groups of 7 bits, the high bit set on all but the last (values below 2^56). */
	private static void varint(ByteArrayOutputStream out, long v) {
		int n = 1;
		while (n < 8 && (v >>> (7 * n)) != 0) {
			n++;
		}
		for (int i = n - 1; i >= 0; i--) {
			out.write((int) ((v >>> (7 * i)) & 0x7f) | (i > 0 ? 0x80 : 0));
		}
	}

	private static void int32(byte[] b, int at, int v) {
		b[at] = (byte) (v >>> 24);
		b[at + 1] = (byte) (v >>> 16);
		b[at + 2] = (byte) (v >>> 8);
		b[at + 3] = (byte) v;
	}

	private static void int16(byte[] b, int at, int v) {
		b[at] = (byte) (v >>> 8);
		b[at + 1] = (byte) v;
	}
}
