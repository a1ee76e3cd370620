// Stands in for androidx.work.Data (work-runtime): callers read the R8-renamed value map a_3.
package androidx.work;

import java.util.HashMap;
import java.util.Map;

public final class Data {
    public static final Data EMPTY = new Data(new HashMap<>());

    public final Map<String, Object> a_3;

    public Data(Map<String, Object> values) {
        this.a_3 = new HashMap<>(values);
    }
}
