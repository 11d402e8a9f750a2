/*
 * Unauditing a module-consume bill asks the remote OmForSrmService to delete the downstream bills
 * its sub-entries link to, then clears those links locally once the deletion is reported. The
 * inherited queryDynamicObjects reads the aliased fields from getProperty, and assembleJointParam
 * reads them back by alias. assembleJointParam groups the linked ids by bill type into one
 * request. callBack runs the base handling and then parses the per-type results. Only when every
 * result succeeds are the matching sub-entries of pur_moduleconsume emptied and saved.
 */
package kd.scm.scp.service.jointplugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.actions.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.helper.multisystemjoint.MultiDataHandleResult;
import kd.scm.common.helper.multisystemjoint.constant.MServiceParamType;
import kd.scm.common.helper.multisystemjoint.param.ScMultiCosmicStdParamArgs;
import kd.scm.common.helper.multisystemjoint.param.ScMultiParamArgs;
import kd.scm.common.helper.multisystemjoint.param.plugin.AbstractCustomParamPlugin;
import kd.scm.common.store.SRMStoreDataTraceHelper;

public final class ScpModuleConsumeUnAuditForSelfPlugin extends AbstractCustomParamPlugin {

    /**
     * Written only when clearing or saving the local links fails, inside the catch at the end of
     * updatePurModuleConsumeDownStreamData.
     */
    private static final Log log = LogFactory.getLog(ScpModuleConsumeUnAuditForSelfPlugin.class.getName());

    @Override
    public List<DynamicObject> getDynamicObjects(Long[] pkIds) {
        return queryDynamicObjects(pkIds);
    }

    @Override
    protected Collection<String> getProperty() {
        Set<String> propertys = new HashSet<>(1);
        propertys.add("id");
        // The text after the space is an alias, so each row exposes the sub-entry field as plain
        // "downstreambilltype"; getGroupKeys and assembleJointParam use that alias.
        propertys.add("materialentry.subentryentity.downstreambilltype downstreambilltype");
        propertys.add("materialentry.subentryentity.downstreambillid downstreambillid");
        return propertys;
    }

    @Override
    protected Set<String> getGroupKeys() {
        Set<String> groupKey = new HashSet<>(1);
        // The group keys repeat the aliases from getProperty and must stay in step with them.
        groupKey.add("id");
        groupKey.add("downstreambilltype");
        groupKey.add("downstreambillid");
        return groupKey;
    }

    @Override
    public ScMultiParamArgs assembleJointParam(List<DynamicObject> dynamicObjects) {
        // A null or empty input builds no request.
        if (CollectionUtils.isEmpty(dynamicObjects)) {
            return null;
        }
        // 下游单据类型 -> 下游单据Id
        Map<String, Set<Long>> idsByType = new HashMap<>(2);
        // 遍历基类单据，获取下游单据Id及单据类型
        for (DynamicObject dynamicObject : dynamicObjects) {
            // The downstream id is held as text and parsed to a long. Rows without a bill type or
            // an id (never linked, or cleared by an earlier unaudit) are skipped; a non-numeric id
            // throws NumberFormatException.
            String downstreambillid = dynamicObject.getString("downstreambillid");
            String downstreambilltype = dynamicObject.getString("downstreambilltype");
            if (!StringUtils.isEmpty(downstreambillid) && !StringUtils.isEmpty(downstreambilltype)) {
                // Ids are grouped per bill type with duplicates dropped; rows (T1,"5"), (T1,"7"),
                // (T2,"5") give {T1: {5, 7}, T2: {5}}.
                idsByType.computeIfAbsent(downstreambilltype, key -> new HashSet<>()).add(Long.parseLong(downstreambillid));
            }
        }
        // If no row has a downstream link, the result is null.
        if (!CollectionUtils.isEmpty(idsByType)) {
            ScMultiCosmicStdParamArgs scMultiParamArgs = new ScMultiCosmicStdParamArgs();
            // Cloud, app, service and method name the remote endpoint, so these strings must match
            // what that service exposes.
            scMultiParamArgs.setCloudId("mmc");
            scMultiParamArgs.setAppId("om");
            scMultiParamArgs.setServiceName("OmForSrmService");
            scMultiParamArgs.setMethodName("deleteOmBill");
            Map<String, Object> map = new HashMap<>(2);
            // The ids go out as sets keyed by bill type. Rows with ids "101", "101" and "102"
            // become {101, 102}.
            map.putAll(idsByType);
            scMultiParamArgs.setParamMap(map);
            scMultiParamArgs.setParamType(MServiceParamType.GATHERMAP);
            return scMultiParamArgs;
        }
        return null;
    }

