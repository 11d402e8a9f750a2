/*
 * For supplier handling of order changes, only bills whose business type passes
 * isPmOmBussinessType are kept. Their source purchase orders are resolved to the material-entry
 * srcbillid values. Those ids are sent to OmWxPurOrderBillService with a confirm status. The
 * static builder is shared with ScpOrderChangeRepulseForSelfCosmicByOmStdPlugin, which differs
 * only in the status it passes.
 */
package kd.scm.scp.service.jointplugin;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.ConfirmStatusEnum;
import kd.scm.common.helper.multisystemjoint.param.ScMultiCosmicStdParamArgs;
import kd.scm.common.helper.multisystemjoint.param.ScMultiParamArgs;
import kd.scm.common.helper.multisystemjoint.param.plugin.AbstractCustomParamPlugin;
import kd.scm.common.util.BussinessTypeUtils;

public final class ScpOrderChangeConfirmForSelfCosmicByOmStdPlugin extends AbstractCustomParamPlugin {

    @Override
    public List<DynamicObject> getDynamicObjects(Long[] pkIds) {
        List<DynamicObject> queryDynamicObjects = queryDynamicObjects(pkIds);
        // Rows failing the PM-OM business-type check are dropped, so they produce no notice; the
        // check reads the number through the "businesstype" alias.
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
    public ScMultiParamArgs assembleJointParam(List<DynamicObject> dynamicObjects) {
        // ScpOrderChangeRepulseForSelfCosmicByOmStdPlugin sends REJECT through the same method.
        return noticeOmAfterSupplierHandle(dynamicObjects, ConfirmStatusEnum.CONFIRM.getVal());
    }

    public static ScMultiCosmicStdParamArgs noticeOmAfterSupplierHandle(List<DynamicObject> dynamicObjects,String status){
        // A null or empty list returns null and no query runs.
        if (dynamicObjects == null || dynamicObjects.isEmpty()){
            return null;
        }
        ScMultiCosmicStdParamArgs scMultiParamArgs = new ScMultiCosmicStdParamArgs();
        scMultiParamArgs.setCloudId("scmc");
        scMultiParamArgs.setAppId("pm");
        scMultiParamArgs.setServiceName("OmWxPurOrderBillService");
        scMultiParamArgs.setMethodName("updateWxPurOrderBillConfirmStatus");
        Map<String,Object> omxOrderMessage = new HashMap<>(3);
        // Duplicate source ids are not removed here; the "in" filter matches each order once
        // regardless.
        Object[] sourceId = dynamicObjects.stream().map(bill -> bill.getLong("sourcebillid")).toArray();
        // A second query follows each source purchase order to its material entries' srcbillid,
        // the ids sent onward.
        DynamicObjectCollection omXIds = QueryServiceHelper.query("pur_order", "materialentry.srcbillid", new QFilter[]{new QFilter("id","in",sourceId)});
        // Values are collected as returned, without removing duplicates or nulls.
        List<Object> ids = omXIds.stream().map(id -> id.get("materialentry.srcbillid")).collect(Collectors.toList());
        // The target entity goes under the key "entry".
        omxOrderMessage.put("entry","pm_om_wxpurorderbill");
        omxOrderMessage.put("ids",ids);
        // The status comes from the caller: CONFIRM here, or REJECT from the change-repulse
        // plugin.
        omxOrderMessage.put("confirmstatus", status);
        scMultiParamArgs.setParamMap(omxOrderMessage);
        return scMultiParamArgs;
    }

}
