// Stand-in for the platform's QFilter: a property compared with "=" or "in" to a value; values are
// compared as text.
package kd.bos.orm.query;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class QFilter {

    private final String property;

    private final String cp;

    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    /** Whether a property value passes this filter. */
    public boolean test(Object propertyValue) {
        if (propertyValue == null) {
            return false;
        }
        Collection<?> values;
        if ("in".equalsIgnoreCase(cp) && value instanceof Object[]) {
            values = Arrays.asList((Object[]) value);
        } else if ("in".equalsIgnoreCase(cp) && value instanceof Collection) {
            values = (Collection<?>) value;
        } else if ("=".equals(cp)) {
            values = Collections.singleton(value);
        } else {
            // Only "=" and "in" are handled in this stub, and any other compare type throws. The
            // platform's QFilter also takes other compare types, such as ">" and "like".
            throw new UnsupportedOperationException("QFilter compare type " + cp);
        }
        String text = propertyValue.toString();
        for (Object one : values) {
            if (one != null && text.equals(one.toString())) {
                return true;
            }
        }
        return false;
    }
}
