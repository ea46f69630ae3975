/*
 * Tests the gradebook's question group details action through a real Struts ActionServlet
 * configured from the web application's struts-config, signed in as the proctor over freshly
 * loaded sample data. Each request goes to questionGroupDetails.do for assignment 1. The helper
 * show reads the tabulator and data wrapper factory that the action leaves on the request and
 * flattens them into one string, so a single assertion checks a whole table. Later calls leave out
 * quGroup and active, so their expected values assume the settings from the first call carry over
 * in the session.
 */
package com.tallezo.mapleta.gradebook.struts.action;

import static org.junit.Assert.*;
import static support.TestData.*;

import com.tallezo.mapleta.gradebook.logic.LetterGradePolicy;
import com.tallezo.mapleta.gradebook.logic.OrderedListTabulator;
import com.tallezo.mapleta.gradebook.logic.data.DataWrapperFactory;
import com.tallezo.mapleta.gradebook.struts.action.AssignmentQuRefDisplayAction.QuRefDataWrapperFactory;
import com.tallezo.mapleta.gradebook.struts.action.AssignmentQuRefDisplayAction.QuRefDataWrapperFactory.AvgQuGroupDataWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.struts.action.ActionServlet;
import org.junit.Before;
import org.junit.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

public class AssignmentQuRefDisplayActionTest {
    private final ActionServlet servlet = new ActionServlet();
    private MockHttpSession session;

    @Before
    public void setUp() throws Exception {
        // load rebuilds the schema and sample data, so each test starts from the same records.
        load();
        // The mock context is rooted at the relative path src/main/webapp, so these tests must run
        // from the project directory.
        MockServletConfig config = new MockServletConfig(new MockServletContext("src/main/webapp", new FileSystemResourceLoader()));
        config.addInitParameter("config", "/WEB-INF/struts-config.xml");
        servlet.init(config);
        // signIn runs the sign-in servlet for user proctor in class 1 and returns the session that
        // the action requests then share.
        session = signIn("proctor");
    }

    /** The scores of each user's cells, e.g. "1:2.0 1.0" for user 1, its rows parted by "/". */
    private String show(String... params) throws Exception {
        MockHttpServletRequest request = request(session, "/gradebook/questionGroupDetails.do", params);
        request.addParameter("assignmentId", "1");
        MockHttpServletResponse response = new MockHttpServletResponse();
        servlet.service(request, response);
        assertEquals("/WEB-INF/jsp/questionGroupDetails.jsp", response.getForwardedUrl());
        OrderedListTabulator tab = (OrderedListTabulator) request.getAttribute("gradebook_tabulator");
        DataWrapperFactory factory = (DataWrapperFactory) request.getAttribute("data_wrapper_factory");
        // The resultType sent with the request is also the type handed to getDataWrapper for every
        // row.
        int type = Integer.parseInt(request.getParameter("resultType"));
        List<String> users = new ArrayList<String>();
        // Users come in the tabulator's secondary key order and references in the order of
        // assignment_qu_ref_list, so the order of the string is set by the action, not by these
        // loops.
        for (Object user : tab.getSecondaryKeys()) {
            List<String> cells = new ArrayList<String>();
            for (Object ref : (List<?>) request.getAttribute("assignment_qu_ref_list")) {
                List<String> scores = new ArrayList<String>();
                for (Object row : tab.getItems(ref, user)) {
                    scores.add(String.valueOf(factory.getDataWrapper(type, (Object[]) row, new LetterGradePolicy()).getScore()));
                }
                cells.add(String.join("/", scores));
            }
            users.add(user + ":" + String.join(" ", cells));
        }
        return String.join(",", users);
    }

    @Test
    public void resultsOfEachTypeForFinishedRecords() throws Exception {
        // With type 0, quGroup 0 and active 2, user 1 scores 2.0 and 1.0 on the two references and
        // user 2 scores 2.0 and 3.0.
        assertEquals("1:2.0 1.0,2:2.0 3.0", show("quGroup", "0", "resultType", "0", "active", "2", "clearCache", "true"));
        assertEquals("1:1.5 2.0,2:1.0 2.5", show("resultType", "1", "clearCache", "true"));
        // Type 2 yields rows for user 2 only.
        assertEquals("2:0.0 2.0", show("resultType", "2", "clearCache", "true"));
        // Type 3 yields several rows per cell; for example, user 1's first reference holds 0.0,
        // 2.0 and 1.0 joined by slashes.
        assertEquals("1:0.0/2.0/1.0 0.0/1.0/3.0,2:0.0/2.0 2.0/3.0", show("resultType", "3", "clearCache", "true"));
        assertEquals("1:1.0 3.0,2:2.0 3.0", show("resultType", "1", "dateRangeEnd", "2026-10-31", "clearCache", "true"));
        // quGroup 1 has a single reference, so each user has one cell.
        assertEquals("1:5.0,2:4.0", show("quGroup", "1", "resultType", "0", "dateRangeEnd", "", "clearCache", "true"));
        Object[] average = {0, 0, 1L, 3.0, 4};
        // The wrapper built from this hand-made type 1 row reports total points 4.0, which matches
        // the row's last value, 4, and not 3.0.
        assertEquals(4.0, ((AvgQuGroupDataWrapper) new QuRefDataWrapperFactory().getDataWrapper(1, average, new LetterGradePolicy())).getTotalPoints(), 0);
    }

    @Test
    public void secondRequestIsServedFromTheSessionUntilTheCacheIsCleared() throws Exception {
        assertEquals("1:2.0 1.0,2:2.0 3.0", show("quGroup", "0", "resultType", "0", "active", "2"));
        // The grade is changed in the database between requests: the next call without clearCache
        // still shows user 1's old 2.0, and only the call with clearCache shows 1.5.
        execute("UPDATE answersheetitem SET grade=1.5 WHERE testrecordid=2 AND qugroup=0 AND quref=0");
        assertEquals("1:2.0 1.0,2:2.0 3.0", show("resultType", "0"));
        assertEquals("1:1.5 1.0,2:2.0 3.0", show("resultType", "0", "clearCache", "true"));
    }
}
