// Stand-in for the platform's database behind its ORM: the bills of every entity, held in memory by
// entity name and id. Loads hand out copies; only a save changes the store.
package host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.dataentity.entity.DynamicObjectType;

public final class Store {

    private static final Map<String, Map<String, DynamicObject>> BILLS = new LinkedHashMap<>();

    private static long nextId = 100000L;

    private Store() {
    }

    public static synchronized void clear() {
        BILLS.clear();
        nextId = 100000L;
    }

    /** A copy of the bill, or null when there is none. */
    public static synchronized DynamicObject load(String entity, Object id) {
        DynamicObject bill = BILLS.getOrDefault(entity, new LinkedHashMap<>()).get(String.valueOf(id));
        return bill == null ? null : bill.copy();
    }

    public static synchronized List<DynamicObject> loadAll(String entity) {
        List<DynamicObject> copies = new ArrayList<>();
        for (DynamicObject bill : BILLS.getOrDefault(entity, new LinkedHashMap<>()).values()) {
            copies.add(bill.copy());
        }
        return copies;
    }

    /** Gives the bill and its entry rows an id where they have none, and stores a copy. */
    public static synchronized void save(DynamicObject bill) {
        giveIds(bill);
        BILLS.computeIfAbsent(bill.getDynamicObjectType().getName(), key -> new LinkedHashMap<>()).put(bill.getString("id"), bill.copy());
    }

    public static synchronized boolean remove(String entity, Object id) {
        return BILLS.getOrDefault(entity, new LinkedHashMap<>()).remove(String.valueOf(id)) != null;
    }

    /** The whole store: entity name to its bills. */
    public static synchronized Map<String, List<DynamicObject>> all() {
        Map<String, List<DynamicObject>> all = new LinkedHashMap<>();
        for (String entity : BILLS.keySet()) {
            all.put(entity, loadAll(entity));
        }
        return all;
    }

    /** Stores the bills of {entity: [bill, ...]}. */
    public static void putAll(JSONObject data) {
        if (data == null) {
            return;
        }
        for (String entity : data.keySet()) {
            for (Object bill : data.getJSONArray(entity)) {
                save(toDynamicObject(new MainEntityType(entity), (JSONObject) bill));
            }
        }
    }

    /** A nested object is a reference or a row; an array of objects is an entry collection. */
    private static DynamicObject toDynamicObject(DynamicObjectType type, JSONObject json) {
        DynamicObject object = new DynamicObject(type);
        for (Map.Entry<String, Object> entry : json.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof JSONObject) {
                value = toDynamicObject(new DynamicObjectType(entry.getKey()), (JSONObject) value);
            } else if (value instanceof JSONArray && ((JSONArray) value).stream().allMatch(JSONObject.class::isInstance)) {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                for (Object row : (JSONArray) value) {
                    rows.add(toDynamicObject(new DynamicObjectType(entry.getKey()), (JSONObject) row));
                }
                value = rows;
            }
            object.set(entry.getKey(), value);
        }
        return object;
    }

    private static void giveIds(DynamicObject object) {
        long id = object.getLong("id");
        if (id == 0L) {
            object.set("id", nextId++);
        } else {
            nextId = Math.max(nextId, id + 1);
        }
        for (Object value : object.getValues().values()) {
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    giveIds(row);
                }
            }
        }
    }
}
