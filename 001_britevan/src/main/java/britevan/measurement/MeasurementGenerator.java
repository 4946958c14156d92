package britevan.measurement;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class generates test measurements. Subclasses write the payload and
 * unpack it into a measurement.
 */

abstract public class MeasurementGenerator {
	/**
	 * This buffer is shared by every stream this generator makes, and each new stream resets it. A
	 * stream from an earlier call must be fully read before the next generate call.
	 */
	private final OpenByteArrayOutputStream byteArrayStream;

	public MeasurementGenerator() {
		// The size is only a starting capacity of 1500 bytes; ByteArrayOutputStream grows as
		// needed.
		byteArrayStream = new OpenByteArrayOutputStream(1500);
	}

	/**
	 * @param msgName
	 *            the measurement name written into the header, e.g.
	 *            "spectrum"
	 */
	public DataInputStream generateMeasurementDataInputStream(final String msgName) throws IOException {
		return createInputStream(new DataSource() {
			public void write(DataOutput dos) throws IOException {
				// Packet layout: int id, short version, short msg number, a length byte plus 23
				// padded name bytes, the payload, then a short checksum and an int magic. The
				// header comes to 4+2+2+24 = 32 bytes.
				writeHeader(dos, 0x7FFE7FFE, INTERFACE_VERSION, MESSAGE_NUMBER, msgName);
				MeasurementGenerator.this.writePayload(dos);
				writeTrailer(dos, 5, 0x7FFD7FFD);
			}

		});
	}

	/**
	 * Writes the payload with no header or trailer; generate() unpacks from this stream.
	 */
	public DataInputStream generatePayloadDataInputStream() throws IOException {
		return createInputStream(new DataSource() {
			public void write(DataOutput dos) throws IOException {
				MeasurementGenerator.this.writePayload(dos);
			}

		});
	}

	/**
	 * Writes the packet header.
	 */
	static void writeHeader(DataOutput dos, int identifier, int version, int msgNumber, String msgName)
			throws IOException {
		dos.writeInt(identifier);
		dos.writeShort(version);
		dos.writeShort(msgNumber);
		writeStringAsByteArray(dos, msgName, MEASUREMENT_NAME_SIZE);
	}

	static void writeData(DataOutput dos, byte[] buffer) throws IOException {
		// The length is written as a short, so a buffer longer than 65535 bytes gets a wrapped
		// length prefix.
		dos.writeShort(buffer.length);
		dos.write(buffer);
	}

	/**
	 * Finish up with the data.
	 */
	static void writeTrailer(DataOutput dos, int checksum, int magicNumber) throws IOException {
		dos.writeShort(checksum);
		dos.writeInt(magicNumber);
	}

	abstract protected void writePayload(DataOutput dos) throws IOException;

	/**
	 * Writes count ints in descending order. For count 3 it writes 3, 2, 1. A count of zero or
	 * less writes nothing.
	 */
	static void writeIntArray(DataOutput dos, int count) throws IOException {
		for (int i = 0; i < count; i++)
			dos.writeInt(count - i);
	}

	/**
	 * This writes a 'pascal' string. The length precedes the string, which is
	 * padded with zeros up to maximumSize; maximumSize cannot be greater than
	 * 255.
	 */
	static void writeStringAsByteArray(DataOutput dos, String text, int maximumSize) throws IOException {
		if (maximumSize > 255)
			throw new IllegalArgumentException("maxLength " + maximumSize + " cannot be greater than 255");

		final int ln = text.length();
		if (ln > maximumSize)
			throw new IllegalArgumentException("String size " + ln + " cannot be greater than maxLength of "
					+ maximumSize);
		// writeByte keeps only the low 8 bits; the 255 cap above keeps the length in range.
		dos.writeByte(ln);

		final byte[] bytes = text.getBytes("US-ASCII");
		dos.write(bytes);

		// For "spectrum" with a maximum of 23: 1 length byte, 8 chars and 15 zero bytes give 24
		// bytes in total.
		final int padding = maximumSize - bytes.length;
		for (int i = 0; i < padding; i++)
			dos.writeByte(0);
	}

	public Measurement generate() {
		// try to generate the input stream and unpack
		try {
			return unpack(generatePayloadDataInputStream());
		} catch (IOException exception) {
			// Wraps the IOException as unchecked so generate() declares no exceptions.
			throw new RuntimeException("Unexpected IO exception: " + exception);
		}
	}

	abstract protected Measurement unpack(DataInput inStream) throws IOException;

	/**
	 * Make a complete packet with an empty payload.
	 * 
	 * @param identifier
	 *            the protocol ID
	 * @param version
	 *            the interface version
	 * @param msgNumber
	 *            the message number
	 * @param msgName
	 *            the measurement name
	 */
	static byte[] makeEmptyPacket(int identifier, int version, int msgNumber, String msgName, int checksum,
			int magicNumber) throws IOException {
		final ByteArrayOutputStream os = new ByteArrayOutputStream();
		final DataOutputStream dos = new DataOutputStream(os);
		writeHeader(dos, identifier, version, msgNumber, msgName);
		writeData(dos, new byte[0]);
		writeTrailer(dos, checksum, magicNumber);
		return os.toByteArray();
	}

	/**
	 * Class for writing data to an output stream.
	 */
	private interface DataSource {
		void write(DataOutput dos) throws IOException;
	}

	private DataInputStream createInputStream(DataSource source) throws IOException {
		// write to the buffer
		byteArrayStream.reset();
		source.write(new DataOutputStream(byteArrayStream));

		// return data input stream that reads from the buffer
		final ByteArrayInputStream in = new ByteArrayInputStream(byteArrayStream.getBuffer(), 0,
				byteArrayStream.size());
		final DataInputStream dataInput = new DataInputStream(in);
		return dataInput;
	}

	/**
	 * Extension to {@link ByteArrayOutputStream} that provides direct access to
	 * its underlying buffer.
	 */
	private static class OpenByteArrayOutputStream extends ByteArrayOutputStream {
		public OpenByteArrayOutputStream(int size) {
			super(size);
		}

		/**
		 * Allows direct access to the underlying buffer. Note that only the
		 * contents from 0 to size() - 1 are valid.
		 */
		public final byte[] getBuffer() {
			return buf;
		}
	}

	/**
	 * Version of this interface.
	 */
	private static final int INTERFACE_VERSION = 1; 

	/**
	 * Message number written into the header.
	 */
	private static final int MESSAGE_NUMBER = 5; 

	/**
	 * Max chars for a measurement name.
	 */
	private static final int MEASUREMENT_NAME_SIZE = 23;
}
