/*
 * Collects an API call's string fields in the order they were first added, plus an optional file.
 */
package network;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One API call: its named fields and, when one is sent, a file.
 */
public class ApiRequest {

    public final Map<String, String> fields = new LinkedHashMap<>();
    public File file;

    public ApiRequest put(String name, String value) {
        // Putting a name again replaces its value but keeps its first position, because the map is
        // a LinkedHashMap.
        fields.put(name, value);
        return this;
    }
}
