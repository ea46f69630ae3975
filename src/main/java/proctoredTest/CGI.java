package proctoredTest;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * A module's request parameters, one value each, which the module may change. The pages read
 * them with EL as the request attribute "cgi".
 */
public class CGI extends HashMap<String, String> {
    private static final long serialVersionUID = 1L;
    /**
     * Transient, so a serialized copy has no request and getRequest() then returns null.
     */
    private final transient HttpServletRequest request;

    public CGI(HttpServletRequest request) {
        this.request = request;
        for (Map.Entry<String, String[]> param : request.getParameterMap().entrySet()) {
            // Only the first value of a repeated parameter is kept. Later changes go to this map,
            // not to the request.
            super.put(param.getKey(), param.getValue()[0]);
        }
    }

    public String getProperty(String key, String defaultValue) {
        return getOrDefault(key, defaultValue);
    }

    /** Sets a value; a null value removes the key. */
    @Override
    public String put(String key, String value) {
        return value == null ? remove(key) : super.put(key, value);
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    /**
     * A copy, so changing it does not change the module's values.
     */
    public Map<String, String> getParameterMap() {
        return new LinkedHashMap<String, String>(this);
    }
}
