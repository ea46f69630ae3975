package edu15;

/**
 * Names shown by the system.
 */
public class Properties {
    /**
     * The system shows this text as its title.
     */
    public static final String SYSTEM_TITLE = "Online Assessment";
}
