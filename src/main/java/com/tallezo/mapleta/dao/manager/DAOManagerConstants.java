package com.tallezo.mapleta.dao.manager;

/**
 * Constants shared by the data access objects.
 */
public class DAOManagerConstants {

    /** Where an example text must stand in a matched value. */
    public enum QUERY_MODE {
        /** The value starts with the text. */
        START
    }
}
