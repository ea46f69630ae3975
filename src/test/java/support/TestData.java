/*
 * Test helpers over a local PostgreSQL database and Spring's servlet mocks. load rebuilds the
 * database from the schema and sample scripts, execute and value run raw SQL, signIn and request
 * build sessions and requests, and run sends a request to the module servlet. run keeps its last
 * request and response in the public static fields so a test can inspect them after the call;
 * these fields are shared by every test in the JVM.
 */
package support;

import com.tallezo.mapleta.persistence.dao.jdbc.base.BaseJdbcDAO;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import proctoredTest.ModuleServlet;
import stub.SignInServlet;

/** Loads the schema and sample data, and sends requests to the servlets with mocks. */
public class TestData {
    public static MockHttpServletRequest request;
    public static MockHttpServletResponse response;

    public static void load() throws Exception {
        // Both scripts are joined and sent as one string of several statements; the schema script
        // comes first so that the sample rows have tables to go into.
        execute(new String(Files.readAllBytes(Paths.get("src/main/sql/schema.sql")))
                + new String(Files.readAllBytes(Paths.get("src/main/sql/sample.sql"))));
    }

    public static void execute(String sql) throws Exception {
        // Each call opens and closes its own connection; with JDBC's default autocommit, changes
        // are visible to the DAOs at once.
        try (Connection con = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test", "postgres", "");
                Statement stmt = con.createStatement()) {
            stmt.execute(sql);
        }
    }

    public static Object value(String sql) throws Exception {
        // Returns the first column of the first row, or null when the query gives no rows.
        return new BaseJdbcDAO().query(sql, new Object[0], rset -> rset.next() ? rset.getObject(1) : null);
    }

    public static MockHttpSession signIn(String user, String... params) throws Exception {
        MockHttpSession session = new MockHttpSession();
        // The sign-in request is built on the given session, so whatever the sign-in servlet
        // stores there is what later module requests see; extra params such as lms come in name
        // and value pairs.
        MockHttpServletRequest signIn = request(session, "/signin", params);
        signIn.addParameter("user", user);
        signIn.addParameter("class", "1");
        new SignInServlet().service(signIn, new MockHttpServletResponse());
        return session;
    }

    /** Runs the module on the session and returns the page. */
    public static String run(MockHttpSession session, String module, String... params) throws Exception {
        response = new MockHttpServletResponse();
        request = request(session, "/modules", params);
        // The module is named by the path info, which ModuleServlet strips of its slash and loads
        // as a class.
        request.setPathInfo("/" + module);
        new ModuleServlet().service(request, response);
        return response.getContentAsString();
    }

    public static MockHttpServletRequest request(MockHttpSession session, String path, String... params) {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", path);
        request.setServletPath(path);
        request.setSession(session);
        // params alternate name and value, so an odd count throws ArrayIndexOutOfBoundsException;
        // a repeated name adds a second value, but CGI keeps only the first.
        for (int i = 0; i < params.length; i += 2) {
            request.addParameter(params[i], params[i + 1]);
        }
        return request;
    }

}
