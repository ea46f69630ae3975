package stub;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Stand-in for the LMS servers (Blackboard Learn, WebCT Vista) that take the grades: it keeps
 * each entry it receives and logs it.
 */
public class LmsGradebook {
    private static final Log log = LogFactory.getLog(LmsGradebook.class);
    private static final List<String> ENTRIES = new ArrayList<String>();

    public static synchronized void receive(String lms, String className, String login, String assignment,
            double grade, String gradeType) {
        String entry = String.join("|", lms, className, login, assignment, String.valueOf(grade),
                String.valueOf(gradeType));
        ENTRIES.add(entry);
        log.info("LMS gradebook entry: " + entry);
    }

    /** The entries received so far, each "lms|class|login|assignment|grade|gradeType". */
    public static synchronized List<String> getEntries() {
        return new ArrayList<String>(ENTRIES);
    }
}
