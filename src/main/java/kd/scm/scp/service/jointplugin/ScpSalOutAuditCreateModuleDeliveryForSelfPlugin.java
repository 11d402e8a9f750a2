/*
 * Keeps only delivery bills flagged mftdirect and passes their distinct ids to
 * autoCreateModuleDeliveryService on IPurSalOutAuditAutoModuleDeliveryService in cloud scm, app
 * pur. getProperty and getGroupKeys both name the mftdirect alias. getDynamicObjects reads that
 * alias to drop rows whose flag is false before assembleJointParam collects the ids.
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

/**
 * 发货单审核自动生成模块出库单接口调用开发者服务
 */
public final class ScpSalOutAuditCreateModuleDeliveryForSelfPlugin extends AbstractCustomParamPlugin {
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
        // The text after the space is the alias, so the value is read back as mftdirect rather
        // than materialentry.mftdirect.
        propertys.add("materialentry.mftdirect mftdirect");
        return propertys;
    }

    @Override
    protected Set<String> getGroupKeys() {
        Set<String> groupKey = new HashSet<>(1);
        // The group key must match the alias declared in getProperty.
        groupKey.add("mftdirect");
        return groupKey;
    }




    @Override
    public ScMultiParamArgs assembleJointParam(List<DynamicObject> dynamicObjects) {
        // Null or empty input yields null, so no call is made.
        if (CollectionUtils.isEmpty(dynamicObjects)) {
            return null;
        }
        // The set keeps each bill id once and skips null ids, so the list sent under ids has no
        // repeats.
        Set<Long> idSet = new HashSet<>();
        for (DynamicObject dynamicObject : dynamicObjects) {
            Long pkid = dynamicObject.getLong("id");
            if (pkid != null) {
                idSet.add(pkid);
            }
        }
        ScMultiCosmicStdParamArgs scMultiParamArgs = new ScMultiCosmicStdParamArgs();
        scMultiParamArgs.setCloudId("scm");
        scMultiParamArgs.setAppId("pur");
        scMultiParamArgs.setServiceName("IPurSalOutAuditAutoModuleDeliveryService");
        scMultiParamArgs.setMethodName("autoCreateModuleDeliveryService");
        Map<String, Object> map = new HashMap<>(2);
        List<Long> ids = new ArrayList<>(idSet);
        map.put("ids", ids);
        scMultiParamArgs.setParamMap(map);
        scMultiParamArgs.setParamType(MServiceParamType.GATHERMAP);
        return scMultiParamArgs;
    }


}
