/*
 * Unauditing a module-receipt bill reads its confirm status and material-entry downstream links,
 * then leaves both the delete request and the handling of its response to PurModuleReceiptHelper.
 */
package kd.scm.scp.service.jointplugin;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.util.CollectionUtils;
import kd.scm.common.helper.multisystemjoint.MultiDataHandleResult;
import kd.scm.common.helper.multisystemjoint.param.ScMultiParamArgs;
import kd.scm.common.helper.multisystemjoint.param.plugin.AbstractCustomParamPlugin;
import kd.scm.common.util.PurModuleReceiptHelper;

public final class ScpModuleReceiptUnAuditForSelfPlugin extends AbstractCustomParamPlugin {

    @Override
    public List<DynamicObject> getDynamicObjects(Long[] pkIds) {
        return queryDynamicObjects(pkIds);
    }

    @Override
    protected Collection<String> getProperty() {
        Set<String> propertys = new HashSet<>(1);
        propertys.add("id");
        propertys.add("cfmstatus");
        // Unlike the module-consume plugin, the downstream fields sit directly on materialentry,
        // with no sub-entry level.
        propertys.add("materialentry.downstreambilltype downstreambilltype");
        propertys.add("materialentry.downstreambillid downstreambillid");
        return propertys;
    }

    @Override
    protected Set<String> getGroupKeys() {
        Set<String> groupKey = new HashSet<>(1);
        groupKey.add("id");
        groupKey.add("cfmstatus");
        groupKey.add("downstreambilltype");
        groupKey.add("downstreambillid");
        return groupKey;
    }

    @Override
    public ScMultiParamArgs assembleJointParam(List<DynamicObject> dynamicObjects) {
        // A null or empty list returns null without calling the helper.
        if (CollectionUtils.isEmpty(dynamicObjects)) {
            return null;
        }
        return PurModuleReceiptHelper.assembleUnConfirmDeleteDownStreamParam(dynamicObjects);
    }

    @Override
    public void callBack(MultiDataHandleResult scDataHandleResult) {
        // The base handling runs before the helper processes the result.
        super.callBack(scDataHandleResult);
        PurModuleReceiptHelper.moduleReceiptUnConfirmCallback(scDataHandleResult);
    }
}
