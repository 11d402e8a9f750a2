/*
 * Rejecting an order change uses the same query, aliases and PM-OM filter as the confirm plugin,
 * but sends the REJECT status through the shared builder.
 */
package kd.scm.scp.service.jointplugin;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.common.enums.ConfirmStatusEnum;
import kd.scm.common.helper.multisystemjoint.param.ScMultiParamArgs;
import kd.scm.common.helper.multisystemjoint.param.plugin.AbstractCustomParamPlugin;
import kd.scm.common.util.BussinessTypeUtils;

public final class ScpOrderChangeRepulseForSelfCosmicByOmStdPlugin extends AbstractCustomParamPlugin {

    @Override
    public List<DynamicObject> getDynamicObjects(Long[] pkIds) {
        List<DynamicObject> queryDynamicObjects = queryDynamicObjects(pkIds);
        // The filter matches the confirm plugin's, so a confirm and a reject of the same change
        // reach the same set of orders.
        return queryDynamicObjects.stream().filter(dy -> BussinessTypeUtils.isPmOmBussinessType(dy.getString("businesstype")))
                .collect(Collectors.toList());
    }

    @Override
    protected Collection<String> getProperty() {
        Set<String> propertys = new HashSet<>(1);
        propertys.add("sourcebillid");
        propertys.add("businesstype.number businesstype");
        return propertys;
    }

    @Override
    protected Set<String> getGroupKeys() {
        Set<String> groupKey = new HashSet<>(1);
        groupKey.add("sourcebillid");
        groupKey.add("businesstype");
        return groupKey;
    }

    @Override
    public ScMultiParamArgs assembleJointParam(List<DynamicObject> dynamicObjects){
        // Reuses the confirm plugin's builder with REJECT instead of CONFIRM; the rest of the request
        // is identical.
        return ScpOrderChangeConfirmForSelfCosmicByOmStdPlugin.noticeOmAfterSupplierHandle(dynamicObjects, ConfirmStatusEnum.REJECT.getVal());
    }

}
