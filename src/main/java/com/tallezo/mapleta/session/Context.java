package com.tallezo.mapleta.session;

import com.tallezo.mapleta.pm.dto.ClassDTO;

import javax.servlet.http.HttpSession;

/**
 * What the signed-in session works on: its class.
 */
public class Context {
    private final ClassDTO classDTO;

    public Context(ClassDTO classDTO) {
        this.classDTO = classDTO;
    }

    /** The session's context, or null before sign-in. */
    public static Context getContext(HttpSession session) {
        // The context is stored under this class's full name. The cast fails if another type sits
        // under that key.
        return (Context) session.getAttribute(Context.class.getName());
    }

    public ClassDTO getClassDTO() {
        return classDTO;
    }
}
