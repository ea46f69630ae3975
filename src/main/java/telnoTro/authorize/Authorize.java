/*
 * Takes the mode to grant from a request attribute, else from the modeRequested parameter, else
 * ALLOW_GRADING, and writes it back into cgi. When posted proctor credentials pass
 * ProctorSignIn.check, the student is granted that mode for the active assignment and Login runs
 * on the same request. Otherwise the form is drawn again, with every other parameter as a hidden
 * field so that a resubmit keeps them.
 */
package telnoTro.authorize;

import com.tallezo.mapleta.pm.dto.UserDTO;

import gateway.StudentGateway;

import java.util.Map;

import proctoredTest.QuestionSheet;

import skin.QuestionFrame;

import stub.ProctorSignIn;

import telnoTro.Login;

/**
 * The proctor authorization page: it shows authorizeMessage and a proctor sign-in form. When the
 * proctor is accepted, the requested mode (modeRequested) is granted for the active assignment
 * and grading goes on.
 */
public class Authorize extends QuestionSheet {

    @Override
    public void run() {
        // A module that ran this one through run(Class) can set the mode as a request attribute,
        // which then wins over the posted parameter.
        Object mode = cgi.getRequest().getAttribute("modeRequested");
        cgi.put("modeRequested", mode != null ? mode.toString() : cgi.getProperty("modeRequested",
                StudentGateway.AUTHORIZATION_TYPE.ALLOW_GRADING.name()));
        // remove takes the credentials out of cgi, so the hidden fields built below never carry
        // the password back into the page.
        String login = cgi.remove("proctor");
        String password = cgi.remove("password");
        if (login != null) {
            UserDTO proctor = ProctorSignIn.check(login, password);
            if (proctor != null) {
                // valueOf throws IllegalArgumentException when the posted modeRequested is not the
                // name of a constant.
                student.setAllow(StudentGateway.AUTHORIZATION_TYPE.valueOf(cgi.get("modeRequested")),
                        active == null ? null : active.getAnswerSheet().getAssignment(), proctor);
                run(Login.class);
                return;
            }
            popup("The proctor's login or password was not accepted.");
        }
        StringBuilder form = new StringBuilder("<p>")
                .append(QuestionFrame.escape(cgi.getProperty("authorizeMessage", ""))).append("</p><form method=\"post\" action=\"")
                .append(cgi.getRequest().getContextPath()).append("/modules/").append(Authorize.class.getName()).append("\">");
        // Each remaining parameter, modeRequested included, becomes an escaped hidden input, so
        // the next post brings the same context back.
        for (Map.Entry<String, String> entry : cgi.entrySet()) {
            form.append("<input type=\"hidden\" name=\"").append(QuestionFrame.escape(entry.getKey()))
                    .append("\" value=\"").append(QuestionFrame.escape(entry.getValue())).append("\">");
        }
        form.append("<label>Proctor login <input name=\"proctor\"></label> ")
                .append("<label>Password <input type=\"password\" name=\"password\"></label> ")
                .append("<input type=\"submit\" value=\"Authorize\"></form>");
        QuestionFrame fr = new QuestionFrame(this);
        fr.setModuleTitle("Proctor authorization");
        fr.setContent(form.toString());
        fr.manage();
    }
}
