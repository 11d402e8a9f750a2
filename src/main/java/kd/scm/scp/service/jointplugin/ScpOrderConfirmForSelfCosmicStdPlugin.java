/*
 * Confirming orders whose business type is not PM-OM collects the distinct purchase-order ids from
 * their material entries. It sends them with CONFIRM to PmSupColService.upOrderConfirmStatus. It
 * is the complement of ScpOrderConfirmForSelfCosmicStdByOmPlugin, which handles the PM-OM rows.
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
import kd.scm.common.enums.ConfirmStatusEnum;
import kd.scm.common.helper.multisystemjoint.param.ScMultiCosmicStdParamArgs;
import kd.scm.common.helper.multisystemjoint.param.ScMultiParamArgs;
import kd.scm.common.helper.multisystemjoint.param.plugin.AbstractCustomParamPlugin;
import kd.scm.common.util.BussinessTypeUtils;

public final class ScpOrderConfirmForSelfCosmicStdPlugin extends AbstractCustomParamPlugin {

    @Override
    public List<DynamicObject> getDynamicObjects(Long[] pkIds) {
        List<DynamicObject> queryDynamicObjects = queryDynamicObjects(pkIds);
        // The negated check keeps exactly the rows the PM-OM confirm plugin drops.
        return queryDynamicObjects.stream().filter(dy -> !BussinessTypeUtils.isPmOmBussinessType(dy.getString("businesstype")))
                .collect(Collectors.toList());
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
        if (CollectionUtils.isEmpty(dynamicObjects)) {
            return null;
        }
        ScMultiCosmicStdParamArgs scMultiParamArgs = new ScMultiCosmicStdParamArgs();
        scMultiParamArgs.setCloudId("scmc");
        scMultiParamArgs.setAppId("pm");
        scMultiParamArgs.setServiceName("PmSupColService");
        scMultiParamArgs.setMethodName("upOrderConfirmStatus");

        Set<Long> confirmIdSet = new HashSet<>();
        // 遍历基类单据，获取源单id
        for (DynamicObject bill : dynamicObjects) {
            String poBillId = bill.getString("pobillid");
            // Null or blank ids are skipped and repeats collapse; a non-numeric value throws
            // NumberFormatException.
            if (poBillId != null && !poBillId.trim().isEmpty()) {
                confirmIdSet.add(Long.parseLong(poBillId));
            }
        }
        // If every id was blank, the request is still built with an empty ids list.
        List<Long> confirmIds = new ArrayList<>(confirmIdSet);
        Map<String, Object> confirmMap = new HashMap<>(2);
        // This service takes the status under "status" and sends no entity name, unlike the PM-OM
        // variant.
        confirmMap.put("status", ConfirmStatusEnum.CONFIRM.getVal());
        confirmMap.put("ids", confirmIds);
        scMultiParamArgs.setParamMap(confirmMap);

        return scMultiParamArgs;
    }
}
