/*
 * Ints go into an in-memory body as they are written; toByteArray reads format only when it builds
 * the record, so format may be set before or after writing.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Builds a saved record: the format number first, then the written ints.
 */
public class RecordWriter {

	public int format;

	private final ByteArrayOutputStream body = new ByteArrayOutputStream();

	private final DataOutputStream out = new DataOutputStream(body);

	public void writeInt(int value) {
		try {
			out.writeInt(value);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public byte[] toByteArray() {
		final ByteArrayOutputStream record = new ByteArrayOutputStream();
		try {
			// Four big-endian bytes, which RecordReader.open reads and discards before the body
			// ints.
			new DataOutputStream(record).writeInt(format);
			record.write(body.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return record.toByteArray();
	}

}
