// Stand-in for the platform's QueryServiceHelper: flat query rows over the bills in the store, one
// row per joined entry (and sub-entry) row where a selected or filtered path goes into an entry.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public final class QueryServiceHelper {

    private QueryServiceHelper() {
    }

    /**
     * @param selectFields "path [alias], ..."; a row is keyed by the alias, or by the whole path
     *                     when there is none
     */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String field : selectFields.split(",")) {
            String[] parts = field.trim().split("\\s+");
            fields.put(parts.length > 1 ? parts[1] : parts[0], parts[0]);
        }
        List<String> paths = new ArrayList<>(fields.values());
        for (QFilter filter : filters) {
            paths.add(filter.getProperty());
        }
        DynamicObjectCollection result = new DynamicObjectCollection();
        DynamicObjectType type = new DynamicObjectType(entityName);
        for (DynamicObject bill : Store.loadAll(entityName)) {
            for (Map<String, Object> flat : flatten(bill, "", paths)) {
                boolean passes = true;
                for (QFilter filter : filters) {
                    passes &= filter.test(flat.get(filter.getProperty()));
                }
                if (passes) {
                    DynamicObject row = new DynamicObject(type);
                    fields.forEach((key, path) -> row.set(key, flat.get(path)));
                    result.add(row);
                }
            }
        }
        return result;
    }

    /**
     * The values of an object by whole path, references read through; an entry that a path goes
     * into multiplies the rows (an empty one still gives one row).
     */
    private static List<Map<String, Object>> flatten(DynamicObject object, String prefix, List<String> paths) {
        Map<String, Object> base = new HashMap<>();
        List<Map<String, Object>> rows = new ArrayList<>();
        rows.add(base);
        for (Map.Entry<String, Object> entry : object.getValues().entrySet()) {
            String path = prefix + entry.getKey();
            Object value = entry.getValue();
            if (value instanceof DynamicObjectCollection) {
                if (paths.stream().noneMatch(one -> one.startsWith(path + "."))) {
                    continue;
                }
                List<Map<String, Object>> entryRows = new ArrayList<>();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    entryRows.addAll(flatten(row, path + ".", paths));
                }
                List<Map<String, Object>> joined = new ArrayList<>();
                for (Map<String, Object> row : rows) {
                    for (Map<String, Object> entryRow : entryRows) {
                        Map<String, Object> one = new HashMap<>(row);
                        one.putAll(entryRow);
                        joined.add(one);
                    }
                }
                if (!entryRows.isEmpty()) {
                    rows = joined;
                }
            } else if (value instanceof DynamicObject) {
                for (Map<String, Object> row : rows) {
                    row.putAll(flatten((DynamicObject) value, path + ".", paths).get(0));
                }
            } else {
                for (Map<String, Object> row : rows) {
                    row.put(path, value);
                }
            }
        }
        return rows;
    }
}
