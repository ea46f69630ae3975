package com.tallezo.mapleta.pm.usertype;

/**
 * The grade properties of a test record, kept in the database as bytes.
 */
public class GradeProperties {
    private final byte[] bytes;

    /**
     * The array is kept, not copied, so later changes to it show through getBytes.
     */
    public GradeProperties(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
