/*
 * A value key naming one question of an assignment by assignment id, question group and reference
 * within the group. equals and hashCode both use all three fields, so instances can key hash maps
 * and sets.
 */
package com.tallezo.mapleta.gradebook.logic;

/**
 * A question of an assignment: its question group and its reference within the group.
 */
public class AssignmentQuRef {
    private final long asgnId;
    private final int quGroup;
    private final int quRef;

    public AssignmentQuRef(long asgnId, int quGroup, int quRef) {
        this.asgnId = asgnId;
        this.quGroup = quGroup;
        this.quRef = quRef;
    }

    public int getQuGroup() {
        return quGroup;
    }

    public int getQuRef() {
        return quRef;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AssignmentQuRef)) {
            return false;
        }
        AssignmentQuRef other = (AssignmentQuRef) o;
        return asgnId == other.asgnId && quGroup == other.quGroup && quRef == other.quRef;
    }

    @Override
    public int hashCode() {
        // Folds the fields with the factor 31. For example, assignment 1, group 2 and reference 3
        // give (1 * 31 + 2) * 31 + 3 = 1026.
        return (Long.hashCode(asgnId) * 31 + quGroup) * 31 + quRef;
    }
}
