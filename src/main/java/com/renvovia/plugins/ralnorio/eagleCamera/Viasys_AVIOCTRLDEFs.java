package com.renvovia.plugins.ralnorio.eagleCamera;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.TimeZone;

/**
 * The vendor's IOCtrl messages as byte payloads, little-endian like the IOTC structures. A CGI text
 * travels as its length (4 bytes) followed by the text itself.
 */
public class Viasys_AVIOCTRLDEFs {

	private static final int FIELD_SIZE = 32;

	private Viasys_AVIOCTRLDEFs() {
	}

	/**
	 * Vendor authentication: the brand key and a token, each in a zero-padded 32-byte field.
	 */
	public static class SMsgAVIoctrlSwAuthReq {
		public static byte[] parseContent(String brand, String token) {
			// 64 bytes: the brand goes at offset 0 and the token at 32. Bytes a value does not
			// fill stay zero because new Java arrays start zeroed.
			byte[] result = new byte[2 * FIELD_SIZE];
			copyField(brand, result, 0);
			copyField(token, result, FIELD_SIZE);
			return result;
		}
	}

	/**
	 * The phone's clock: UTC seconds (8 bytes) and the zone's offset in minutes (4 bytes).
	 */
	public static class SMsgAVIoctrlSetTimeInfoReq {
		public static byte[] parseContent() {
			long now = System.currentTimeMillis();
			// getOffset includes daylight saving at this instant. Example: +2 h gives 7200000 /
			// 60000 = 120 minutes; zones west of UTC give a negative count.
			return ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN)
					.putLong(now / 1000)
					.putInt(TimeZone.getDefault().getOffset(now) / 60000)
					.array();
		}
	}

	/**
	 * Asks for CGI values: the keys separated by ',' (optionally after "group=").
	 */
	public static class AMEGIA_SMsgAVIoctrlGetCgiReq {
		public static byte[] parseContent(String request) {
			byte[] text = request.getBytes(StandardCharsets.UTF_8);
			// The length counts UTF-8 bytes, not characters. Example: "group=a,b" is 9 bytes, so
			// the payload is 13 bytes: 09 00 00 00 followed by the text.
			return ByteBuffer.allocate(4 + text.length).order(ByteOrder.LITTLE_ENDIAN)
					.putInt(text.length)
					.put(text)
					.array();
		}
	}

	/**
	 * The camera's answer to a get request; its text goes to AMEGIA_Cgi.result.
	 */
	public static class AMEGIA_SMsgAVIoctrlGetCgiResp {
		public static void parseContent(byte[] data) {
			AMEGIA_Cgi.result = readText(data);
		}
	}

	/**
	 * The camera's answer to a set request; its text goes to AMEGIA_Cgi.result.
	 */
	public static class AMEGIA_SMsgAVIoctrlSetCgiResp {
		public static void parseContent(byte[] data) {
			AMEGIA_Cgi.result = readText(data);
		}
	}

	/**
	 * The last CGI answer read: "key=value;key=value", exactly as the camera sent it.
	 */
	public static class AMEGIA_Cgi {
		/**
		 * Starts empty; both the get and the set answer overwrite it, so only the latest answer is
		 * kept.
		 */
		public static byte[] result = new byte[0];
	}

	private static byte[] readText(byte[] data) {
		// Data shorter than 4 bytes throws BufferUnderflowException. A length past the end makes
		// copyOfRange pad with zeros, and a negative length throws IllegalArgumentException.
		int length = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt();
		return Arrays.copyOfRange(data, 4, 4 + length);
	}

	private static void copyField(String value, byte[] target, int offset) {
		byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
		// Values longer than 32 bytes are cut at 32. A value of exactly 32 bytes or more leaves no
		// zero byte after it, and a cut can split a multi-byte UTF-8 character.
		System.arraycopy(bytes, 0, target, offset, Math.min(bytes.length, FIELD_SIZE));
	}
}
