/*
 * Finds the pur_moduleconsume bills whose sub-entries point to the given bills through
 * subsaloutid. Their ids and that entity name are passed to unAuditAndDeleteBill on
 * IBillGenericService in cloud scm, app pur. Null is returned, and nothing is called, when the
 * input is empty or no such bill is found.
 */
package kd.scm.scp.service.jointplugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.helper.multisystemjoint.constant.MServiceParamType;
import kd.scm.common.helper.multisystemjoint.param.ScMultiCosmicStdParamArgs;
import kd.scm.common.helper.multisystemjoint.param.ScMultiParamArgs;
import kd.scm.common.helper.multisystemjoint.param.plugin.AbstractCustomParamPlugin;

/**
 * 发货单反审核自动删除领用单
 */
public final class ScpSalOutUnAuditDeleteModuleConsumeForSelfPlugin extends AbstractCustomParamPlugin {

    @Override
    public ScMultiParamArgs assembleJointParam(List<DynamicObject> dynamicObjects) {
        if (CollectionUtils.isEmpty(dynamicObjects)) {
            return null;
        }
        Set<Long> saloutIdSet = new HashSet<>(8);
        for (DynamicObject dynamicObject : dynamicObjects) {
            Long pkid = dynamicObject.getLong("id");
            saloutIdSet.add(pkid);

        }
        String selectProperties = "id,billno";
        // The filter matches on a sub-entry field, so one input id can match sub-entries in
        // several consume bills.
        QFilter qf = new QFilter("materialentry.subentryentity.subsaloutid", "in", saloutIdSet);
        DynamicObjectCollection dys = QueryServiceHelper.query("pur_moduleconsume", selectProperties , new QFilter[]{qf});
        // idHashSet keeps each consume bill id once even if several result rows share it.
        Set<Long> idHashSet = new HashSet<>();
        for (DynamicObject dynamicObject : dys) {
            Long pkid = dynamicObject.getLong("id");
            idHashSet.add(pkid);
        }
        // No matching consume bill means nothing to remove, so no call is assembled.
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
        map.put("entityName", "pur_moduleconsume");
        scMultiParamArgs.setParamMap(map);
        scMultiParamArgs.setParamType(MServiceParamType.GATHERMAP);
        return scMultiParamArgs;
    }
}
