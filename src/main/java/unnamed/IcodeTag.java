/*
 * Represents a tag reached through a CardContext session and works out its memory layout once, in
 * the constructor. The constructor asks the tag for system information and parses the layout
 * fields from it. It then adjusts those fields from bytes of the UID. When no system information
 * came back, it probes with a block read and a status query instead. Every command goes through
 * sendCommand, which builds the frame, sends it through transceive and turns error replies into
 * CryptoException. Log texts, error names and type names are all rebuilt by decodeString from the
 * static byte table.
 */
package unnamed;

import java.io.IOException;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;

import unnamed.CardLogger.LogLevel;

/**
 * Instance state is filled in once by the constructor; afterwards only type changes, through
 * setType. The session supplies both the transport used for every frame and the logger used for
 * every message.
 */
public class IcodeTag implements ExtendedTag
{
	private static int counter = 155;
	/**
	 * Difference-coded source for every string this class logs or stores; it is read only through
	 * decodeString. Some entries are also used directly as the small byte arguments passed to
	 * decodeString. Static fields initialise in textual order, so this table must stay above every
	 * static block that calls decodeString, or those calls would read a null array.
	 */
	private static final byte[] stringTable = new byte[] { 115, 119, 68, 124, -21, 2, 68, -68, -13, 1, -1, 11, -14, 9, 67, -74, -11, 82, -79,
			-2, -6, 83, -83, 12, 1, -13, 7, -8, 4, -11, 13, 0, 55, 11, -71, -10, -4, 81, -70, -20, 22, -13, -4, 3, 6,
			42, 25, -66, 64, -71, -10, -4, 4, 11, -20, 83, -70, -14, -1, 2, -4, 81, -80, 11, -1, -19, 2, -1, 12, 0, 53,
			-43, 3, 61, -5, -2, -4, 5, -34, -14, -7, 44, 25, -78, 43, -38, -4, 21, -35, 4, -1, 0, -4, -3, 14, 0, 67, -1,
			-30, -6, 2, 1, -9, 24, -20, 3, -4, 16, -35, 4, -1, 0, -4, -3, 57, 25, -53, -14, -7, 26, -36, -5, -2, 71, 11,
			-79, -2, 78, -72, 1, -16, 32, -19, 1, -19, 2, 8, -12, -6, 88, -83, 12, -15, 2, 0, 0, -6, 13, -4, 11, -9, 40,
			-43, -4, 11, -9, 74, -71, -7, 10, -7, -13, 82, -27, 9, -2, -2, 37, -46, -25, -15, -1, 17, -7, 1, 68, -77, 6,
			-10, 6, -14, 11, 71, -74, -11, 82, 27, -25, -9, 25, -23, -18, 20, 52, -11, 25, -11, -4, 11, -9, 42, -47, -8,
			7, 10, -4, -14, 23, 11, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 13, -43, 3, 61, -5, -2, -4, 5, -34, -14, -7,
			44, 25, -72, 1, -16, 32, -39, 5, -2, 14, -9, 35, -38, 7, -10, 12, -15, 13, -16, 31, -28, 28, -20, 3, -4,
			-22, 88, -71, -7, 10, -7, -13, 56, 25, -6, 2, 1, -9, 24, -20, 3, -4, 16, -35, 4, -1, 0, -4, -3, 57, 25, -78,
			42, -43, -4, 11, -9, 23, -23, -18, 20, 68, -30, 28, -21, 2, 68, -84, 2, 10, 1, -7, 2, -4, 3, 0, 67, -67,
			-11, -4, 11, -9, 74, -74, -11, 82, -77, -4, 11, -9, 5, 0, 67, -66, -14, 9, 67, -74, -12, 0, 82, -68, -13, 0,
			-7, 14, -10, -7, 83, -68, 1, -14, -1, -2, -6, 83, -67, -4, 68, -68, -6, 6, -14, 6, 1, 0, 53, -6, 2, 1, -9,
			24, -20, 3, -4, 16, -35, 4, -1, 0, -4, -3, 57, 25, -53, -14, -7, 26, -36, -5, -2, 71, 11, -79, -2, 78, -83,
			12, 3, -4, 22, -41, 8, -9, 10, -8, 3, 6, 34, -43, -4, 11, -9, -9, 82, -83, 12, -15, 2, 0, 0, -6, 13, -16,
			12, -4, 4, 41, 25, 12, 3, -4, 67, -66, -4, -1, -15, 12, -15, -1, 56, 25, -67, -24, 4, 14, -15, 70, 11, -88,
			14, -2, 5, -6, 71, -70, -20, 20, -3, -1, 0, -16, 82, -85, 11, 2, 68, -68, 1, -18, 13, 67, -78, 7, -9, -3,
			-4, -8, 88, -84, 9, -18, 20, 16, -23, 51, -43, 8, 41, 25, -68, -11, 8, 38, 12, -73, -4, 11, -9, 41, -38, -4,
			72, -71, -7, 10, -7, -13, 56, 25, 12, 3, -4, 21, 9, -2, -2, 37, -69, 2, -20, 18, 38, 25, 4, 8, -12, 14, 32,
			-48, 12, -4, 4, 67, -71, -7, 10, -7, -13, 56, 25, 4, 8, -12, 14, 22, 9, -2, -2, 37, -83, 12, 3, -4, 41, 25,
			-21, 2, 68, -68, -13, 1, -1, 11, -14, 9, 67, -74, -11, 82, -79, -2, -6, 83, -84, -3, 4, -1, 0, -4, -3, 14,
			0, 55, 11, -74, 58, -56, 54, 13, -85, 11, 2, 68, -83, 12, -13, -5, 15, -15, -2, 83, -68, -13, 10, -2, 68,
			-74, -11, 82, -79, -2, -6, 83, -83, 12, 1, -13, 7, -8, 4, -11, 13, 0, 53, -20, 3, -4, 67, -34, -35, -1, -3,
			-15, -1, 82, -74, -11, 82, -37, -34, -10, 4, 3, 0, 53, 16, -23, 51, -43, 8, 67, -49, 14, -18, 16, -13, 7,
			-16, 14, -14, -2, 24, 25, -79, 7, 2, 12, 18, -43, 8, 67, -27, -43, 3, 61, -5, -2, -4, 5, -34, -14, -7, 44,
			25, -78, 7, -9, -3, -4, -8, 53, -45, -4, -1, 12, 1, -18, 10, -7, 0, -67, 14, -18, -2, 13, 17, -39, 5, -2,
			14, -9, 35, -38, 7, -10, 78, -78, 25, -39, 5, 41, -38, 7, -10, 52, 25, -17, -73, -6, -9, 20, -12, 2, 4, 17,
			-20, -15, 2, 0, 0, -6, 13, 42, 25, -54, -26, 2, -4, -2, -9, 8, 77, -38, -46, -1, 2, -4, 67, -6, -9, 20, -12,
			2, 4, 17, -20, -15, 2, 0, 0, -6, 13, 42, 25, 27, -25, -9, 25, -23, -18, 20, 42, 25, 4, 8, -12, 14, 35, -38,
			-4, 72, -71, -7, 10, -7, -13, 56, 25, -6, -9, 16, -10, -7, 4, -4, -8, 88, -71, -7, 10, -7, -13, 56, 25, -43,
			3, 61, -5, -2, -4, 5, -34, -14, -7, 44, 25, -78, 23, -21, 4, 38, 12, -73, -43, 3, 61, -5, -2, -4, 5, -34,
			-14, -7, 44, 25, -68, -6, 2, 1, -9, 24, -20, 3, -4, 16, -35, 4, -1, 0, -4, -3, -6, 2, 1, -9, 24, -20, 3, -4,
			16, -35, 4, -1, 0, -4, -3, 57, 25, -67, -11, -4, 11, -9, 74, -84, 13, 1, -19, 2, 8, -12, -6, 88, -84, -2,
			18, -20, -2, 1, 56, 25, -6, 2, 1, -9, 24, -20, 3, -4, 16, -35, 4, -1, 0, -4, -3, 57, 25, -78, 30, -40, 7,
			42, -43, -4, 11, -9, -9, 82, -30, 28, 5, -13, 10, -2, 16, -38, 8, 10, 54, -38, 6, 2, -16, 37, 3, -1, -1, -1,
			-1, -1, -1, -1, -1, -1, -1, -1, -1, -11, 34, -35, 12, -15, 13, -10, -7, 57, 25, -53, -14, -7, 70, -81, -3,
			12, -15, 13, -10, -7, 82, 6, 25, -34, 32, -5, 5, -1, -3, 4, 8, -12, 14, 17, -23, -6, 6, -6, 6, 34, -43, -4,
			11, -9, 74, -71, -7, 10, -7, -13, 82, -27, 6, 2, -16, 37, 17, -68, -10, 6, 3, -18, 81, -88, 13, -12, 11, 71,
			-80, -7, 0, 83, -68, -13, -7, 6, -7, 14, -14, 81, -67, -11, -4, 11, -9, 74, -14, 12, -37, -2, 2, -20, 13,
			-77, 6, -10, 51, 25, -4, 11, -9, 38, -48, 12, -4, 4, 67, -71, -7, 10, -7, -13, 56, 25, -43, 3, 61, -5, -2,
			-4, 5, -34, -14, -7, 44, 25, -81, 14, -18, -2, 13, 17, -39, 5, -2, 14, -9, 35, -38, 7, -10, 11, -19, 7, 30,
			-26, -10, 6, -14, 11, 45, 25, 6, 25, -24, 5, -17, 32, 1, -21, 2, 68, -84, 2, 10, 1, -7, 2, -4, 3, 0, 67,
			-67, -11, -4, 11, -9, 74, -74, -11, 82, -79, -2, -6, 83, -66, -22, 20, -9, -4, 10, -2, -11, 6, 68, -9, -61,
			-12, 9, -15, 4, 70, -78, 83, -70, -20, 14, -11, -2, 74, -6, -43, 3, 61, -5, -2, -4, 5, -34, -14, -7, 44, 25,
			-78, 40, -48, 12, -4, 4, 38, 12, -73, 9, -2, -2, 37, -46, -25, -15, -1, 17, -7, 1, 68, -45, -26, -10, 6,
			-14, 11, 71, -85, 4, 78, -67, -4, 68, -51, -20, 3, -4, 67, -27, 25, -43, 3, 61, -5, -2, -4, 5, -34, -14, -7,
			44, 25, -78, 40, -48, 12, -4, 4, 16, -35, 4, -1, 0, -4, -3, 14, 0, 38, -39, 5, -2, 14, -9, 35, -38, 7, -10,
			64, -1, -1, -1, -1, 13, -43, 3, 61, -5, -2, -4, 5, -34, -14, -7, 44, 25, -38, -46, -1, 2, -4, 69, 11, -79,
			-2, 78, -83, 12, -15, 2, 0, 0, -6, 13, 5, -13, 10, -2, 36, -52, 6, 2, -16, 37, -6, 2, 1, -9, 39, -1, 1, -35,
			-1, -3, -15, -1, 82, -71, 4, -9, -4, 6, 0, 53, -1, 13, -46, -1, 2, -4, 55, 25, -53, -14, -7, 70, -74, -11,
			82, -79, -2, -6, 83, -53, 31, -33, 51, -71, -10, -4, 4, 11, -20, -1, 14, 0, 53, 13, -54, -31, 13, 68, -71,
			-10, -4, 4, 11, -20, 31, 31, -33, 43, -2, -21, 2, 68, -80, -2, -5, 10, -7, 0, 77, -74, -11, 82, -79, -2, -6,
			83, -84, -3, 4, -1, 0, -4, -3, 14, 0, 53, 5, -13, 10, -2, 36, -52, 6, 2, -16, 42, -39, 5, -13, 10, -2, 36,
			-52, 6, 2, -16, 42, -32, 13, -16, 46, -29, -19, 82, -71, -7, 10, -7, -13, 56, 25, 6, 25, -34, 32, -5, 5, -3,
			5, -13, 10, -2, 36, -37, -11, 12, 6, 25, -24, 5, -17, 29, 4, 6, 25, -24, 5, -17, 29, 1, -21, 2, 68, -84, 2,
			10, 1, -7, 2, -4, 3, 0, 67, -67, -11, -4, 11, -9, 74, -88, 21, -19, 82, -79, -2, -6, 83, -84, -3, 17, -1,
			-3, -15, -1, 12, -16, 8, -1, -14, 88, -81, -3, 2, 7, -12, 16, -13, -1, 7, 0, 53, -6, -9, 20, -12, 2, 4, 17,
			-20, -15, 2, 0, 0, -6, 13, 42, 25, -1, -83, 12, -15, 2, 79, -80, 12, -9, 4, 1, -18, 83, -74, -11, 82, -70,
			-13, -5, 19, -12, 75, -85, 4, 78, -79, -8, 8, -1, -28, -6, 18, -12, 75, -35, -43, -4, 11, -9, 74, -79, -8,
			7, 10, -4, -14, -2, 68, -1, -1, -1, -1, -1, -1, -1, -1, 5, -13, 10, -2, -43, 3, 61, -5, -2, -4, 5, -34, -14,
			-7, 44, 25, -78, 35, -27, 16, -20, -2, 69, -1, -1, -1, -1, -1, -1, -1, -1, -30, 6, 25, -34, 29, 1, 2, -3, 1,
			-16, 48, -31, -18, 13, 26, -38, 7, -10, 78, -71, -7, 10, -7, -13, 56, 25, -43, 3, 61, -5, -2, -4, 5, -34,
			-14, -7, 44, 25, -79, -8, 7, 10, -11, -4, 11, -9, -9, 53, 9, -2, -2, 37, -53, 7, -11, 53, -27, 25, -81, 14,
			-18, 16, -13, -7, 56, 25, 6, 25, -34, 32, 1, -1, -3, -20, -15, 2, 0, 0, -6, 13, 42, 25, -60, -20, -8, 8, -1,
			14, 5, -13, 10, -2, 36, -52, 6, 2, 27, -39, 10, 4, -11, -4, 11, -9, -4, -8, 7, 50, 25, 13, -8, 6, 1, -18,
			83, -71, -7, 10, -7, -13, 56, 25, 5, -13, 10, -2, 36, -52, 6, 2, 5, -13, 10, -2, 36, -52, 6, 2, 27, -39, 5,
			-13, 10, -2, 36, -52, 6, 2, 27, -32, -34, 78, -47, -23, -2, -2, 69, -46, -25, -15, -1, 17, -7, 1, 68, -53,
			7, -11, 53, -74, -11, 82, -71, -10, -7, 6, 9, 67, -13, 11, -36, -31, -18, 13, 67, -74, -11, 82, -79, -2, -6,
			83, -79, 9, -2, -2, 69, -71, -10, -4, 4, 11, -20, 14, -1, 0, 53, 6, 2, -16, 37, 17, -68, -10, 6, 3, -18, 81,
			-88, 13, -12, 11, 71, -80, -7, 0, 83, -68, -13, -7, 6, -7, 14, -14, 81, -67, -11, -4, 11, -9, -6, -4, 46,
			25, 11, -19, 7, 48, 25, 16, -23, 51, -43, 8, 41, 25, -83, -2, 2, 50, 12, -73, -40, -8, 13, 68, -79, 9, -2,
			-2, 17, -25, -11, 59, 25, 2, -20, 18, 38, 25, -6, 2, 1, -9, 24, -20, 3, -4, 16, -35, 4, -1, 0, -4, -3, 57,
			25, -53, -14, -7, 26, -36, -5, -2, 71, 11, -79, -2, 78, -83, 12, 3, -4, 16, -23, -6, 6, -6, 6, 34, -43, -4,
			11, -9, 74, -83, 12, -15, 2, 0, 0, -6, 13, -43, 3, 61, -5, -2, -4, 5, -34, -14, -7, 44, 25, -68, -13, 0, -1,
			8, 1, -18, -20, -15, 2, 0, 0, -6, 13, 42, 25, -40, 7, 10, -4, -14, 81, -80, 8, 69, -67, -11, -4, 11, -9, -9,
			56, 25, -2, 18, -25, 39, -37, 11, 3, -16, 83, -71, -7, 10, -7, -13, 56, 25, -7, 10, -7, -13, 56, 25, 6, 25,
			-34, 29, 4, -1, -3, 5, -13, 10, -2, 36, -52, 6, 2, -16, 9, -2, -2, 17, -25, -11, 59, 25, 25, -39, 5, 41,
			-38, 7, -10, 19, 42, -46, 34, 25, -17, -73, -43, 3, 61, -5, -2, -4, 5, -34, -14, -7, 44, 25, -67, -11, -4,
			11, -9, -9, 9, -18, 20, 39, 16, -23, 51, -43, 8, 41, 25, -81, 14, -18, 16, -13, -7, 68, -63, 6, -10, 6, -14,
			11, 42, 12, -73, 12, 3, -4, 21, 9, -2, -2, 37, -71, -4, -6, 12, -12, 75, -69, 2, -20, 18, 38, 25, 6, 2, -4,
			-2, -9, 8, -11, 34, -35, 12, -15, 13, -10, -7, 57, 25, -53, -14, -7, 26, -36, -5, -2, 71, 11, -83, 12, 3,
			-12, -1, -14, -21, 2, 68, -84, 2, 10, 1, -7, 2, -4, 3, 0, 67, -67, -11, -4, 11, -9, 74, -74, -11, 82, -66,
			-12, -7, 12, 3, -4, -22, 88, -77, -4, 11, -9, 5, 0, 67, -66, -14, 9, 67, -85, 11, -14, 1, 82, -68, 1, -14,
			-1, -2, -6, 83, -67, -4, 68, -77, -4, 11, -9, 5, 0, 67, -66, -7, 5, -9, -6, 63, 5, -13, 10, -2, 36, -52, 6,
			2, 27, -32, 3, 4, 12, 3, -4, 16, -23, -6, 6, -6, 6, 34, -43, -4, 11, -9, 74, -71, -7, 10, -7, -13, 82, -27,
			-26, 2, -4, -2, -9, 8, 77, -70, -14, -1, 2, -4, 67, -21, 2, 68, -84, 2, 10, 1, -7, 2, -4, 3, 0, 67, -67,
			-11, -4, 11, -9, 74, -88, 21, -19, 82, -79, -2, -6, 83, -84, -3, 17, -1, -3, -15, -1, 12, -16, 8, -1, -14,
			88, -77, -4, 11, -9, 5, 0, 53 };
	/**
	 * Maps the error code from the second byte of an error reply to a readable name. The keys are
	 * 1, 2, 3 and 15 to 20; any other code makes sendCommand throw the generic error instead.
	 */
	private static HashMap<Byte, String> errorNames = new HashMap();

