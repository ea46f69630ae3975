package gateway;

/**
 * A question group of an assignment; its questions are numbered from 0 to size() - 1.
 */
public class QuestionGroup {
    private final int size;

    QuestionGroup(long assignmentId, int group) {
        // The count is taken once at construction. No result row counts as 0.
        size = (Integer) Db.query("SELECT COUNT(*) FROM assignment_question WHERE assignmentid=? AND qugroup=?",
                new Object[] { assignmentId, group }, rset -> rset.next() ? rset.getInt(1) : 0);
    }

    public int size() {
        return size;
    }
}
