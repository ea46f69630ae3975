/*
 * Wraps an AssignmentDTO and, in its constructor, uses a second query by id to read the
 * assignment's mode, exit text, feedback settings, feedback date, address and notification flag.
 * The DTO supplies the id and name; the other values are held in fields and in a FeedbackPolicy
 * that only this class fills.
 */
package gateway;

import com.tallezo.mapleta.pm.dto.AssignmentDTO;

import java.util.Date;

/**
 * An assignment with its settings from the assignment table.
 */
public class Assignment {

    /** How a test is taken; the ordinal is the mode column of the assignment and testrecord tables. */
    public enum Mode {
        /**
         * Declaration order is the stored value: 0 is PRACTICE, 1 is HOMEWORK and 2 is PROCTORED,
         * so reordering or inserting constants changes how saved modes are read.
         */
        PRACTICE, HOMEWORK, PROCTORED;

        public int getModeOrdinal() {
            return ordinal();
        }
    }

    /** What a student is shown of a graded test. */
    public static class FeedbackPolicy {
        private boolean delayedFeedback;
        private int commentPolicy;
        private int answerPolicy;
        /**
         * Starts as true, but the constructor overwrites it from the gradereported column.
         */
        private boolean gradeReported = true;

        public boolean isDelayedFeedback() {
            return delayedFeedback;
        }

        public int getCommentPolicy() {
            return commentPolicy;
        }

        public int getAnswerPolicy() {
            return answerPolicy;
        }

        public boolean isGradeReported() {
            return gradeReported;
        }
    }

    private final AssignmentDTO dto;
    private final FeedbackPolicy feedbackPolicy = new FeedbackPolicy();
    private Mode mode;
    private String exitText;
    private Date restrictFeedbackDate;
    private String address;
    private boolean emailNotified;

    public Assignment(AssignmentDTO dto) {
        this.dto = dto;
        Db.query("SELECT mode, exittext, feedbackdelayed, commentpolicy, answerpolicy, gradereported, "
                + "restrictfeedbackdate, address, emailnotified FROM assignment WHERE id=?",
                new Object[] { dto.getId() }, rset -> {
                    if (!rset.next()) {
                        // A missing row stops construction, so a constructed Assignment has had
                        // its settings read.
                        throw new IllegalStateException("No assignment " + dto.getId());
                    }
                    // Any stored value outside 0 to 2 throws ArrayIndexOutOfBoundsException here.
                    mode = Mode.values()[rset.getInt(1)];
                    exitText = rset.getString(2);
                    feedbackPolicy.delayedFeedback = rset.getBoolean(3);
                    feedbackPolicy.commentPolicy = rset.getInt(4);
                    feedbackPolicy.answerPolicy = rset.getInt(5);
                    feedbackPolicy.gradeReported = rset.getBoolean(6);
                    // A NULL restrictfeedbackdate leaves the field null, which
                    // hasEffectiveRestrictFeedbackDate reports as false.
                    restrictFeedbackDate = rset.getTimestamp(7);
                    address = rset.getString(8);
                    emailNotified = rset.getBoolean(9);
                    return null;
                });
    }

    public long getId() {
        return dto.getId();
    }

    public String getName() {
        return dto.getName();
    }

    public Mode getMode() {
        return mode;
    }

    public String getExitText() {
        return exitText;
    }

    public FeedbackPolicy getFeedbackPolicy() {
        return feedbackPolicy;
    }

    public boolean hasEffectiveRestrictFeedbackDate() {
        return restrictFeedbackDate != null;
    }

    public Date getEffectiveRestrictFeedbackDate() {
        return restrictFeedbackDate;
    }

    public String getAddress() {
        return address;
    }

    public boolean isEmailNotified() {
        return emailNotified;
    }

    /**
     * Builds a new QuestionGroup on every call, and each one counts the group's questions with its
     * own query.
     */
    public QuestionGroup getQuestionGroup(int group) {
        return new QuestionGroup(dto.getId(), group);
    }
}
