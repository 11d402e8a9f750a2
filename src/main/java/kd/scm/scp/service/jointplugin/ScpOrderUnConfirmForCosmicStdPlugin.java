/*
 * Builds the remote request that returns purchase orders to the unconfirmed state, for rows whose
 * business type fails BussinessTypeUtils.isPmOmBussinessType. getProperty supplies the aliases
 * pobillid and businesstype used by getDynamicObjects and assembleJointParam. The resulting
 * GATHERMAP call targets PmSupColService.upOrderConfirmStatus. It sends
 * ConfirmStatusEnum.UNCONFIRM under the key status along with the distinct order ids, and no
 * entity name.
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

public final class ScpOrderUnConfirmForCosmicStdPlugin  extends AbstractCustomParamPlugin {
    @Override
    public List<DynamicObject> getDynamicObjects(Long[] pkIds) {
        List<DynamicObject> queryDynamicObjects = queryDynamicObjects(pkIds);
        // The negation makes this plugin take exactly the rows that
        // ScpOrderUnConfirmForCosmicStdByOmPlugin rejects.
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
        // Nothing to send for an empty list, so null is returned.
        if(CollectionUtils.isEmpty(dynamicObjects)){
            return null;
        }
        ScMultiCosmicStdParamArgs scMultiParamArgs = new ScMultiCosmicStdParamArgs();
        scMultiParamArgs.setCloudId("scmc");
        scMultiParamArgs.setAppId("pm");
        scMultiParamArgs.setServiceName("PmSupColService");
        scMultiParamArgs.setMethodName("upOrderConfirmStatus");
        Set<Long> confirmIdSet = new HashSet<>();
        for (DynamicObject bill : dynamicObjects) {
            String poBillId = bill.getString("pobillid");
            // Null or blank ids are skipped and the set removes repeats. For example, "3", "4" and
            // "3" give 3 and 4 in any order. Long.parseLong throws NumberFormatException on
            // non-numeric text.
            if (poBillId != null && !poBillId.trim().isEmpty()) {
                confirmIdSet.add(Long.parseLong(poBillId));
            }
        }
        Map<String, Object> confirmMap = new HashMap<>(2);
        List<Long> confirmIds = new ArrayList<>(confirmIdSet);
        // The key is status, matching the reject request sent to the same service. An empty ids
        // list is still sent when every id was blank.
        confirmMap.put("status", ConfirmStatusEnum.UNCONFIRM.getVal());
        confirmMap.put("ids", confirmIds);
        scMultiParamArgs.setParamType(MServiceParamType.GATHERMAP);
        scMultiParamArgs.setParamMap(confirmMap);
        return scMultiParamArgs;
    }
}
