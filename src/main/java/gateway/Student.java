/*
 * Keeps one student's state in a class: the test being taken, the last finished test, and an
 * authorization tied to one assignment. startTest inserts a new active record, or loadActive picks
 * up an existing one; ActiveTestRecord.grade then scores its answer sheet, and record saves it as
 * finished, moving it from the active slot to the last-test slot. The inner record classes read
 * the enclosing Student's class configuration and fields, and isAllowed checks the authorization
 * against the active test's assignment.
 */
package gateway;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.persistence.dao.TestRecordDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.TestRecordDAOJdbc;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.TestRecordDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;

import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A signed-in student in a class, with the test being taken and the last test graded.
 */
public class Student {
    private static final Log log = LogFactory.getLog(Student.class);

    /** A test record of the student with its answer sheet. */
    public class TestRecord {
        protected final TestRecordDTO dto;
        private AnswerSheet sheet;

        TestRecord(TestRecordDTO dto) {
            this.dto = dto;
        }

        /**
         * Loads the sheet on the first call and keeps it; the assignment is looked up by the
         * record's assignment id, and a service failure becomes an IllegalStateException.
         */
        public AnswerSheet getAnswerSheet() {
            if (sheet == null) {
                AssignmentDTO asgn;
                try {
                    asgn = ServiceFactory.assignmentService().findById(dto.getAssignmentId());
                } catch (ServiceProviderException e) {
                    throw new IllegalStateException(e);
                }
                sheet = new AnswerSheet(dto.getId(), activeClass.getAssignment(asgn));
            }
            return sheet;
        }

        public Student getStudent() {
            return Student.this;
        }
    }

    /** The test that the student is taking. */
    public class ActiveTestRecord extends TestRecord {
        private Grade grade;

        ActiveTestRecord(TestRecordDTO dto) {
            super(dto);
        }

        public Assignment.Mode getMode() {
            return Assignment.Mode.values()[dto.getMode()];
        }

        public String getAssignmentClassName() {
            // Returns the assignment's name, which loads the answer sheet on first use.
            return getAnswerSheet().getAssignment().getName();
        }

        public void grade() {
            // Call before getGrade and before record; the score copied into the record is the sum
            // of the sheet's grades.
            grade = Grade.getGrade(getAnswerSheet());
            dto.setScore(grade.getScore());
        }

        public Grade getGrade() {
            return grade;
        }

        /** Saves the record as finished and fully graded; returns its id, or 0 when it was not saved. */
        public long record() {
            // These fields change before saving, so they stay changed on the DTO even when the
            // save fails or writes nothing.
            dto.setActive(false);
            dto.setFullyGraded(true);
            dto.setLastAction(new Date());
            long id;
            try {
                id = ServiceFactory.testRecordService().save(dto);
            } catch (ServiceProviderException e) {
                log.error("Cannot save test record " + dto.getId(), e);
                return 0;
            }
            // Only a save that returns an id moves this record to the last-test slot and clears
            // the active one; on 0 it remains the active test.
            if (id != 0) {
                testRecord = this;
                active = null;
            }
            return id;
        }
    }

    private final TestRecordDAO dao = new TestRecordDAOJdbc();
    private final UserDTO user;
    private final ClassDTO classDTO;
    private final ClassConf activeClass;
    private ActiveTestRecord active;
    private TestRecord testRecord;
    private StudentGateway.AUTHORIZATION_TYPE allowed = StudentGateway.AUTHORIZATION_TYPE.ALLOW_NOTHING;
    private long allowedAssignmentId;

    /** The student with the last test that was graded for them. */
    public Student(UserDTO user, ClassDTO classDTO) throws DAOException {
        this.user = user;
        this.classDTO = classDTO;
        this.activeClass = SystemConf.getClassConf(classDTO);
        // null when the user has no inactive record, which leaves getTestRecord returning null.
        TestRecordDTO last = dao.getLastInactiveByUser(user.getId());
        testRecord = last == null ? null : new TestRecord(last);
    }

    /** Loads the test that the student is taking in the class, if any. */
    @SuppressWarnings("deprecation")
    public void loadActive() throws DAOException {
        List<TestRecordDTO> records = dao.getActiveByUserInClass(user.getId(), classDTO.getCid());
        // Only the first record of the returned list becomes the active test; an empty list clears
        // it.
        active = records.isEmpty() ? null : new ActiveTestRecord(records.get(0));
    }

    /** Starts a new test of the assignment. */
    public ActiveTestRecord startTest(Assignment asgn) throws DAOException {
        TestRecordDTO dto = new TestRecordDTO();
        dto.setAssignmentId(asgn.getId());
        dto.setUserId(user.getId());
        dto.setClassId(classDTO.getCid());
        dto.setActive(true);
        dto.setStart(new Date());
        dto.setMode(asgn.getMode().getModeOrdinal());
        // Inserted before it becomes the active test; any earlier active test held by this object
        // is replaced.
        dao.insert(dto);
        active = new ActiveTestRecord(dto);
        return active;
    }

    public ActiveTestRecord getActive() {
        return active;
    }

    public TestRecord getTestRecord() {
        return testRecord;
    }

    public ClassConf getActiveClass() {
        return activeClass;
    }

    public boolean isAllowed(StudentGateway.AUTHORIZATION_TYPE type) {
        // All three must hold: the same type, a test in progress, and an authorization given for
        // that test's assignment. Example: allowed for assignment 7 while the active test belongs
        // to assignment 8 gives false.
        return allowed == type && active != null && allowedAssignmentId == active.dto.getAssignmentId();
    }

    /** Gives the authorization for the assignment; a proctor who gives it is kept on the active test. */
    public void setAllow(StudentGateway.AUTHORIZATION_TYPE type, Assignment asgn, UserDTO proctor) {
        allowed = type;
        // A null assignment stores 0, which matches no active test unless that test's assignment
        // id is also 0.
        allowedAssignmentId = asgn == null ? 0 : asgn.getId();
        if (proctor != null && active != null) {
            active.dto.setProctorId(proctor.getId());
        }
    }

    public String getLogin() {
        return user.getUid();
    }

    public String getFullName() {
        return user.getGivenName() + " " + user.getSn();
    }

    public String getSID() {
        return user.getStudentID();
    }
}
