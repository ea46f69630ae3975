package gateway;

/**
 * What a student is allowed to do with a proctored test.
 */
public class StudentGateway {

    /** The kinds of authorization that a proctor gives. */
    public enum AUTHORIZATION_TYPE {
        /**
         * Sent by name in the modeRequested parameter, so renaming a constant changes the values
         * that parameter must carry.
         */
        ALLOW_NOTHING, ALLOW_GRADING, ALLOW_NEW_TEST
    }
}
