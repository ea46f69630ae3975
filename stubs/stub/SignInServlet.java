package stub;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.jdbc.base.BaseJdbcDAO;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.session.Context;

import gateway.Student;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Stand-in for the sign-in service: /signin?user=LOGIN&class=ID[&lms=bb|vista&gradeType=TYPE]
 * puts the student and the class context into the session, with no password.
 */
public class SignInServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        UserDTO user = ProctorSignIn.findUser("uid=?", request.getParameter("user"));
        ClassDTO cls;
        try {
            cls = (ClassDTO) new BaseJdbcDAO().query("SELECT id, name FROM classes WHERE id=?",
                    new Object[] { Long.valueOf(request.getParameter("class")) },
                    rset -> rset.next() ? new ClassDTO(rset.getLong(1), rset.getString(2)) : null);
            if (user == null || cls == null) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND, "No such user or class");
                return;
            }
            HttpSession session = request.getSession();
            session.setAttribute(Student.class.getName(), new Student(user, cls));
            session.setAttribute(Context.class.getName(), new Context(cls));
            session.setAttribute("lms", request.getParameter("lms"));
            session.setAttribute("gradeType", request.getParameter("gradeType"));
        } catch (DAOException | NumberFormatException e) {
            throw new IllegalStateException(e);
        }
        response.setContentType("text/html;charset=UTF-8");
        response.getWriter().println("<p>Signed in as " + user.getUid() + " in " + cls.getName() + ".</p>");
    }
}