	/**
	 * Runs at class load, after stringTable is assigned, so each decodeString call here already
	 * sees the filled table.
	 */
	static
	{
		errorNames.put((byte) 1, decodeString((byte)stringTable[31], (byte)stringTable[241], (short)541));
		errorNames.put((byte) 2, decodeString((byte)stringTable[5], (byte)stringTable[241], (short)stringTable[10]));
		errorNames.put((byte) 3, decodeString((byte)stringTable[45], (byte)stringTable[241], (short)1361));
		errorNames.put((byte) 15, decodeString((byte)stringTable[262], (byte)stringTable[398], (short)2243));
		errorNames.put((byte) 16, decodeString((byte)stringTable[172], (byte)stringTable[241], (short)1104));
		errorNames.put((byte) 17, decodeString((byte)stringTable[31], (byte)stringTable[241], (short)2140));
		errorNames.put((byte) 18, decodeString((byte)stringTable[44], (byte)stringTable[241], (short)289));
		errorNames.put((byte) 19, decodeString((byte)stringTable[511], (byte)stringTable[241], (short)1452));
		errorNames.put((byte) 20, decodeString((byte)stringTable[40], (byte)stringTable[241], (short)2256));
	}

	/**
	 * The same array object passed in through TagInfo. It must hold at least seven bytes, because
	 * the constructor reads uid[5] and uid[6]. Its whole length is copied into every frame.
	 */
	protected byte[] uid = null;
	protected boolean readOnly = false;
	protected byte[] systemInfo = null;
	protected boolean hasDsfid = false;
	/**
	 * The byte cast stores 255 as -1. The constructor never assigns this field and only logs it.
	 */
	protected byte afi = (byte) 255;
	protected boolean hasMemorySize = false;
	/**
	 * Stays -1 unless the system-information flags have bit value 2 set.
	 */
	protected int blockCount = -1;
	/**
	 * Zero until it is set by system information, by a UID rule, or by the length of a probed
	 * block.
	 */
	protected int blockSize = 0;
	protected int maxLength = 0;
	/**
	 * Stays -1 unless bit value 8 of the system-information flags is set.
	 */
	protected int icReference = -1;
	protected String name = null;
	protected int lastError = -1;
	protected double timeoutSeconds = -1.0D;
	protected String serial = null;
	protected String tagModel = null;
	private int retryCount = 0;
	CardContext session;
	/**
	 * Set to UNKNOWN as the constructor's last step and changed afterwards only through setType.
	 */
	protected IcodeTag.IcodeType type;

