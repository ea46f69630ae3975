/*
 * Builds an HTML table of an answer sheet, one row per item in the sheet's order.
 */
package viewRecord;

import gateway.AnswerSheet;

import skin.QuestionFrame;

/**
 * Shows graded test records.
 */
public class ViewRecord {

    /** A table of the sheet's questions with their grades. */
    public static String displayTestDetails(AnswerSheet sheet) {
        StringBuilder html = new StringBuilder("<table class=\"details\"><tr><th>Question</th>"
                + "<th>Grade</th><th>Out of</th></tr>");
        for (AnswerSheet.Item item : sheet.getItems()) {
            // quGroup and quRef are shown one-based, so group 0, ref 2 is labelled 1.3; an item
            // whose grade is null shows a dash, and the question text is escaped.
            html.append("<tr><td>").append(item.quGroup + 1).append('.').append(item.quRef + 1).append(' ')
                    .append(QuestionFrame.escape(item.question)).append("</td><td>")
                    .append(item.grade == null ? "-" : item.grade).append("</td><td>")
                    .append(item.weighting).append("</td></tr>");
        }
        return html.append("</table>").toString();
    }
}
