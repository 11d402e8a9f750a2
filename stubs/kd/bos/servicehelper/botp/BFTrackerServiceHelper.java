// Stand-in for the platform's BOTP link tracker: direct links are the store's bills of entity
// botp_link (sourceentity, sourceid, targetentity, targetid).
package kd.bos.servicehelper.botp;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public final class BFTrackerServiceHelper {

    private BFTrackerServiceHelper() {
    }

    /** The ids of the bills these source bills link to directly, by target entity. */
    public static Map<String, HashSet<Long>> findTargetBills(String sourceEntity, Long[] ids) {
        QFilter[] filters = {new QFilter("sourceentity", "=", sourceEntity), new QFilter("sourceid", "in", ids)};
        Map<String, HashSet<Long>> targets = new HashMap<>();
        for (DynamicObject link : QueryServiceHelper.query("botp_link", "targetentity,targetid", filters)) {
            targets.computeIfAbsent(link.getString("targetentity"), key -> new HashSet<>()).add(link.getLong("targetid"));
        }
        return targets;
    }
}