    @Override
    public void callBack(MultiDataHandleResult scDataHandleResult) {
        // The base handling runs first; any exception thrown afterwards by the parsing below
        // propagates to the caller.
        super.callBack(scDataHandleResult);
        updatePurModuleConsumeDownStreamData(scDataHandleResult);
    }

    /**
     * 下游单据删除接口返回参数解析及处理
     *
     * @param scDataHandleResult 返回参数
     */

    public void updatePurModuleConsumeDownStreamData(MultiDataHandleResult scDataHandleResult) {
        Object resultMessage = scDataHandleResult.getMessage();
        // A missing message is treated like a failed deletion, with the same generic message used
        // throughout this method.
        if (resultMessage == null) {
            throw new KDBizException(ResManager.loadKDString("删除下游单据出现异常，请稍后再试或联系系统管理员。", "ScpModuleConsumeUnAuditForSelfPlugin_0", "scm-scp-mservice"));
        }

        Map<String, Object> messageMap = new HashMap<>();
        // The message is parsed as JSON into a map; its keys are never read, and each value must
        // be one per-type result map.
        Map messageResultMap = SerializationUtils.fromJsonString(resultMessage.toString(), Map.class);
        messageMap.putAll(messageResultMap);
        if (CollectionUtils.isEmpty(messageMap)) {
            throw new KDBizException(ResManager.loadKDString("删除下游单据出现异常，请稍后再试或联系系统管理员。", "ScpModuleConsumeUnAuditForSelfPlugin_0", "scm-scp-mservice"));
        }

        // 每种下游单据类型一个返回结果，逐个解析
        List<Long> deletedBillIds = new ArrayList<>();
        for (Object value : messageMap.values()) {
            if (!(value instanceof Map)) {
                throw new KDBizException(ResManager.loadKDString("删除下游单据出现异常，请稍后再试或联系系统管理员。", "ScpModuleConsumeUnAuditForSelfPlugin_0", "scm-scp-mservice"));
            }
            Map map = (Map) value;

            // 返回参数Map解析，是否成功
            Object isSuccess = map.get("isSuccess");
            if (isSuccess == null) {
                throw new KDBizException(ResManager.loadKDString("删除下游单据出现异常，请稍后再试或联系系统管理员。", "ScpModuleConsumeUnAuditForSelfPlugin_0", "scm-scp-mservice"));
            }
            // The cast throws ClassCastException if isSuccess is anything other than a Boolean,
            // for example the string "true".
            Boolean successResult = (Boolean) isSuccess;
            if (!successResult) {
                Object errorMap = map.get("errorMsg");
                // Non-null error texts are joined with commas in map iteration order; {a:"x",
                // b:null, c:"y"} gives "x,y", and an all-null map falls back to the generic
                // message.
                if (errorMap instanceof Map) {
                    Map errorMsg = (Map) errorMap;
                    StringJoiner joiner = new StringJoiner(",");
                    for (Object errorText : errorMsg.values()) {
                        if (errorText != null) {
                            joiner.add(errorText.toString());
                        }
                    }
                    if (joiner.length() == 0) {
                        throw new KDBizException(ResManager.loadKDString("删除下游单据出现异常，请稍后再试或联系系统管理员。", "ScpModuleConsumeUnAuditForSelfPlugin_0", "scm-scp-mservice"));
                    } else {
                        throw new KDBizException(joiner.toString());
                    }
                }
                // A failure whose errorMsg is missing or not a map gets the generic message.
                throw new KDBizException(ResManager.loadKDString("删除下游单据出现异常，请稍后再试或联系系统管理员。", "ScpModuleConsumeUnAuditForSelfPlugin_0", "scm-scp-mservice"));
            }

            // 成功的id
            Object successBillIdsObj = map.get("successBillIds");
            if (successBillIdsObj == null) {
                throw new KDBizException(ResManager.loadKDString("删除下游单据出现异常，请稍后再试或联系系统管理员。", "ScpModuleConsumeUnAuditForSelfPlugin_0", "scm-scp-mservice"));
            }
            List<Long> successBillIds = (List) successBillIdsObj;
            // An empty success list fails the callback even when isSuccess is true.
            if (CollectionUtils.isEmpty(successBillIds)) {
                throw new KDBizException(ResManager.loadKDString("删除下游单据出现异常，请稍后再试或联系系统管理员。", "ScpModuleConsumeUnAuditForSelfPlugin_0", "scm-scp-mservice"));
            }
            // Any failing type throws before this loop ends, so local links are cleared only if
            // every type succeeded.
            deletedBillIds.addAll(successBillIds);
        }

        try {
            // 根据删除成功的下游单据id查询对应单据
            Collection<String> deletedBillIdStrSet = deletedBillIds.stream().map(v -> v.toString()).collect(Collectors.toSet());
            QFilter qf = new QFilter("materialentry.subentryentity.downstreambillid", "in", deletedBillIdStrSet);
            Set<Long> ids = new HashSet<>(8);
            // A bill with several matching sub-entries comes back more than once; the set keeps
            // each header id a single time.
            DynamicObjectCollection queryData = QueryServiceHelper.query("pur_moduleconsume", "id", new QFilter[]{qf});
            for (DynamicObject dy : queryData) {
                ids.add(dy.getLong("id"));
            }
            // The empty object only supplies the entity type needed by load.
            DynamicObject moduleConsumeDyn = BusinessDataServiceHelper.newDynamicObject("pur_moduleconsume");
            // Full bills are loaded, not query rows, so their entries can be changed and saved.
            DynamicObject[] loads = BusinessDataServiceHelper.load(ids.toArray(), moduleConsumeDyn.getDynamicObjectType());
            if (loads != null && loads.length > 0) {
                for (DynamicObject dy : loads) {
                    DynamicObjectCollection materialentrys = dy.getDynamicObjectCollection("materialentry");
                    // 循环物料分录
                    for (DynamicObject materialentry : materialentrys) {
                        DynamicObjectCollection subentryentitys = materialentry.getDynamicObjectCollection("subentryentity");
                        // 循环子分录，清空下游单据信息
                        for (DynamicObject subentryentity : subentryentitys) {
                            // Sub-entries whose downstream bill was not deleted keep their link,
                            // even within the same bill.
                            if (!deletedBillIdStrSet.contains(subentryentity.getString("downstreambillid"))) {
                                continue;
                            }
                            // The bill type is set to an empty string, while number, id and entry
                            // id are set to a single space.
                            subentryentity.set("downstreambilltype", "");
                            subentryentity.set("downstreambillno", " ");
                            subentryentity.set("downstreambillid", " ");
                            subentryentity.set("downstreambillentryid", " ");
                        }
                    }
                }
                //保存清空下游信息后的数据
                SRMStoreDataTraceHelper.saveStoreData(loads);
            }
        } catch (Exception e) {
            // The downstream bills are already deleted: a failure while clearing or saving is
            // logged and reported.
            log.error(e);
            // Any exception here, including from the query or load, is replaced by the generic
            // message; the original is only in the log.
            throw new KDBizException(ResManager.loadKDString("删除下游单据出现异常，请稍后再试或联系系统管理员。", "ScpModuleConsumeUnAuditForSelfPlugin_0", "scm-scp-mservice"));
        }
    }
}
