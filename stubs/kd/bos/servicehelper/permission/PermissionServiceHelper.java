// Stand-in for the platform's permission service: role permissions are the store's bills of entity
// perm_roleperm (role, entity, permitem).
package kd.bos.servicehelper.permission;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.permission.model.PermResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public final class PermissionServiceHelper {

    private static final String ROLE_PERM = "perm_roleperm";

    private PermissionServiceHelper() {
    }

    /**
     * Each row is {source entity, source permission item, target entity, target permission item,
     * app}: every role holding the source item on the source entity is granted the target item on
     * the target entity, unless it holds it. A row it cannot read makes the result not ok.
     */
    public static PermResult appendPermItemAuthUpgrade(List<Object[]> rows, StringBuilder processInfo) {
        boolean ok = true;
        for (Object[] row : rows) {
            if (row == null || row.length < 4 || Arrays.stream(row, 0, 4).anyMatch(value -> value == null || value.toString().trim().isEmpty())) {
                processInfo.append("无法读取的授权映射：").append(Arrays.toString(row)).append('\n');
                ok = false;
                continue;
            }
            for (DynamicObject perm : Store.loadAll(ROLE_PERM)) {
                if (holds(perm.getString("role"), row[0], row[1]) && !holds(perm.getString("role"), row[2], row[3])) {
                    DynamicObject grant = BusinessDataServiceHelper.newDynamicObject(ROLE_PERM);
                    grant.set("role", perm.get("role"));
                    grant.set("entity", row[2]);
                    grant.set("permitem", row[3]);
                    Store.save(grant);
                    processInfo.append(perm.getString("role")).append(": ").append(row[2]).append(' ').append(row[3]).append('\n');
                }
            }
        }
        return new PermResult(ok);
    }

    private static boolean holds(String role, Object entity, Object permItem) {
        return Store.loadAll(ROLE_PERM).stream().anyMatch(perm -> Objects.equals(role, perm.getString("role"))
                && entity.equals(perm.getString("entity")) && permItem.equals(perm.getString("permitem")));
    }
}
