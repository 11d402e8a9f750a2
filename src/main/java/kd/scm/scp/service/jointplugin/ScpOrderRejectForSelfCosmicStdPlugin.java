/*
 * Builds the remote request that marks purchase orders as rejected, for rows whose business type
 * fails BussinessTypeUtils.isPmOmBussinessType. getProperty exposes the aliases pobillid and
 * businesstype, which getDynamicObjects and assembleJointParam read by name. The filtered rows
 * become a single GATHERMAP call to PmSupColService.upOrderConfirmStatus. Unlike the Om variant,
 * the status goes under the key status and no entity name is sent.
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
import kd.scm.common.helper.multisystemjoint.constant.MServiceParamType;
import kd.scm.common.helper.multisystemjoint.param.ScMultiCosmicStdParamArgs;
import kd.scm.common.helper.multisystemjoint.param.ScMultiParamArgs;
import kd.scm.common.helper.multisystemjoint.param.plugin.AbstractCustomParamPlugin;
import kd.scm.common.util.BussinessTypeUtils;

public final class ScpOrderRejectForSelfCosmicStdPlugin extends AbstractCustomParamPlugin {
    @Override
    public List<DynamicObject> getDynamicObjects(Long[] pkIds) {
        List<DynamicObject> queryDynamicObjects = queryDynamicObjects(pkIds);
        // The negated check takes exactly the rows that ScpOrderRejectForSelfCosmicStdByOmPlugin
        // leaves out.
        return queryDynamicObjects.stream()
                        .filter(dy -> !BussinessTypeUtils.isPmOmBussinessType(dy.getString("businesstype")))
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
        ScMultiCosmicStdParamArgs scMultiParamArgs = new ScMultiCosmicStdParamArgs();
        // An empty list yields null, which means no remote call is assembled.
        if(CollectionUtils.isEmpty(dynamicObjects)){
            return null;
        }
        Set<Long> confirmIdSet = new HashSet<>();
        for (DynamicObject dynamicObject : dynamicObjects) {
            String poBillId = dynamicObject.getString("pobillid");
            // Whitespace-only or null ids are ignored, and the set collapses duplicates: "7", "7"
            // and "9" become 7 and 9. Non-numeric text throws NumberFormatException from
            // Long.parseLong.
            if (poBillId != null && !poBillId.trim().isEmpty()) {
                confirmIdSet.add(Long.parseLong(poBillId));
            }
        }

        Map<String, Object> confirmMap = new HashMap<>(2);
        List<Long> confirmIds = new ArrayList<>(confirmIdSet);
        confirmMap.put("ids", confirmIds);
        // The map holds the ids and the reject value of ConfirmStatusEnum. An input with only
        // blank ids still produces a request whose ids list is empty.
        confirmMap.put("status", ConfirmStatusEnum.REJECT.getVal());
        scMultiParamArgs.setCloudId("scmc");
        scMultiParamArgs.setAppId("pm");
        scMultiParamArgs.setServiceName("PmSupColService");
        scMultiParamArgs.setMethodName("upOrderConfirmStatus");
        scMultiParamArgs.setParamType(MServiceParamType.GATHERMAP);
        scMultiParamArgs.setParamMap(confirmMap);
        return scMultiParamArgs;
    }
}
