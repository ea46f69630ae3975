package stub;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.jdbc.base.BaseJdbcDAO;
import com.tallezo.mapleta.pm.dto.UserDTO;

/**
 * Stand-in for the sign-in service: a user is found by login in user_profiles, and a proctor is
 * accepted when the login and password match a row there.
 */
public class ProctorSignIn {

    /** The proctor with that login and password, or null. */
    public static UserDTO check(String login, String password) {
        return findUser("uid=? AND userpassword=?", login, password);
    }

    /** The user that the condition selects, or null. */
    public static UserDTO findUser(String where, Object... params) {
        try {
            return (UserDTO) new BaseJdbcDAO().query("SELECT id, uid, givenname, sn, student_id "
                    + "FROM user_profiles WHERE " + where, params, rset -> {
                        if (!rset.next()) {
                            return null;
                        }
                        UserDTO user = new UserDTO();
                        user.setId(rset.getLong(1));
                        user.setUid(rset.getString(2));
                        user.setGivenName(rset.getString(3));
                        user.setSn(rset.getString(4));
                        user.setStudentID(rset.getString(5));
                        return user;
                    });
        } catch (DAOException e) {
            throw new IllegalStateException(e);
        }
    }
}
