/*
 * Builds the remote-call arguments that send attachment changes for one order to
 * PurOrderService.changeOrderBillAttachment in cloud scmc, app pm. The rows passed in only decide
 * whether a call is made. The payload itself comes from the plugin's custom parameters
 * orderBillId, attachmentList and type. Null is returned when every row is dropped by
 * BussinessTypeUtils.isPmOmBussinessType or when either of the two required parameters is blank.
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

/**
 * 销售订单上传附件自定义参数设置插件
 *
 */
public final class ScpOrderUploadFileForCosmicStdPlugin extends AbstractCustomParamPlugin {

	@Override
	public ScMultiParamArgs assembleJointParam(List<DynamicObject> dynamicObjects) {
		
		//过滤委外的单的数据
		List<DynamicObject> dys = dynamicObjects.stream()
                .filter(dy-> !BussinessTypeUtils.isPmOmBussinessType(
                        dy.getString("businesstype")))
                .collect(Collectors.toList());
		// Returning null means no remote call is assembled for this batch.
		if (CollectionUtils.isEmpty(dys)) {
            return null;
        }
		ScMultiCosmicStdParamArgs scMultiParamArgs = new ScMultiCosmicStdParamArgs();
		scMultiParamArgs.setCloudId("scmc");
		scMultiParamArgs.setAppId("pm");
		scMultiParamArgs.setServiceName("PurOrderService");
		scMultiParamArgs.setMethodName("changeOrderBillAttachment");
		//设置自定义参数，对应服务端
		Map<String, Object> paramMap = new HashMap<>(8);
        //销售订单ID
    	String orderBillId= (String)getMultiCustomParam().get("orderBillId");
    	//附件列表
    	String attachmentList =(String)getMultiCustomParam().get("attachmentList");
    	if(StringUtils.isBlank(orderBillId) || StringUtils.isBlank(attachmentList)) {
    		//如果为空,则表示未更新
    		return null;
    	}
    	// attachmentList must hold JSON array text, or parseArray fails. orderBillId must be a
    	// decimal long, or Long.valueOf throws NumberFormatException.
    	JSONArray parseArray = JSON.parseArray(attachmentList);
    	paramMap.put("orderBillId", Long.valueOf(orderBillId));
    	paramMap.put("type", getMultiCustomParam().get("type"));
        paramMap.put("attachmentList", parseArray);
        
		scMultiParamArgs.setParamType(MServiceParamType.PARAMLIST);
		Map<String, Object> scMultiParamMap = new LinkedHashMap<>(16);
		// With PARAMLIST the whole payload is serialized into one JSON string stored under the
		// single key parameter. The LinkedHashMap keeps the insertion order of that argument list.
		scMultiParamMap.put("parameter", JSON.toJSONString(paramMap));
		scMultiParamArgs.setParamMap(scMultiParamMap);
        return scMultiParamArgs;
	}
}
