/*
 * Assembles arguments for autoCreateModuleConsumeService on
 * IScpSalOutAuditAutoModuleConsumeService in cloud scm, app scp. Every bill's material rows feed
 * two shared maps. pushOrderData is filled by ScpModuleConsumeHelper.buildPurOrderData. The other
 * is a flat string map in which each sub-entry's values sit under keys suffixed with its
 * subsrcbillentryid. Both maps are sent in one GATHERMAP, together with the scp_order and
 * scp_moduleconsume entity names, a conversion rule id and the audit status value.
 */
package kd.scm.scp.service.jointplugin;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.util.CollectionUtils;
import kd.scm.common.helper.multisystemjoint.constant.MServiceParamType;
import kd.scm.common.helper.multisystemjoint.param.ScMultiCosmicStdParamArgs;
import kd.scm.common.helper.multisystemjoint.param.ScMultiParamArgs;
import kd.scm.common.helper.multisystemjoint.param.plugin.AbstractCustomParamPlugin;
import kd.scm.scp.business.ScpModuleConsumeHelper;
import kd.scm.scp.common.enums.BillStatus;

/**
 * 发货单审核自动生成模块领用单接口调用开发者服务
 */
public final class ScpSalOutAuditCreateModuleConsumeForSelfPlugin extends AbstractCustomParamPlugin {

    @Override
    public ScMultiParamArgs assembleJointParam(List<DynamicObject> dynamicObjects) {
        // Null or empty input yields null, so no call is made.
        if (CollectionUtils.isEmpty(dynamicObjects)) {
            return null;
        }


        Map<String, Object> toStockParamMap = new HashMap<>(8);

        // The keys and value collections of pushOrderData are filled by
        // ScpModuleConsumeHelper.buildPurOrderData, not by this class.
        Map<Long, Collection<Long>> pushOrderData = new HashMap<>(8);
        // 组装参数
        Map<String, String> paramMap = new HashMap<>(8);

        // All bills write into the same two maps. When two sub-entries share a subsrcbillentryid,
        // the later bill's values replace the earlier ones.
        for (DynamicObject dynamicObject : dynamicObjects) {
            buildParam(dynamicObject, paramMap, pushOrderData);
        }
        toStockParamMap.put("sourceEntity", "scp_order");
        toStockParamMap.put("targetEntity", "scp_moduleconsume");
        // A rule id read through the helper with key backconsumemomentbotp replaces the built-in
        // default when it is non-empty. It must parse as a long, or parseLong throws
        // NumberFormatException.
        String consumemomentbotp = ScpModuleConsumeHelper.getConsumeMomentBotp("backconsumemomentbotp");
        Long ruleId = 2000881926105430016L;
        if (StringUtils.isNotEmpty(consumemomentbotp)) {
            ruleId = Long.parseLong(consumemomentbotp);
        }
        toStockParamMap.put("botpNumber", ruleId);
        toStockParamMap.put("paramMap", paramMap);
        toStockParamMap.put("pushOrderData", pushOrderData);
        toStockParamMap.put("billStatus",BillStatus.AUDIT.getVal());

        ScMultiCosmicStdParamArgs scMultiParamArgs = new ScMultiCosmicStdParamArgs();
        scMultiParamArgs.setCloudId("scm");
        scMultiParamArgs.setAppId("scp");
        scMultiParamArgs.setServiceName("IScpSalOutAuditAutoModuleConsumeService");
        scMultiParamArgs.setMethodName("autoCreateModuleConsumeService");
        scMultiParamArgs.setParamMap(toStockParamMap);
        scMultiParamArgs.setParamType(MServiceParamType.GATHERMAP);

        return scMultiParamArgs;
    }

    /**
     * Adds one bill's data to both maps it is given and returns the same salOutInfoMap instance.
     * For a sub-entry with subsrcbillentryid 101, it writes curconsumesubqty_101,
     * curconsumesubbaseqty_101, subsrcbillno_101, subsrcbilltype_101, subsrcbillid_101 and
     * subsrcbillentryid_101. The last of these holds the sub-entry's own id, not the suffix.
     */
    public static Map<String, String> buildParam(DynamicObject bill, Map<String, String> salOutInfoMap, Map<Long, Collection<Long>> pushOrderData) {
        DynamicObjectCollection rows = bill.getDynamicObjectCollection("materialentry");
        ScpModuleConsumeHelper.buildPurOrderData(pushOrderData, null, rows);

        for (DynamicObject row : rows) {
            // 以subsrcbillentryid作为key后缀
            DynamicObjectCollection subEntryEntitys = row.getDynamicObjectCollection("subentryentity");
            for (DynamicObject subEntry : subEntryEntitys) {
                String subsrcbillentryid = subEntry.getString("subsrcbillentryid");
                assembleCosmicParam(subsrcbillentryid, subEntry, salOutInfoMap);
                salOutInfoMap.put("subsrcbillno_" + subsrcbillentryid, bill.getString("billno"));
                // The source bill type is always written as scp_saloutstock, whatever entity the
                // bill came from.
                salOutInfoMap.put("subsrcbilltype_" + subsrcbillentryid, "scp_saloutstock");
                salOutInfoMap.put("subsrcbillid_" + subsrcbillentryid, bill.getString("id"));
                salOutInfoMap.put("subsrcbillentryid_" + subsrcbillentryid, subEntry.getString("id"));
            }
        }
        return salOutInfoMap;
    }

    /**
     * 组装本次领用数量参数
     */
    private static void assembleCosmicParam(String subsrcbillentryid,
                                            DynamicObject row, Map<String, String> salOutInfoMap) {

        // toPlainString turns a value such as 1E+2 into 100, so the service gets plain decimal
        // text rather than exponent notation.
        BigDecimal qty = row.getBigDecimal("curconsumesubqty");
        BigDecimal basicQty = row.getBigDecimal("curconsumesubbaseqty");

        salOutInfoMap.put("curconsumesubqty_" + subsrcbillentryid,
                qty.toPlainString());
        salOutInfoMap.put("curconsumesubbaseqty_" + subsrcbillentryid,
                basicQty.toPlainString());

    }

}
