/*
 * Builds the remote request that writes order attachments back through
 * OmPurOrderOpmService.writebackAttachment, but only when at least one given row passes
 * BussinessTypeUtils.isPmOmBussinessType. Unlike the sibling plugins, the payload comes from the
 * custom parameters (orderBillId, attachmentList, type) rather than from the rows. The rows only
 * decide whether anything is sent. The payload is serialized to JSON and sent as one PARAMLIST
 * entry.
 */
package kd.scm.scp.service.jointplugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.util.CollectionUtils;
import kd.scm.common.helper.multisystemjoint.constant.MServiceParamType;
import kd.scm.common.helper.multisystemjoint.param.ScMultiCosmicStdParamArgs;
import kd.scm.common.helper.multisystemjoint.param.ScMultiParamArgs;
import kd.scm.common.helper.multisystemjoint.param.plugin.AbstractCustomParamPlugin;
import kd.scm.common.util.BussinessTypeUtils;

public final class ScpOrderUploadFileForCosmicStdByOmPlugin extends AbstractCustomParamPlugin {
    @Override
    public ScMultiParamArgs assembleJointParam(List<DynamicObject> dynamicObjects) {
        // The rows are filtered here, inside assembleJointParam, and the filtered list is used
        // only for the emptiness test. A null input list throws NullPointerException at stream().
        List<DynamicObject> dys = dynamicObjects.stream()
                        .filter(dy -> BussinessTypeUtils.isPmOmBussinessType(dy.getString("businesstype")))
                        .
                        collect(Collectors.toList());
        if(CollectionUtils.isEmpty(dys)){
            return null;
        }
        ScMultiCosmicStdParamArgs scMultiParamArgs = new ScMultiCosmicStdParamArgs();
        scMultiParamArgs.setCloudId("scmc");
        scMultiParamArgs.setAppId("pm");
        scMultiParamArgs.setServiceName("OmPurOrderOpmService");
        scMultiParamArgs.setMethodName("writebackAttachment");
        Map<String, Object> paramMap = new HashMap<>(8);
        // The casts throw ClassCastException if these parameters are not strings. A missing or
        // blank value for either one returns null, so no request is sent.
        String orderBillId = (String)getMultiCustomParam().get("orderBillId");
        String attachmentList = (String)getMultiCustomParam().get("attachmentList");
        if(StringUtils.isBlank(orderBillId) || StringUtils.isBlank(attachmentList)){
            return null;
        }
        // attachmentList must be JSON array text; fastjson throws on malformed input. orderBillId
        // must parse as a long, or Long.valueOf throws NumberFormatException.
        JSONArray parseArray = JSON.parseArray(attachmentList);
        paramMap.put("orderBillId", Long.valueOf(orderBillId));
        // type is passed through without a cast or check, so it may be null.
        paramMap.put("type", getMultiCustomParam().get("type"));
        paramMap.put("attachmentList", parseArray);
        scMultiParamArgs.setParamType(MServiceParamType.PARAMLIST);
        // The whole payload travels as one JSON string under the key parameter. LinkedHashMap
        // keeps insertion order.
        Map<String, Object> scMultiParamMap = new LinkedHashMap<>(16);
        scMultiParamMap.put("parameter", JSON.toJSONString(paramMap));
        scMultiParamArgs.setParamMap(scMultiParamMap);
        return scMultiParamArgs;
    }
}