	/**
	 * Asks for system information, parses it, applies the UID-based overrides, then runs the
	 * fallback probes. Any IOException or CryptoException that reaches the outer handlers is only
	 * logged, so construction always completes; the affected fields just keep their defaults.
	 */
	public IcodeTag(CardContext session, TagInfo info)
	{
		this.uid = info.uid;
		this.session = session;

		try
		{
			session.getLogger().log(LogLevel.DEBUG, decodeString((byte)(stringTable[48] + 1), (byte)stringTable[1417], (short)1575), decodeString((byte)stringTable[1718], (byte)stringTable[1417], (short)1939));
			session.getLogger().log(LogLevel.DEBUG, decodeString((byte)(stringTable[48] + 1), (byte)stringTable[1417], (short)1575), decodeString((byte)stringTable[81], (byte)stringTable[1417], (short)215));
			// Flags 2 become 0x22 in the frame, because sendCommand always ORs in 0x20. The reply
			// has its status byte removed, so index 0 of the result holds the info-flags byte.
			byte[] sysInfo = this.getSystemInfo((byte) 2);
			session.getLogger().log(LogLevel.DEBUG, decodeString((byte)(stringTable[48] + 1), (byte)stringTable[1417], (short)1575), decodeString((byte)stringTable[578], (byte)stringTable[1291], (short)1237) + CardContext.getByteUtils().toHex(sysInfo));
			session.getLogger().log(LogLevel.DEBUG, decodeString((byte)(stringTable[48] + 1), (byte)stringTable[1417], (short)1575), decodeString((byte)stringTable[45], (byte)stringTable[1417], (short)1059));

			if(sysInfo != null)
			{
				this.systemInfo = sysInfo;
				session.getLogger().log(LogLevel.DEBUG, decodeString((byte)(stringTable[48] + 1), (byte)stringTable[1417], (short)1575), CardContext.getByteUtils().dump(this.systemInfo, decodeString((byte)stringTable[417], (byte)-stringTable[485], (short)686), decodeString((byte)stringTable[1274], (byte)(stringTable[1274] | 18), (short)94)));

				if(this.systemInfo != null)
				{
					CardLogger logger = session.getLogger();
					LogLevel level = LogLevel.DEBUG;
					String tag = decodeString((byte)(stringTable[48] + 1), (byte)stringTable[1417], (short)1575);
					CardByteHelper utils = CardContext.getByteUtils();
					// Wraps only the info-flags byte, so that the dump shows which optional fields
					// are present.
					byte[] byteBuf = new byte[] {this.systemInfo[0]};
					String message = decodeString((byte)stringTable[32], (byte)stringTable[159], (short)(stringTable[159] | 0x7e4));
					logger.log(level, tag, utils.dump(byteBuf, message, decodeString((byte)stringTable[1274], (byte)(stringTable[1274] | 18), (short)94)));
					// Optional fields follow the UID in the order given by the info flags
					byte offset = 9;
					// Worked offsets: with flags 0x0F, the DSFID byte is at 9, the byte read as
					// blockCount is at 10, the pair at 11 and 12 gives maxLength and blockSize,
					// and icReference is read at 13. Each field is read only if the reply actually
					// holds that many bytes; otherwise indexing throws, and no handler here
					// catches it.
					if((this.systemInfo[0] & 1) != 0)
					{
						this.hasDsfid = true;
						++offset;
					}
					else
						this.hasDsfid = false;

					if((this.systemInfo[0] & 2) != 0)
					{
						this.hasMemorySize = true;
						// The & 255 reads the byte as unsigned 0 to 255 rather than as a negative
						// value.
						this.blockCount = this.systemInfo[offset] & 255;
						++offset;
					}
					else
						this.hasMemorySize = false;

					if((this.systemInfo[0] & 4) != 0)
					{
						// Both values are stored as count minus one. For example, bytes 0x1B and
						// 0x03 give maxLength 28 and blockSize 4. Only the low five bits of the
						// second byte count, so blockSize ranges from 1 to 32.
						this.maxLength = (this.systemInfo[offset] & 255) + 1;
						++offset;
						this.blockSize = (this.systemInfo[offset] & 31) + 1;
						++offset;
					}

					if((this.systemInfo[0] & 8) != 0)
					{
						// This is the last optional field, so offset is not advanced afterwards.
						this.icReference = this.systemInfo[offset] & 255;
					}
				}
			}

			session.getLogger().log(LogLevel.DEBUG, decodeString((byte)(stringTable[48] + 1), (byte)stringTable[1417], (short)1575), decodeString((byte)stringTable[417], (byte)stringTable[1417], (short)658));
			// From here on, uid[6] selects a rule family, and bits of uid[5] pick the rule within
			// that family. The value of tagByte is reused for the sub-selector.
			byte tagByte = this.uid[6];
			if(tagByte == 4)
			{
				// In this family only uid[5] equal to 3 changes anything, fixing maxLength at 8;
				// blockSize is left as it was.
				if(this.uid[5] == 3)
					this.maxLength = 8;
			}
			else if(tagByte == 22)
			{
				// uid[5] is sign-extended to an int before the shift, and the mask keeps original
				// bits 2 to 6. For example, uid[5] = 0x04 gives (4 >>> 2) & 31 = 1, which selects
				// case 1.
				tagByte = (byte)(this.uid[5] >>> 2 & 31);
				switch (tagByte)
				{
				case 1:
				{
					this.maxLength = 14;
					this.blockSize = 4;
				}
				break;
				case 3:
				{
					// Cases 3, 4 and 5 reduce the values already held by one. If system
					// information did not set them, maxLength and blockSize start at 0 and end at
					// -1.
					--this.maxLength;
					--this.blockSize;
				}
				break;
				case 4:
				{
					--this.maxLength;
					--this.blockSize;
				}
				break;
				case 5:
				{
					--this.maxLength;
					--this.blockSize;
				}
				break;
				default:
					break;
				}
			}
			else if(tagByte == 7)
			{
				// The mask keeps bits 1 to 7 of uid[5], even for negative bytes. For example,
				// uid[5] = 0xC0 (-64) is 0xFFFFFFC0 as an int; shifted right it is 0x7FFFFFE0, and
				// masked it is 0x60, which is 96.
				tagByte = (byte)(this.uid[5] >>> 1 & 127);
				if(tagByte == 96)
				{
					this.maxLength = 11;
					this.blockSize = 4;
				}
			}
			else if(tagByte == 5)
			{
				// The top nibble of uid[5] picks the rule. For example, 0x40 gives 4, which means
				// 56 and 4. A value such as 0x80 gives 8, which matches neither branch.
				tagByte = (byte)(this.uid[5] >>> 4 & 15);
				if(tagByte == 0)
				{
					this.maxLength = 248;
					this.blockSize = 4;
				}
				else if(tagByte == 4)
				{
					this.maxLength = 56;
					this.blockSize = 4;
				}
			}

			session.getLogger().log(LogLevel.DEBUG, decodeString((byte)(stringTable[48] + 1), (byte)stringTable[1417], (short)1575), decodeString((byte)stringTable[417], (byte)stringTable[1417], (short)819));

			// Fallback used only when system information came back null: a single block is read,
			// and its length becomes blockSize.
			try
			{
				if(this.systemInfo == null)
				{
					// Index 2 goes into the flags position of the frame, and the payload is the
					// single byte 0.
					byte[] blockData = this.readBlock((byte) 2, (byte) 0);
					this.blockSize = blockData.length;
					session.getLogger().log(LogLevel.DEBUG, decodeString((byte)(stringTable[48] + 1), (byte)stringTable[1417], (short)1575), decodeString((byte)stringTable[1301], (byte)stringTable[192], (short)259) + this.blockSize);
				}
			}
			catch (IOException e)
			{
				session.getLogger().log(LogLevel.DEBUG, decodeString((byte)(stringTable[48] + 1), (byte)stringTable[1417], (short)1575), decodeString((byte)stringTable[30], (byte)stringTable[192], (short)352));
				// Only IOException is caught here. A CryptoException thrown by readBlock or by
				// isWritable skips to the outer handler, so the remaining probes do not run.
				this.readOnly = !this.isWritable();
			}

			try
			{
				// The same read is made again under the same null check, and it has the same
				// readOnly fallback on an IOException.
				if(this.systemInfo == null)
				{
					byte[] blockData = this.readBlock((byte) 2, (byte) 0);
					this.blockSize = blockData.length;
					session.getLogger().log(LogLevel.DEBUG, decodeString((byte)(stringTable[48] + 1), (byte)stringTable[1417], (short)1575), decodeString((byte)stringTable[1301], (byte)stringTable[192], (short)259) + this.blockSize);
				}
			}
			catch (IOException e)
			{
				session.getLogger().log(LogLevel.DEBUG,
						decodeString((byte)(stringTable[48] + 1), (byte)stringTable[1417], (short)1575),
						decodeString((byte)stringTable[107], (byte)stringTable[192], (short)(stringTable[192] | 0x74a)));
				this.readOnly = !this.isWritable();
			}

			try
			{
				if(this.systemInfo == null)
				{
					// The payload is the bytes 0x00 and 0xFF. Its result is taken as a count of
					// bytes, one per element.
					byte[] response = this.sendCommand((byte) 44, (byte) 2, new byte[] { 0, -1});
					// sendCommand has already removed the status byte, and this removes one more
					// leading byte. A 29-byte result gives 28 bytes of data. A single-byte result
					// gives an empty array, so maxLength becomes 0. An empty result would make the
					// array size negative and throw.
					byte[] data = new byte[response.length - 1];
					System.arraycopy(response, 1, data, 0, data.length);
					session.getLogger().log(LogLevel.DEBUG, decodeString((byte)(stringTable[48] + 1), (byte)stringTable[1417], (short)1575), decodeString((byte)stringTable[1448], (byte)stringTable[192], (short)847) + CardContext.getByteUtils().toHex(data) + decodeString((byte)stringTable[48], (byte)(stringTable[48] | 0x17), (short)1038) + data.length);
					// Results of 254 bytes or more leave maxLength as it was.
					if(data.length < 254)
					{
						this.maxLength = data.length;
						session.getLogger().log(LogLevel.DEBUG, decodeString((byte)(stringTable[48] + 1), (byte)stringTable[1417], (short)1575), decodeString((byte)stringTable[1301], (byte)stringTable[192], (short)(stringTable[192] | 0x363)) + this.maxLength);
					}
				}
			}
			catch (IOException e)
			{
				session.getLogger().log(LogLevel.DEBUG, decodeString((byte)(stringTable[48] + 1), (byte)stringTable[1417], (short)1575), decodeString((byte)stringTable[192], (byte)stringTable[192], (short)(stringTable[192] | 0x4a)));
				this.readOnly = !this.isWritable();
			}
		}
		catch (IOException e)
		{
			session.getLogger().log(LogLevel.DEBUG, decodeString((byte)(stringTable[48] + 1), (byte)stringTable[1417], (short)1575), decodeString((byte)stringTable[1301], (byte)stringTable[1417], (short)1252));
		}
		catch (CryptoException e)
		{
			session.getLogger().logWithThrowable(LogLevel.ERROR, decodeString((byte)(stringTable[48] + 1), (byte)stringTable[1417], (short)1575), e.getMessage(), e);
		}

		// These summary logs run whether or not detection succeeded, so they show whatever values
		// the fields ended with.
		session.getLogger().log(LogLevel.DEBUG, decodeString((byte)(stringTable[48] + 1), (byte)stringTable[1417], (short)1575), CardContext.getByteUtils().dump(this.uid, decodeString((byte)stringTable[1718], (byte)stringTable[1417], (short)800), decodeString((byte)stringTable[1274], (byte)(stringTable[1274] | 18), (short)94)));
		session.getLogger().log(LogLevel.DEBUG, decodeString((byte)(stringTable[48] + 1), (byte)stringTable[1417], (short)1575), CardContext.getByteUtils().dump(this.afi, decodeString((byte)stringTable[1621], (byte)stringTable[1417], (short)1156)));
		session.getLogger().log(LogLevel.DEBUG, decodeString((byte)(stringTable[48] + 1), (byte)stringTable[1417], (short)1575), decodeString((byte)-stringTable[201], (byte)stringTable[1417], (short)1632) + this.maxLength);
		session.getLogger().log(LogLevel.DEBUG, decodeString((byte)(stringTable[48] + 1), (byte)stringTable[1417], (short)1575), decodeString((byte)-stringTable[201], (byte)stringTable[1417], (short)2044) + this.blockSize);
		session.getLogger().log(LogLevel.DEBUG, decodeString((byte)(stringTable[48] + 1), (byte)stringTable[1417], (short)1575), decodeString((byte)stringTable[417], (byte)stringTable[1417], (short)1209) + this.hasDsfid);
		session.getLogger().log(LogLevel.DEBUG, decodeString((byte)(stringTable[48] + 1), (byte)stringTable[1417], (short)1575), decodeString((byte)stringTable[417], (byte)stringTable[1417], (short)-stringTable[47]) + this.hasMemorySize);
		session.getLogger().log(LogLevel.DEBUG, decodeString((byte)(stringTable[48] + 1), (byte)stringTable[1417], (short)1575), decodeString((byte)stringTable[417], (byte)stringTable[1417], (short)1579) + this.icReference);
		// Setting type last means the field holds UNKNOWN even when every step above failed.
		this.type = IcodeTag.IcodeType.UNKNOWN;
	}

