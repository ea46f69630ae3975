package com.tallezo.mapleta.persistence.utils;

import java.util.ArrayList;
import java.util.Date;

/**
 * The conditions that test records must meet: each entry is an activity state, a date range,
 * an assignment, a class, a user, an array of these or of assignment modes, or a user filter.
 */
public class TestRecordFilter extends ArrayList<Object> {
    private static final long serialVersionUID = 1L;

    /** Whether a record is still being worked on. */
    public static final class ActivityState {
        /**
         * The private constructor means only ACTIVE and REVIEW exist, so states can be compared by
         * identity.
         */
        private ActivityState() {
        }
    }

    /** Records still being worked on. */
    public static final ActivityState ACTIVE = new ActivityState();
    /** Finished records that are not fully graded yet. */
    public static final ActivityState REVIEW = new ActivityState();

    /** Records started within a range; a null bound leaves that side open. */
    public static class DateRange {
        /**
         * The dates are kept as given, not copied, so changing a passed Date changes the range.
         */
        private final Date start;
        private final Date end;

        public DateRange(Date start, Date end) {
            this.start = start;
            this.end = end;
        }

        public Date getStart() {
            return start;
        }

        public Date getEnd() {
            return end;
        }
    }
}
