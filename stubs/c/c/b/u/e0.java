/*
 * Stand-in for the push service SDK's received message: the data it was delivered with.
 */
package c.c.b.u;

import java.util.Map;

public class e0 {
    private final Map<String, String> data;

    public e0(Map<String, String> data) {
        this.data = data;
    }

    /** The message's data. */
    public Map<String, String> c() {
        return data;
    }
}