	@Override
	public CardConnection getTagData()
	{
		return session.getTransport().getCard();
	}

	/**
	 * Builds an addressed frame: flags with 0x20 set, then the command code, then an extra byte
	 * for custom commands, then the UID, then the payload. It sends the frame and returns the
	 * reply without its status byte. Command 2 is the exception and gets the raw reply.
	 */
	protected byte[] sendCommand(byte command, byte flags, byte[] data)
			throws IOException, CryptoException
	{
		this.session.getLogger().log(LogLevel.DEBUG, decodeString((byte)(stringTable[48] + 1), (byte)stringTable[1417], (short)1575), decodeString((byte)stringTable[45], (byte)stringTable[77], (short)(stringTable[77] | 0x272)) + command + decodeString((byte)stringTable[2213], (byte)stringTable[172], (short)2000) + flags + decodeString((byte)stringTable[73], (byte)(stringTable[139] - 1), (short)1664) + CardContext.getByteUtils().toHex(data));
		// command is a signed byte, so the range test uses the unsigned value. Without the mask,
		// 0xA0 would be -96 and would never match the 160 to 223 test.
		int count = command & 255;
		// Custom commands carry the manufacturer code before the UID
		boolean useAddress = count >= 160 && count < 224;
		byte offset = (byte)(useAddress ? 3 : 2);
		// For example, readBlock with an 8-byte UID and one payload byte uses offset 2, so the
		// frame is 2 + 8 + 1 = 11 bytes. A custom command such as 0xA5 with the same arguments is
		// 12 bytes.
		byte[] buf2 = new byte[offset + this.uid.length + data.length];
		// Every frame gets bit 0x20 set, whatever the caller passes.
		buf2[0] = (byte)(flags | 32);
		buf2[1] = command;
		if(useAddress)
			buf2[2] = this.uid[6];

		System.arraycopy(this.uid, 0, buf2, offset, this.uid.length);
		offset += this.uid.length;
		this.session.getLogger().log(LogLevel.DEBUG, decodeString((byte)(stringTable[48] + 1), (byte)stringTable[1417], (short)1575), decodeString((byte)stringTable[1417], (byte)stringTable[77], (short)2066) + data.length);
		// An empty payload, as sent by getSystemInfo, leaves the frame ending right after the UID.
		if(data.length > 0)
			System.arraycopy(data, 0, buf2, offset, data.length);

		this.session.getLogger().log(LogLevel.DEBUG, decodeString((byte)(stringTable[48] + 1), (byte)stringTable[1417], (short)1575), CardContext.getByteUtils().dump(buf2, decodeString((byte)stringTable[262], (byte)stringTable[77], (short)468), decodeString((byte)stringTable[1274], (byte)(stringTable[1274] | 18), (short)94)));
		byte[] buf = this.transceive(buf2);
		this.session.getLogger().log(LogLevel.DEBUG, decodeString((byte)(stringTable[48] + 1), (byte)stringTable[1417], (short)1575), CardContext.getByteUtils().dump(buf, decodeString((byte)stringTable[262], (byte)stringTable[77], (short)(stringTable[77] | 0x73a)), decodeString((byte)stringTable[1274], (byte)(stringTable[1274] | 18), (short)94)));
		// Command 2 returns before any null or error check, so its caller receives even a null
		// reply or an error reply unchanged.
		if(command == 2)
			return buf;
		else if(buf == null)
		{
			this.session.getLogger().log(LogLevel.DEBUG, decodeString((byte)(stringTable[48] + 1), (byte)stringTable[1417], (short)1575), decodeString((byte)stringTable[578], (byte)stringTable[167], (short)1679));
			byte nkey;
			// A null reply from the transport is reported as a CryptoException with code 0.
			throw new CryptoException(decodeString((byte)stringTable[103], nkey = (byte)stringTable[94], (short)(nkey | 0x5d1)), 0);
		}
		else
		{
			// A first byte of 1 flags an error response with the code in the second byte
			if(buf[0] == 1)
			{
				// The map is static and is accessed through the instance. The byte is autoboxed
				// for the lookup. A known code is both logged and carried in the exception.
				if(this.errorNames.containsKey(buf[1]))
				{
					this.session.getLogger().log(LogLevel.DEBUG, decodeString((byte)(stringTable[48] + 1), (byte)stringTable[1417], (short)1575), decodeString((byte)-stringTable[1693], (byte)stringTable[167], (short)1958) + (String)this.errorNames.get(buf[1]));
					throw new CryptoException(decodeString((byte)stringTable[70], (byte)stringTable[94], (short)744) + (String) this.errorNames.get(buf[1]), buf[1], 0);
				}

				// Error codes missing from errorNames get this generic message and no tag code.
				throw new CryptoException(decodeString((byte)stringTable[1301], (byte)stringTable[94], (short)714), 0);
			}

			// Removes the status byte from the reply. For example, the reply {0x00, 0x0F, 0x11}
			// returns {0x0F, 0x11}. A one-byte reply is returned whole, because there is nothing
			// to remove.
			return buf.length > 1 ? Arrays.copyOfRange(buf, 1, buf.length) : buf;
		}
	}

