/*
 * Confirming orders of the PM-OM business type collects the distinct purchase-order ids from their
 * material entries. It asks OmPurOrderOpmService.writeBackStatus to set CONFIRM on
 * pm_om_purorderbill. ScpOrderConfirmForSelfCosmicStdPlugin applies the negated filter, so any
 * queried row passes exactly one of the two.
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

public final class ScpOrderConfirmForSelfCosmicStdByOmPlugin extends AbstractCustomParamPlugin {

    @Override
    public List<DynamicObject> getDynamicObjects(Long[] pkIds) {
        List<DynamicObject> queryDynamicObjects = queryDynamicObjects(pkIds);
        // Only rows passing isPmOmBussinessType are kept; the rows this filter drops are the ones
        // the standard confirm plugin keeps.
        return queryDynamicObjects.stream().filter(dy -> BussinessTypeUtils.isPmOmBussinessType(dy.getString("businesstype")))
                .collect(Collectors.toList());
    }

    @Override
    protected Collection<String> getProperty() {
        Set<String> propertys = new HashSet<>(1);
        // pobillid is read from each material entry under its alias, so one bill can yield several
        // rows.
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
        scMultiParamArgs.setServiceName("OmPurOrderOpmService");
        scMultiParamArgs.setMethodName("writeBackStatus");

        Set<Long> confirmIdSet = new HashSet<>();
        // 遍历基类单据，获取源单id
        for (DynamicObject bill : dynamicObjects) {
            String poBillId = bill.getString("pobillid");
            // Null or blank ids are skipped and duplicates collapse; "12", " ", "12" give {12},
            // while a non-numeric value throws NumberFormatException.
            if (poBillId != null && !poBillId.trim().isEmpty()) {
                confirmIdSet.add(Long.parseLong(poBillId));
            }
        }
        // Order of the list follows the set, so it is unspecified; if every id was blank, the
        // request still goes out with an empty list.
        List<Long> confirmIds = new ArrayList<>(confirmIdSet);
        Map<String, Object> confirmMap = new HashMap<>(2);
        // The keys here are "confirmstatus", "ids" and "entity".
        confirmMap.put("confirmstatus", ConfirmStatusEnum.CONFIRM.getVal());
        confirmMap.put("ids", confirmIds);
        confirmMap.put("entity", "pm_om_purorderbill");
        scMultiParamArgs.setParamMap(confirmMap);

        return scMultiParamArgs;
    }
}
