/*
 * Loads every question of an assignment, once in the constructor, together with the grade that one
 * test record holds for it, in group then reference order; Grade sums these items.
 */
package gateway;

import java.util.ArrayList;
import java.util.List;

/**
 * The questions of a test record's assignment with the grades that the record holds for them.
 */
public class AnswerSheet {

    /** One question of the sheet; grade is null when the question has no graded answer. */
    public static class Item {
        public final int quGroup;
        public final int quRef;
        public final int weighting;
        public final String question;
        public final Double grade;

        Item(int quGroup, int quRef, int weighting, String question, Double grade) {
            this.quGroup = quGroup;
            this.quRef = quRef;
            this.weighting = weighting;
            this.question = question;
            this.grade = grade;
        }
    }

    private final Assignment assignment;
    private final List<Item> items = new ArrayList<Item>();

    AnswerSheet(long testRecordId, Assignment assignment) {
        this.assignment = assignment;
        // The LEFT JOIN keeps questions that have no answer sheet item for this record, so their
        // grade column is NULL.
        Db.query("SELECT q.qugroup, q.quref, q.weighting, q.question, i.grade FROM assignment_question q "
                + "LEFT JOIN answersheetitem i ON i.testrecordid=? AND i.qugroup=q.qugroup AND i.quref=q.quref "
                + "WHERE q.assignmentid=? ORDER BY q.qugroup, q.quref",
                new Object[] { testRecordId, assignment.getId() }, rset -> {
                    while (rset.next()) {
                        // getDouble returns 0 for NULL, so wasNull, checked right after it,
                        // decides between null and the number; moving another read between them
                        // would test the wrong column.
                        double grade = rset.getDouble(5);
                        items.add(new Item(rset.getInt(1), rset.getInt(2), rset.getInt(3),
                                rset.getString(4), rset.wasNull() ? null : grade));
                    }
                    return null;
                });
    }

    public Assignment getAssignment() {
        return assignment;
    }

    /**
     * Returns the list itself, not a copy.
     */
    public List<Item> getItems() {
        return items;
    }
}
