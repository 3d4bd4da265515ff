package com.tutk.IOTC;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the TUTK IOTC SDK (stubs/): the standard IOCtrl requests as byte payloads. Text
 * fields are zero-padded to 32 bytes, as in the IOTC structures.
 */
public class AVIOCTRLDEFs {

    static final int FIELD_SIZE = 32;

    private AVIOCTRLDEFs() {
    }

    /** Old and new password, 32 bytes each. */
    public static class SMsgAVIoctrlSetPasswdReq {
        public static byte[] parseContent(String oldPassword, String newPassword) {
            byte[] result = new byte[2 * FIELD_SIZE];
            put(oldPassword, result, 0);
            put(newPassword, result, FIELD_SIZE);
            return result;
        }
    }

    /** Asks which streams the camera has. */
    public static class SMsgAVIoctrlGetSupportStreamReq {
        public static byte[] parseContent() {
            return new byte[4];
        }
    }

    /** Asks for the camera's model and versions. */
    public static class SMsgAVIoctrlDeviceInfoReq {
        public static byte[] parseContent() {
            return new byte[4];
        }
    }

    /** Asks for the camera's audio format. */
    public static class SMsgAVIoctrlGetAudioOutFormatReq {
        public static byte[] parseContent() {
            return new byte[8];
        }
    }

    static String field(byte[] data, int offset) {
        int end = offset;
        while (end < offset + FIELD_SIZE && end < data.length && data[end] != 0) {
            end++;
        }
        return new String(data, offset, end - offset, StandardCharsets.UTF_8);
    }

    private static void put(String value, byte[] target, int offset) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(bytes, 0, target, offset, Math.min(bytes.length, FIELD_SIZE));
    }
}