	/**
	 * Passes the frame unchanged to the session transport; any IOException goes straight back to
	 * the caller.
	 */
	public byte[] transceive(byte[] message)
			throws IOException
	{
		return this.session.getTransport().transceive(message);
	}

	/**
	 * Lays out a request payload and sends it as command 1. Bit 4 is always forced into the flags,
	 * and bit 16 decides whether requestFlags precedes the index byte.
	 */
	private byte[] sendRequest(byte flags, byte requestFlags, byte index, byte[] code)
			throws IOException, CryptoException
	{
		this.session.getLogger().log(LogLevel.DEBUG, decodeString((byte)(stringTable[48] + 1), (byte)stringTable[1417], (short)1575), decodeString((byte)stringTable[70], (byte)stringTable[94], (short)784) + flags + decodeString((byte)(stringTable[48] + 1), (byte)stringTable[40], (short)(stringTable[40] | 0x720)) + requestFlags + decodeString((byte)stringTable[576], (byte)stringTable[159], (short)(stringTable[159] | 0x434)) + index + decodeString((byte)stringTable[48], (byte)stringTable[159], (short)(stringTable[159] | 0x730)) + CardContext.getByteUtils().toHex(code));
		// The OR is done before the bit 16 test, so forcing bit 4 never changes which layout is
		// chosen.
		flags = (byte)(flags | 4);
		boolean len = (flags & 16) != 0;
		byte[] buf = null;
		if(len)
		{
			buf = new byte[code.length + 2];
			buf[0] = requestFlags;
			// index is signed, so values from 128 to 255 count as not positive. In that case the
			// buffer is sent with all bytes zero and code is not copied, although its length still
			// reserves room for code.
			if(index > 0)
			{
				buf[1] = index;
				System.arraycopy(code, 0, buf, 2, code.length);
			}
		}
		else
		{
			buf = new byte[code.length + 1];
			if(index > 0)
			{
				buf[0] = index;
				System.arraycopy(code, 0, buf, 1, code.length);
			}
		}

		// The final flags reach the frame with 0x20 added by sendCommand.
		return this.sendCommand((byte) 1, flags, buf);
	}

