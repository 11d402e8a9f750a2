package kd.scm.scp.business;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 组件消耗单辅助类
 */
public final class ScpModuleConsumeHelper {

    private ScpModuleConsumeHelper() {
    }

    /**
     * The value stored under paramKey in the pur parameter config, or null when there is none.
     */
    public static String getConsumeMomentBotp(String paramKey) {
        DynamicObjectCollection configs = QueryServiceHelper.query("pur_updateparamconfig", "paramvalue",
                new QFilter[]{new QFilter("paramkey", "=", paramKey)});
        return configs.isEmpty() ? null : configs.get(0).getString("paramvalue");
    }

    /**
     * For each delivery entry row (all rows when entryIds is null), adds the order sub-entry id
     * subsrcbillentryid of each of its sub-entries under the order id subsrcbillid.
     */
    public static void buildPurOrderData(Map<Long, Collection<Long>> pushOrderData, Set<Long> entryIds,
                                         DynamicObjectCollection rows) {
        for (DynamicObject row : rows) {
            if (entryIds != null && !entryIds.contains(row.getLong("id"))) {
                continue;
            }
            for (DynamicObject subEntry : row.getDynamicObjectCollection("subentryentity")) {
                pushOrderData.computeIfAbsent(subEntry.getLong("subsrcbillid"), key -> new LinkedHashSet<>())
                        .add(subEntry.getLong("subsrcbillentryid"));
            }
        }
    }
}
