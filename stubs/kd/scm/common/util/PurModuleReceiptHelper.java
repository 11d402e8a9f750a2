// Stand-in for the shared SCM library's PurModuleReceiptHelper: deleting the downstream (outsourcing)
// bills of module receipts, and clearing the receipts' downstream fields after.
package kd.scm.common.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.helper.multisystemjoint.MultiDataHandleResult;
import kd.scm.common.helper.multisystemjoint.constant.MServiceParamType;
import kd.scm.common.helper.multisystemjoint.param.ScMultiCosmicStdParamArgs;
import kd.scm.common.store.SRMStoreDataTraceHelper;

public final class PurModuleReceiptHelper {

    private static final String ERROR = "删除下游单据出现异常，请稍后再试或联系系统管理员。";

    private PurModuleReceiptHelper() {
    }

    /** The om deleteOmBill request: downstream ids by downstream bill type; null when there is none. */
    public static ScMultiCosmicStdParamArgs assembleUnConfirmDeleteDownStreamParam(List<DynamicObject> rows) {
        Map<String, Set<Long>> idsByType = new HashMap<>();
        for (DynamicObject row : rows) {
            String type = row.getString("downstreambilltype");
            String id = row.getString("downstreambillid");
            if (!StringUtils.isBlank(type) && !StringUtils.isBlank(id)) {
                idsByType.computeIfAbsent(type, key -> new HashSet<>()).add(Long.parseLong(id.trim()));
            }
        }
        if (idsByType.isEmpty()) {
            return null;
        }
        ScMultiCosmicStdParamArgs args = new ScMultiCosmicStdParamArgs();
        args.setCloudId("mmc");
        args.setAppId("om");
        args.setServiceName("OmForSrmService");
        args.setMethodName("deleteOmBill");
        args.setParamMap(new HashMap<>(idsByType));
        args.setParamType(MServiceParamType.GATHERMAP);
        return args;
    }

    /**
     * Reads the answer {type: {isSuccess, successBillIds, errorMsg}}: a failure throws its error
     * messages; else the pur_modulereceipt entry rows whose downstream bill was deleted are cleared.
     */
    public static void moduleReceiptUnConfirmCallback(MultiDataHandleResult result) {
        if (result.getMessage() == null) {
            throw new KDBizException(ERROR);
        }
        StringJoiner errors = new StringJoiner(",");
        Set<String> deletedIds = new HashSet<>();
        for (Object value : JSON.parseObject(result.getMessage().toString()).values()) {
            Map<?, ?> answer = (Map<?, ?>) value;
            if (Boolean.TRUE.equals(answer.get("isSuccess"))) {
                Object successBillIds = answer.get("successBillIds");
                if (successBillIds instanceof List) {
                    ((List<?>) successBillIds).forEach(id -> deletedIds.add(id.toString()));
                }
            } else if (answer.get("errorMsg") instanceof Map && !((Map<?, ?>) answer.get("errorMsg")).isEmpty()) {
                ((Map<?, ?>) answer.get("errorMsg")).values().forEach(message -> errors.add(String.valueOf(message)));
            } else {
                errors.add(ERROR);
            }
        }
        if (errors.length() > 0) {
            throw new KDBizException(errors.toString());
        }
        QFilter filter = new QFilter("materialentry.downstreambillid", "in", deletedIds);
        Set<Object> ids = new HashSet<>();
        QueryServiceHelper.query("pur_modulereceipt", "id", new QFilter[] {filter}).forEach(row -> ids.add(row.get("id")));
        DynamicObject[] bills = BusinessDataServiceHelper.load(ids.toArray(), EntityMetadataCache.getDataEntityType("pur_modulereceipt"));
        for (DynamicObject bill : bills) {
            for (DynamicObject row : bill.getDynamicObjectCollection("materialentry")) {
                if (deletedIds.contains(row.getString("downstreambillid"))) {
                    row.set("downstreambilltype", "");
                    row.set("downstreambillno", "");
                    row.set("downstreambillid", "");
                    row.set("downstreambillentryid", "");
                }
            }
        }
        SRMStoreDataTraceHelper.saveStoreData(bills);
    }
}
