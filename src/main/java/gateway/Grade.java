package gateway;

import java.text.DecimalFormat;
import java.util.Map;
import java.util.TreeMap;

/**
 * The grade of an answer sheet: the sum of its questions' grades out of the sum of their weightings.
 */
public class Grade {
    private final AnswerSheet sheet;
    private double score;
    private double total;

    private Grade(AnswerSheet sheet) {
        this.sheet = sheet;
        for (AnswerSheet.Item item : sheet.getItems()) {
            // An ungraded question adds 0 to the score but still adds its weighting. Grades 3 and
            // null with weightings 5 and 5 give 3 / 10.
            score += item.grade == null ? 0 : item.grade;
            total += item.weighting;
        }
    }

    public static Grade getGrade(AnswerSheet sheet) {
        return new Grade(sheet);
    }

    public double getScore() {
        return score;
    }

    /** The score of each question group and the total, one line each. */
    public String report() {
        Map<Integer, double[]> groups = new TreeMap<Integer, double[]>();
        for (AnswerSheet.Item item : sheet.getItems()) {
            // The TreeMap keeps groups ascending. Each array holds the group's score, then its
            // total.
            double[] sums = groups.computeIfAbsent(item.quGroup, g -> new double[2]);
            sums[0] += item.grade == null ? 0 : item.grade;
            sums[1] += item.weighting;
        }
        StringBuilder report = new StringBuilder();
        for (Map.Entry<Integer, double[]> group : groups.entrySet()) {
            // Groups are numbered from 0 but shown from 1.
            report.append("Question group ").append(group.getKey() + 1).append(": ")
                    .append(format(group.getValue()[0])).append(" / ")
                    .append(format(group.getValue()[1])).append("<br/>");
        }
        return report.append("Total: ").append(summary()).toString();
    }

    /** The total score and its percentage, e.g. "7 / 10 (70%)". */
    public String summary() {
        // A zero total shows 0% instead of dividing by zero. A score of 7 out of 10 gives "7 / 10
        // (70%)".
        return format(score) + " / " + format(total) + " (" + format(total == 0 ? 0 : 100 * score / total) + "%)";
    }

    private static String format(double value) {
        // This prints up to two decimals and drops trailing zeros: 7.5 prints as "7.5" and 2.0 as
        // "2".
        return new DecimalFormat("0.##").format(value);
    }
}
