package com.tallezo.mapleta.gradebook.logic;

/**
 * The letter grade of a fraction of the points: A from 0.9, B from 0.8, C from 0.7, D from 0.6,
 * else F.
 */
public class LetterGradePolicy {
    /**
     * The limits must stay in falling order, so the first one reached is the highest grade.
     */
    private static final double[] LIMITS = { 0.9, 0.8, 0.7, 0.6 };

    public String getGrade(double percentage) {
        for (int i = 0; i < LIMITS.length; i++) {
            if (percentage >= LIMITS[i]) {
                // The index picks the letter. For example, 0.85 first passes 0.8 at index 1, which
                // gives B.
                return String.valueOf((char) ('A' + i));
            }
        }
        return "F";
    }
}