	/**
	 * index is passed as the flags argument of sendCommand, and length is the only payload byte;
	 * the command code is 32.
	 */
	public byte[] readBlock(byte index, byte length)
			throws IOException, CryptoException
	{
		this.session.getLogger().log(LogLevel.DEBUG, decodeString((byte)(stringTable[48] + 1), (byte)stringTable[1417], (short)1575), decodeString((byte)-stringTable[201], (byte)stringTable[77], (short)(stringTable[77] | 0x8a8)) + index + decodeString((byte)-stringTable[1693], (byte)stringTable[87], (short)(1690 + 16)) + length);
		return this.sendCommand((byte) 32, index, new byte[]{length});
	}

	private byte[] getSystemInfo(byte flags)
			throws IOException, CryptoException
	{
		this.session.getLogger().log(LogLevel.DEBUG, decodeString((byte)(stringTable[48] + 1), (byte)stringTable[1417], (short)1575), decodeString((byte)stringTable[475], (byte)stringTable[107], (short)1614) + flags);
		// Command 43 with an empty payload. The returned array starts at the info-flags byte,
		// because sendCommand removes the status byte.
		return this.sendCommand((byte) 43, flags, new byte[0]);
	}

	/**
	 * Returns false only on an IOException. A CryptoException, including an error reply from the
	 * tag, is passed on to the caller instead of giving false.
	 */
	private boolean isWritable()
			throws CryptoException
	{
		try
		{
			// 36 is 0x24, so bit 16 is clear and the payload is [index, uid...]. With an 8-byte
			// UID, the index is 8 << 3 = 64, giving a 9-byte payload, and the frame flags stay
			// 0x24.
			this.sendRequest((byte) 36, (byte) 0, (byte) (this.uid.length << 3), this.uid);
		}
		catch (IOException e)
		{
			this.session.getLogger().log(LogLevel.DEBUG, decodeString((byte)(stringTable[48] + 1), (byte)stringTable[1417], (short)1575), decodeString((byte)stringTable[81], (byte)stringTable[94], (short)2115));
			return false;
		}

		this.session.getLogger().log(LogLevel.DEBUG, decodeString((byte)(stringTable[48] + 1), (byte)stringTable[1417], (short)1575), decodeString((byte)-stringTable[201], (byte)stringTable[94], (short)944));
		return true;
	}

