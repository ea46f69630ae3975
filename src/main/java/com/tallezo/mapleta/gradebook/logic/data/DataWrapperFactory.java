package com.tallezo.mapleta.gradebook.logic.data;

import com.tallezo.mapleta.gradebook.logic.LetterGradePolicy;

/**
 * Wraps the data of a gradebook cell for the page, by the result type (style) shown.
 */
public interface DataWrapperFactory {
    /**
     * style is the result type: 0 best, 1 average, 2 last, 3 all.
     */
    DataWrapper getDataWrapper(int style, Object[] data, LetterGradePolicy policy);
}
