/*
 * Removes the pur_moduledelivery bills that the BOTP tracker links as targets of the given bills.
 * It reads those bills as pur_saloutstock and passes the target ids, with entity name
 * pur_moduledelivery, to unAuditAndDeleteBill on IBillGenericService in cloud scm, app pur.
 * getProperty and getGroupKeys name the mftdirect alias, which getDynamicObjects reads to keep
 * only rows flagged true.
 */
package kd.scm.scp.service.jointplugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.scm.common.helper.multisystemjoint.constant.MServiceParamType;
import kd.scm.common.helper.multisystemjoint.param.ScMultiCosmicStdParamArgs;
import kd.scm.common.helper.multisystemjoint.param.ScMultiParamArgs;
import kd.scm.common.helper.multisystemjoint.param.plugin.AbstractCustomParamPlugin;

/**
 * 发货单反审核自动删除出库单
 */
public final class ScpSalOutUnAuditDeleteModuleDeliveryForSelfPlugin extends AbstractCustomParamPlugin {
    @Override
    public List<DynamicObject> getDynamicObjects(Long[] pkIds) {
        List<DynamicObject> queryDynamicObjects = queryDynamicObjects(pkIds);
        //只保留mftdirect为true的单据
        return queryDynamicObjects.stream()
                .filter(dy-> dy.getBoolean("mftdirect"))
                .collect(Collectors.toList());
    }

    @Override
    protected Collection<String> getProperty() {
        Set<String> propertys = new HashSet<>(1);
        // The text after the space is the alias that getDynamicObjects and getGroupKeys read.
        propertys.add("materialentry.mftdirect mftdirect");
        return propertys;
    }

    @Override
    protected Set<String> getGroupKeys() {
        Set<String> groupKey = new HashSet<>(1);
        groupKey.add("mftdirect");
        return groupKey;
    }

    @Override
    public ScMultiParamArgs assembleJointParam(List<DynamicObject> dynamicObjects) {
        // Null or empty input yields null, so no call is made.
        if (CollectionUtils.isEmpty(dynamicObjects)) {
            return null;
        }
        Set<Long> idSet = new HashSet<>(8);
        for (DynamicObject dynamicObject : dynamicObjects) {
            Long pkid = dynamicObject.getLong("id");
            idSet.add(pkid);
        }
        // findTargetBills returns linked target ids grouped by target entity name. Only the
        // pur_moduledelivery group is used here, and other target types are ignored.
        Map<String, HashSet<Long>> targetBills = BFTrackerServiceHelper.findTargetBills("pur_saloutstock", idSet.toArray(new Long[0]));
        // get returns null when no pur_moduledelivery target is linked to any of the given bills.
        HashSet<Long> idHashSet =  targetBills.get("pur_moduledelivery");
        // No linked target means nothing to remove, so null is returned and no call is made.
        if (CollectionUtils.isEmpty(idHashSet)) {
            return null;
        }
        ScMultiCosmicStdParamArgs scMultiParamArgs = new ScMultiCosmicStdParamArgs();
        scMultiParamArgs.setCloudId("scm");
        scMultiParamArgs.setAppId("pur");
        scMultiParamArgs.setServiceName("IBillGenericService");
        scMultiParamArgs.setMethodName("unAuditAndDeleteBill");
        Map<String, Object> map = new HashMap<>(2);
        List<Long> ids = new ArrayList<>(idHashSet);
        map.put("ids", ids);
        map.put("entityName", "pur_moduledelivery");
        scMultiParamArgs.setParamMap(map);
        scMultiParamArgs.setParamType(MServiceParamType.GATHERMAP);
        return scMultiParamArgs;
    }
}
