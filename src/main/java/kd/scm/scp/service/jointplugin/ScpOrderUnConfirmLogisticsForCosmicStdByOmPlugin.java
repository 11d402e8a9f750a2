/*
 * Builds the remote request that writes a logistics status back to purchase orders, for rows whose
 * business type passes BussinessTypeUtils.isPmOmBussinessType. getProperty defines the aliases
 * pobillid and businesstype read by getDynamicObjects and assembleJointParam. The filtered rows
 * become one GATHERMAP call to OmPurOrderOpmService.writeBackStatus. It carries the distinct order
 * ids, the entity pm_om_purorderbill and an empty string under logisticsstatus, instead of a
 * confirm status.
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
import kd.scm.common.helper.multisystemjoint.constant.MServiceParamType;
import kd.scm.common.helper.multisystemjoint.param.ScMultiCosmicStdParamArgs;
import kd.scm.common.helper.multisystemjoint.param.ScMultiParamArgs;
import kd.scm.common.helper.multisystemjoint.param.plugin.AbstractCustomParamPlugin;
import kd.scm.common.util.BussinessTypeUtils;

public final class ScpOrderUnConfirmLogisticsForCosmicStdByOmPlugin extends AbstractCustomParamPlugin {
    @Override
    public List<DynamicObject> getDynamicObjects(Long[] pkIds) {
        List<DynamicObject> queryDynamicObjects = queryDynamicObjects(pkIds);
        // Keeps only rows that pass the Om check. ScpOrderUnConfirmLogisticsForCosmicStdPlugin
        // takes the others.
        return queryDynamicObjects.stream()
                        .filter(dy -> BussinessTypeUtils.isPmOmBussinessType(dy.getString("businesstype")))
                        .
                        collect(Collectors.toList());
    }

    @Override
    protected Collection<String> getProperty() {
        Set<String> propertys = new HashSet<>(1);
        propertys.add("materialentry.pobillid pobillid");
        propertys.add("businesstype.number businesstype");
        return propertys;
    }

    @Override
    protected Set<String> getGroupKeys() {
        Set<String> groupKey = new HashSet<>(1);
        groupKey.add("pobillid");
        groupKey.add("businesstype");
        return groupKey;
    }

    @Override
    public ScMultiParamArgs assembleJointParam(List<DynamicObject> dynamicObjects) {
        // An empty list returns null, so no call is prepared.
        if(CollectionUtils.isEmpty(dynamicObjects)){
            return null;
        }
        ScMultiCosmicStdParamArgs scMultiParamArgs = new ScMultiCosmicStdParamArgs();
        scMultiParamArgs.setCloudId("scmc");
        scMultiParamArgs.setAppId("pm");
        scMultiParamArgs.setServiceName("OmPurOrderOpmService");
        scMultiParamArgs.setMethodName("writeBackStatus");
        Set<Long> confirmIdSet = new HashSet<>();
        for (DynamicObject bill : dynamicObjects) {
            String poBillId = bill.getString("pobillid");
            // Blank ids are dropped and duplicates merge. For example, "50", "50" and "" leave
            // only 50. A non-numeric id throws NumberFormatException.
            if (poBillId != null && !poBillId.trim().isEmpty()) {
                confirmIdSet.add(Long.parseLong(poBillId));
            }
        }
        Map<String, Object> confirmMap = new HashMap<>(2);
        List<Long> confirmIds = new ArrayList<>(confirmIdSet);
        // The key here is logisticsstatus, not confirmstatus, so writeBackStatus receives a
        // logistics field. The value is an empty string rather than an enum value.
        confirmMap.put("logisticsstatus", "");
        confirmMap.put("ids", confirmIds);
        confirmMap.put("entity", "pm_om_purorderbill");
        scMultiParamArgs.setParamType(MServiceParamType.GATHERMAP);
        scMultiParamArgs.setParamMap(confirmMap);

        return scMultiParamArgs;
    }
}
