/*
 * Immutable holder of a class id and name, read by Student, ClassConf and Context.
 */
package com.tallezo.mapleta.pm.dto;

/**
 * A row of the classes table.
 */
public class ClassDTO {
    private long cid;
    private String name;

    public ClassDTO(long cid, String name) {
        this.cid = cid;
        this.name = name;
    }

    public long getCid() { return cid; }
    public String getName() { return name; }
}
