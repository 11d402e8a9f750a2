// Stand-in for the platform's BOTP push: one target bill per selected source bill, a target entry row
// per source entry row holding a selected sub-entry, and under it a copy of each selected sub-entry.
// A custom parameter named field_<source sub-entry id> sets field on the copy of that sub-entry.
package kd.bos.servicehelper.botp;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.botp.runtime.SourceBillReport;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public final class ConvertServiceHelper {

    private ConvertServiceHelper() {
    }

    /**
     * This push fills target fields by copying fields of the same name and reads no convert rule,
     * while the platform's push builds the target bills through the field mappings of the convert
     * rule it is given.
     */
    public static ConvertOperationResult push(PushArgs pushArgs) {
        ConvertOperationResult result = new ConvertOperationResult();
        Map<String, Set<String>> selected = new LinkedHashMap<>();
        String subEntryKey = null;
        for (ListSelectedRow row : pushArgs.getSelectedRows()) {
            selected.computeIfAbsent(String.valueOf(row.getPrimaryKeyValue()), key -> new LinkedHashSet<>())
                    .add(String.valueOf(row.getSubEntryPrimaryKeyValue()));
            subEntryKey = row.getSubEntryEntityKey();
        }
        for (Map.Entry<String, Set<String>> bill : selected.entrySet()) {
            DynamicObject source = Store.load(pushArgs.getSourceEntityNumber(), bill.getKey());
            if (source == null) {
                result.getBillReports().add(new SourceBillReport(pushArgs.getSourceEntityNumber() + " " + bill.getKey() + ": 源单不存在。"));
                continue;
            }
            DynamicObject target = BusinessDataServiceHelper.newDynamicObject(pushArgs.getTargetEntityNumber());
            copyFields(source, target);
            for (Map.Entry<String, Object> entry : source.getValues().entrySet()) {
                if (!(entry.getValue() instanceof DynamicObjectCollection)) {
                    continue;
                }
                for (DynamicObject sourceRow : (DynamicObjectCollection) entry.getValue()) {
                    DynamicObjectCollection targetSubRows = new DynamicObjectCollection();
                    if (sourceRow.get(subEntryKey) instanceof DynamicObjectCollection) {
                        for (DynamicObject sourceSubRow : sourceRow.getDynamicObjectCollection(subEntryKey)) {
                            String subId = sourceSubRow.getString("id");
                            if (bill.getValue().contains(subId)) {
                                targetSubRows.add(copySubRow(sourceSubRow, subId, pushArgs.getCustomParams()));
                            }
                        }
                    }
                    if (!targetSubRows.isEmpty()) {
                        DynamicObject targetRow = new DynamicObject(sourceRow.getDynamicObjectType());
                        copyFields(sourceRow, targetRow);
                        targetRow.set(subEntryKey, targetSubRows);
                        target.getDynamicObjectCollection(entry.getKey()).add(targetRow);
                    }
                }
            }
            result.getTargets().add(target);
        }
        return result;
    }

    private static DynamicObject copySubRow(DynamicObject sourceSubRow, String subId, Map<String, String> customParams) {
        DynamicObject targetSubRow = new DynamicObject(sourceSubRow.getDynamicObjectType());
        copyFields(sourceSubRow, targetSubRow);
        String suffix = "_" + subId;
        customParams.forEach((name, value) -> {
            if (name.endsWith(suffix) && name.length() > suffix.length()) {
                targetSubRow.set(name.substring(0, name.length() - suffix.length()), value);
            }
        });
        return targetSubRow;
    }

    /** Copies all but the id, the status and the entries. */
    private static void copyFields(DynamicObject from, DynamicObject to) {
        for (Map.Entry<String, Object> entry : from.getValues().entrySet()) {
            Object value = entry.getValue();
            if (!"id".equals(entry.getKey()) && !"billstatus".equals(entry.getKey()) && !(value instanceof DynamicObjectCollection)) {
                to.set(entry.getKey(), value instanceof DynamicObject ? ((DynamicObject) value).copy() : value);
            }
        }
    }
}
