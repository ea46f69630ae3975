/*
 * A Struts form bean holding what a gradebook page shows. Struts fills its properties from the
 * request parameters through the setters. Date fields get their values from a converter that the
 * static block registers in ConvertUtils when the class loads.
 */
package com.tallezo.mapleta.gradebook.struts.actionform;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.beanutils.ConversionException;
import org.apache.commons.beanutils.ConvertUtils;
import org.apache.struts.action.ActionForm;

/**
 * What a gradebook page shows: the assignment and question group, the result type (0 best,
 * 1 average, 2 last, 3 all), the start date range (yyyy-MM-dd, empty for no bound) and the
 * activity state (0 every record, 1 active, 2 finished).
 */
public class ViewSearchForm extends ActionForm {
    private static final long serialVersionUID = 1L;

    static {
        // The registration is global in ConvertUtils, so this converter serves every Date
        // conversion that BeanUtils makes after the class has loaded, not only the fields of this
        // form.
        ConvertUtils.register((type, value) -> {
            try {
                // Blank or whitespace-only text gives null, which leaves that side of the date
                // range open.
                String text = String.valueOf(value).trim();
                // A new SimpleDateFormat is made on each call because that class is not
                // thread-safe. It parses leniently by default, so out-of-range parts roll over
                // rather than fail.
                return text.isEmpty() ? null : new SimpleDateFormat("yyyy-MM-dd").parse(text);
            } catch (ParseException e) {
                // Text that does not fit yyyy-MM-dd becomes a ConversionException. BeanUtils uses
                // that exception to report a failed conversion.
                throw new ConversionException(e);
            }
        }, Date.class);
    }

    private long assignmentId;
    private int quGroup;
    private int resultType;
    private Date dateRangeStart;
    private Date dateRangeEnd;
    /**
     * 0 every record, 1 active, 2 finished, as the class comment gives.
     */
    private int active;
    /**
     * Several assignment ids chosen on the page, kept apart from the single assignmentId.
     */
    private Long[] assignmentSelection;

    public long getAssignmentId() { return assignmentId; }
    public void setAssignmentId(long assignmentId) { this.assignmentId = assignmentId; }
    public int getQuGroup() { return quGroup; }
    public void setQuGroup(int quGroup) { this.quGroup = quGroup; }
    public int getResultType() { return resultType; }
    public void setResultType(int resultType) { this.resultType = resultType; }
    public Date getDateRangeStart() { return dateRangeStart; }
    public void setDateRangeStart(Date dateRangeStart) { this.dateRangeStart = dateRangeStart; }
    public Date getDateRangeEnd() { return dateRangeEnd; }
    public void setDateRangeEnd(Date dateRangeEnd) { this.dateRangeEnd = dateRangeEnd; }
    public int getActive() { return active; }
    public void setActive(int active) { this.active = active; }
    public Long[] getAssignmentSelection() { return assignmentSelection; }
    public void setAssignmentSelection(Long[] assignmentSelection) { this.assignmentSelection = assignmentSelection; }
}
