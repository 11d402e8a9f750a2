/*
 * Builds the remote request that marks purchase orders as rejected, for rows whose business type
 * passes BussinessTypeUtils.isPmOmBussinessType. getProperty selects two columns under the aliases
 * pobillid and businesstype, and the other methods read them back by those exact names, so an
 * alias cannot change alone. getDynamicObjects keeps only matching rows. assembleJointParam then
 * folds them into one GATHERMAP call to OmPurOrderOpmService.writeBackStatus that carries the
 * distinct order ids, the reject status and the target entity.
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

public final class ScpOrderRejectForSelfCosmicStdByOmPlugin extends AbstractCustomParamPlugin {
    @Override
    public List<DynamicObject> getDynamicObjects(Long[] pkIds) {
        // Only rows whose business type number passes the check are kept.
        // ScpOrderRejectForSelfCosmicStdPlugin applies the negated filter, so each row goes to
        // exactly one of the two plugins.
        List<DynamicObject> queryDynamicObjects = queryDynamicObjects(pkIds);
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
        ScMultiCosmicStdParamArgs scMultiParamArgs = new ScMultiCosmicStdParamArgs();
        // An empty list returns null instead of a request.
        if(CollectionUtils.isEmpty(dynamicObjects)){
            return null;
        }
        Set<Long> confirmIdSet = new HashSet<>();
        for (DynamicObject dynamicObject : dynamicObjects) {
            String poBillId = dynamicObject.getString("pobillid");
            // Blank ids are skipped and the set drops repeats. For example, "101", "101", " " and
            // "205" give ids 101 and 205, in no fixed order. A non-numeric value makes
            // Long.parseLong throw NumberFormatException.
            if (poBillId != null && !poBillId.trim().isEmpty()) {
                confirmIdSet.add(Long.parseLong(poBillId));
            }
        }
        Map<String, Object> confirmMap = new HashMap<>(2);
        List<Long> confirmIds = new ArrayList<>(confirmIdSet);
        // If every id was blank, the request still goes out with an empty ids list.
        confirmMap.put("ids", confirmIds);
        confirmMap.put("confirmstatus", ConfirmStatusEnum.REJECT.getVal());
        confirmMap.put("entity", "pm_om_purorderbill");
        scMultiParamArgs.setCloudId("scmc");
        scMultiParamArgs.setAppId("pm");
        scMultiParamArgs.setServiceName("OmPurOrderOpmService");
        scMultiParamArgs.setMethodName("writeBackStatus");
        scMultiParamArgs.setParamMap(confirmMap);
        scMultiParamArgs.setParamType(MServiceParamType.GATHERMAP);
        return scMultiParamArgs;
    }
}
