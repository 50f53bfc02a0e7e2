package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a record RecordWriter made; an int past the end of a short record reads as 0.
 */
public class RecordReader {

	private DataInputStream in;

	public void open(InputStream stream) {
		in = new DataInputStream(stream);
		// the format number
		readInt();
	}

	public int readInt() {
		try {
			return in.readInt();
		} catch (IOException e) {
			// The end of the stream or any read error gives 0 rather than throwing.
			return 0;
		}
	}

}