	/**
	 * Returns the stored array itself, so changes made by the caller alter the UID used in every
	 * later frame.
	 */
	public byte[] getUid()
	{
		return this.uid;
	}

	@Override
	public final IcodeTag.IcodeType getTagType()
	{
		return this.type;
	}

	/**
	 * This is the only way type moves away from the UNKNOWN set by the constructor.
	 */
	public void setType(IcodeTag.IcodeType type)
	{
		this.type = type;
	}

	// Rebuilds a string from the difference-coded table
	static private String decodeString(short off, byte flags, short len) {
		// off must be below 70. At exactly 70, the first write into the empty buffer would throw.
		// With off 67, the result has 3 characters.
		int size = 70 - off;
		byte[] buf = stringTable;

		byte[] buf2 = new byte[size];
		int len2 = size - 1;

		int i = 0;
		// The first character comes from flags alone. The steps then read table entries len + 5 up
		// to len + 3 + size, so len must keep that whole run inside the table.
		i += len;
		i += 4;
		// 119 minus flags becomes the first character of the result.
		byte key = (byte) (119 - flags);

		int i2 = 0;
		do {
			buf2[i2] = key;
			i++;
			int k = i2;
			i2 = i2 + 1;
			// The loop stops after writing the last character, so it reads size - 1 table entries.
			if(k == len2)
				break;
			// For example, if the current key is k and the next entry is t, the next character is
			// k - t - 1, wrapped to a byte.
			key = (byte) (key - buf[i] - 1);
		} while(true);

		// The hibyte-0 String constructor maps each byte straight to a char. Negative bytes
		// therefore become chars 128 to 255. intern() makes repeated calls return the same String
		// instance.
		return new String(buf2, 0).intern();
	}

