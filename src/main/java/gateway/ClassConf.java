/*
 * Holds one class and hands out Assignment objects; each getAssignment call builds a new one,
 * which queries the assignment table again.
 */
package gateway;

import com.tallezo.mapleta.pm.dto.AssignmentDTO;
import com.tallezo.mapleta.pm.dto.ClassDTO;

/**
 * The configuration of a class.
 */
public class ClassConf {
    private final ClassDTO classDTO;

    public ClassConf(ClassDTO classDTO) {
        this.classDTO = classDTO;
    }

    public String getClassName() {
        return classDTO.getName();
    }

    public Assignment getAssignment(AssignmentDTO dto) {
        return new Assignment(dto);
    }
}