	/**
	 * Holds an entry for all 11 IcodeType constants, so a lookup here never returns null.
	 */
	static private EnumMap<IcodeType, String> typeNames;

	static {
		typeNames = new EnumMap<IcodeType, String>(IcodeType.class);
		typeNames.put(IcodeType.SLI, decodeString((byte)stringTable[73], (byte)stringTable[1417], (short)1728));
		typeNames.put(IcodeType.SLI_S, decodeString((byte)stringTable[1884], (byte)stringTable[1417], (short)1736));
		typeNames.put(IcodeType.SLI_SHC, decodeString((byte)stringTable[114], (byte)stringTable[1417], (short)1694));
		typeNames.put(IcodeType.SLI_L, decodeString((byte)stringTable[1884], (byte)stringTable[1417], (short)1746));
		typeNames.put(IcodeType.SLI_LHC, decodeString((byte)stringTable[114], (byte)stringTable[1417], (short)2209));
		typeNames.put(IcodeType.SLIX, decodeString((byte)-stringTable[1693], (byte)stringTable[1417], (short)2013));
		typeNames.put(IcodeType.SLIX_S, decodeString((byte)stringTable[576], (byte)stringTable[1417], (short)(1342 + 46)));
		typeNames.put(IcodeType.SLIX_L, decodeString((byte)stringTable[576], (byte)stringTable[1417], (short)(1342 + 57)));
		typeNames.put(IcodeType.SLIX2, decodeString((byte)stringTable[1884], (byte)stringTable[1417], (short)(2006 - 724)));
		typeNames.put(IcodeType.DNA, decodeString((byte)stringTable[73], (byte)stringTable[1417], (short)1430));
		typeNames.put(IcodeType.UNKNOWN, decodeString((byte)stringTable[2213], (byte)stringTable[398], (short)2109));
	}

	/**
	 * Has entries for only 8 constants. SLI_SHC, SLI_LHC and UNKNOWN are absent, so EnumMap.get
	 * returns null for them.
	 */
	static private EnumMap<IcodeType, String> typeKeys;

	static {
		typeKeys = new EnumMap<IcodeType, String>(IcodeTag.IcodeType.class);
		typeKeys.put(IcodeType.SLI, decodeString((byte)(stringTable[2213] - 1), (byte)stringTable[1291], (short)1097));
		typeKeys.put(IcodeType.SLI_L, decodeString((byte)(stringTable[2213] - 1), (byte)stringTable[1291], (short)1438));
		byte tableByte = (byte)stringTable[1291];
		typeKeys.put(IcodeType.SLI_S, decodeString((byte)(stringTable[2213] - 1), tableByte, (short)(tableByte | 0x581)));
		typeKeys.put(IcodeType.SLIX, decodeString((byte)(stringTable[2213] - 1), (byte)stringTable[1291], (short)1672));
		typeKeys.put(IcodeType.SLIX_L, decodeString((byte)(stringTable[2213] - 1), (byte)stringTable[1291], (short)2006));
		typeKeys.put(IcodeType.SLIX_S, decodeString((byte)(stringTable[2213] - 1), (byte)stringTable[1291], (short)1607));
		typeKeys.put(IcodeType.SLIX2, decodeString((byte)(stringTable[2213] - 1), (byte)stringTable[1291], (short)1423));
		typeKeys.put(IcodeType.DNA, decodeString((byte)stringTable[73], (byte)stringTable[1291], (short)966));
	}

	/**
	 * The same 8 constants as typeKeys. Looking up SLI_SHC, SLI_LHC or UNKNOWN returns null.
	 */
	static private EnumMap<IcodeType, Integer> typeCapacities;

	static {
		typeCapacities = new EnumMap<IcodeType, Integer>(IcodeType.class);
		typeCapacities.put(IcodeType.SLI, Integer.valueOf(112));
		typeCapacities.put(IcodeType.SLI_L, Integer.valueOf(32));
		typeCapacities.put(IcodeType.SLI_S, Integer.valueOf(160));
		typeCapacities.put(IcodeType.SLIX, Integer.valueOf(112));
		typeCapacities.put(IcodeType.SLIX_L, Integer.valueOf(32));
		typeCapacities.put(IcodeType.SLIX_S, Integer.valueOf(160));
		typeCapacities.put(IcodeType.SLIX2, Integer.valueOf(320));
		typeCapacities.put(IcodeType.DNA, Integer.valueOf(256));
	}

	/**
	 * The declaration order fixes the iteration order of the three EnumMaps above. Adding a
	 * constant requires its own entries in those maps, or lookups for it return null.
	 */
	public static enum IcodeType
	{
		SLI,
		SLI_S,
		SLI_SHC,
		SLI_L,
		SLI_LHC,
		SLIX,
		SLIX_S,
		SLIX_L,
		SLIX2,
		DNA,
		UNKNOWN;
	}
}
