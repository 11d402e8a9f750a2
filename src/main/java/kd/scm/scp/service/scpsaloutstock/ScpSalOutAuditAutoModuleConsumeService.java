/*
 * Pushes selected sub-entry rows of source bills into new target bills through the platform
 * conversion service, then takes the new bills to a requested status.
 * autoCreateModuleConsumeService unpacks a parameter map and pushModuleConsume chooses or builds a
 * conversion rule. pushStockBill turns the map of source ids to sub-entry ids into selected rows
 * and custom parameters, and doPushBill runs the push and then saves, submits and audits the
 * created bills. Every path reports through a map with "succed" and "message", plus "data" and
 * "targetData" when the push itself succeeds. Bills left part-way are unsubmitted and deleted in a
 * finally block.
 */
package kd.scm.scp.service.scpsaloutstock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.IRefrencedataProvider;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.scp.common.enums.BillStatus;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * @description 组件发货单下推生成组件消耗单
 */
public final class ScpSalOutAuditAutoModuleConsumeService {

	private static Log log = LogFactory.getLog(ScpSalOutAuditAutoModuleConsumeService.class);

	/**
	 * @description 下推组件消耗单 Map<String, Object> map
	 *                   sourceEntity 必填 源单据类型 
	 *                   targetEntity 必填 目标单据类型
	 *                   botpNumber   可选 转换规则标识
	 *                   billStatus   可选 目标单据的单据状态，默认审核
	 *                   paramMap     必填 下推自定义参数
	 *                   pushOrderData 必填 下推数据
	 * @return Map<String, Object>
	 */
	public Map<String, Object> autoCreateModuleConsumeService(Map<String, Object> map) {
		// Starts as succeeded, but the putAll in pushModuleConsume overwrites "succed" with the
		// real outcome, because doPushBill always sets it.
		Map<String, Object> resultMap = new HashMap<>(8);
		resultMap.put("succed", Boolean.TRUE);

		// Both entity numbers are required; a missing key throws NullPointerException at toString.
		String sourceEntity = map.get("sourceEntity").toString();
		String targetEntity = map.get("targetEntity").toString();
		Object botpNumberObj = map.get("botpNumber");
		Object billStatusObj = map.get("billStatus");
		String botpNumber = null;
		if (botpNumberObj != null)
			botpNumber = botpNumberObj.toString();
		// Any status other than the save or submit values, including this default, takes the audit
		// path in doPushBill.
		String billStatus = BillStatus.AUDIT.getVal();
		if (billStatusObj != null) 
			billStatus = billStatusObj.toString();
		
		// Unchecked casts; a null paramMap or pushOrderData fails later, when pushStockBill
		// iterates it.
		@SuppressWarnings("unchecked")
		Map<String, String> paramMap = (Map<String, String>) map.get("paramMap");
		@SuppressWarnings("unchecked")
		Map<Long, Collection<Long>> pushOrderData = (Map<Long, Collection<Long>>)  map.get("pushOrderData");

		pushModuleConsume(resultMap, sourceEntity, targetEntity, paramMap, pushOrderData, 
				botpNumber, billStatus);
		return resultMap;

	}

	/**
	 * 下推组件消耗单
	 * 
	 * @param resultMap
	 * @param pushOrderData
	 * @param ruleId
	 */
	private void pushModuleConsume(Map<String, Object> resultMap, String sourceEntity, String targetEntity,
			Map<String, String> paramMap, Map<Long, Collection<Long>> pushOrderData, String ruleId, String billStatus) {
		ConvertRuleElement convertRuleElementParam = null;
		String errorMessage = ResManager.loadKDString("无可用的转换规则，自动下推失败。",
				"ScpSalOutAuditAutoModuleConsumeService_0", "scm-scp-mservice");
		// With a rule number that rule is loaded. Without one, the code only checks that some rule
		// exists and builds an element with no id, so the push runs without a rule id.
		if (StringUtils.isNotBlank(ruleId)) {
			convertRuleElementParam = ConvertMetaServiceHelper.loadRule(ruleId);
		} else {
			List<ConvertRuleElement> ruleList = ConvertMetaServiceHelper.loadRules(sourceEntity, targetEntity);
			if (ruleList == null || ruleList.isEmpty()) {
				throw new KDException(new ErrorCode("SRMERRORCODE005", errorMessage), new Object[] { errorMessage });
			}
			convertRuleElementParam = new ConvertRuleElement();
			convertRuleElementParam.setSourceEntityNumber(sourceEntity);
			convertRuleElementParam.setTargetEntityNumber(targetEntity);
		}
		// loadRule can yield null for an unknown number, which raises the same error as having no
		// rules.
		if (convertRuleElementParam == null) {
			throw new KDException(new ErrorCode("SRMERRORCODE005", errorMessage), new Object[] { errorMessage });
		}
		resultMap.putAll(pushStockBill(convertRuleElementParam, pushOrderData, paramMap, billStatus));
	}

	/**
	 * 下推单据 
	 * 
	 * @param element
	 * @param pushOrderData
	 * @param salOutInfoMap 下推自定义参数
	 * @param billStatus 目标单据状态 
	 * @return 下推结果
	 */
	public static Map<String, Object> pushStockBill(ConvertRuleElement element,
			Map<Long, Collection<Long>> pushOrderData, Map<String, String> salOutInfoMap, String billStatus) {
		String srcEntity = element.getSourceEntityNumber();
		String tarEntity = element.getTargetEntityNumber();
		PushArgs pushArgs = new PushArgs();
		List<ListSelectedRow> selectedRowList = new ArrayList<>();
		pushArgs.setSourceEntityNumber(srcEntity);
		pushArgs.setTargetEntityNumber(tarEntity);
		pushArgs.setBuildConvReport(true);
		if (element.getId() != null) {
			pushArgs.setRuleId(element.getId());
		}
		// Each key is a source bill primary key, and each id in its collection becomes one row on
		// sub-entry "subentryentity". For example, {100:[1,2], 200:[3]} gives three rows, and an
		// empty collection adds none.
		for (Entry<Long, Collection<Long>> entry : pushOrderData.entrySet()) {
			Long entryKey = entry.getKey();
			for (Long subEntryId : entry.getValue()){
				ListSelectedRow listSelectedRow = new ListSelectedRow();
				listSelectedRow.setPrimaryKeyValue(entryKey);
				listSelectedRow.setSubEntryEntityKey("subentryentity");
				listSelectedRow.setSubEntryPrimaryKeyValue(subEntryId);
				selectedRowList.add(listSelectedRow);
			}
		}
		pushArgs.setSelectedRows(selectedRowList);
		for (Entry<String, String> entry : salOutInfoMap.entrySet()) {
			pushArgs.addCustomParam(entry.getKey(), entry.getValue());
		}
		return doPushBill(pushArgs, billStatus);
	}

	/**
	 * 下推单据
	 */
	private static Map<String, Object> doPushBill(final PushArgs pushArgs, String billStatus) {
		// Defaults to failure with a placeholder message; the later branches overwrite both.
		Map<String, Object> returnMap = new HashMap<>(2);
		returnMap.put("succed", Boolean.FALSE);
		returnMap.put("message",
				ResManager.loadKDString("没有消息。", "ScpSalOutAuditAutoModuleConsumeService_1", "scm-scp-mservice"));
		pushArgs.setBuildConvReport(true);
		pushArgs.addCustomParam("botp_outformula", String.valueOf(Boolean.TRUE));
		ConvertOperationResult result = ConvertServiceHelper.push(pushArgs);
		if (result.isSuccess()) {
			// Created bills are loaded with referenced data filled through
			// BusinessDataServiceHelper, and the conversion result is released once they are
			// loaded.
			MainEntityType mainType = EntityMetadataCache.getDataEntityType(pushArgs.getTargetEntityNumber());
			IRefrencedataProvider refDataProvider = new IRefrencedataProvider() {
				@Override
				public void fillReferenceData(Object[] objs, IDataEntityType entityType) {
					BusinessDataServiceHelper.loadRefence(objs, entityType);
				}
			};
			List<DynamicObject> targetData = result.loadTargetDataObjects(refDataProvider, mainType);
			result.release(refDataProvider, mainType);
			// 拼接错误信息
			StringBuilder errorMsg = new StringBuilder().append(result.getMessage());
			// Holds the ids that passed the latest stage. It stays empty if a save result is null,
			// and then overall success holds only when nothing was created.
			Set<Long> successIds = new HashSet<>(targetData.size());
			// 需要删除的单据
			Set<Long> needDeleteIds = new HashSet<>();
			// 需要反提交的单据
			Set<Long> unSubmitIds = new HashSet<>();
			OperateOption operateOption = OperateOption.create();
			operateOption.setVariableValue("ishasright", String.valueOf(Boolean.TRUE));
			try {
				// Save-only path: the empty operator is not "addAll", so saved ids are removed
				// from the still-empty delete set and no saved bill is deleted.
				if (BillStatus.SAVE.getVal().equals(billStatus)) {
					OperationResult operationResult = SaveServiceHelper.saveOperate(pushArgs.getTargetEntityNumber(),
							targetData.toArray(new DynamicObject[0]), operateOption);
					if (operationResult != null) {
						successIds = buildSuccessIdAndErrorMsg(errorMsg, needDeleteIds, operationResult, "");
					}
				} else if (BillStatus.SUBMIT.getVal().equals(billStatus)) {
					// Submit path: saved ids are added to the delete set, and the ids that then
					// submit are removed from it. Only bills that were saved but not submitted are
					// left for deletion.
					OperationResult operationResult = SaveServiceHelper.saveOperate(pushArgs.getTargetEntityNumber(),
							targetData.toArray(new DynamicObject[0]), operateOption);
					if (operationResult != null) {
						successIds = buildSuccessIdAndErrorMsg(errorMsg, needDeleteIds, operationResult, "addAll");
					}
					if (!successIds.isEmpty()) {
						operationResult = OperationServiceHelper.executeOperate("submit",
								pushArgs.getTargetEntityNumber(), successIds.toArray(new Long[0]), operateOption);
						successIds = buildSuccessIdAndErrorMsg(errorMsg, needDeleteIds, operationResult, "removeAll");
					}
				} else {//审批通过
					OperationResult operationResult = SaveServiceHelper.saveOperate(pushArgs.getTargetEntityNumber(),
							targetData.toArray(new DynamicObject[0]), operateOption);
					if (operationResult != null) {
						successIds = buildSuccessIdAndErrorMsg(errorMsg, needDeleteIds, operationResult, "addAll");
					}
					if (!successIds.isEmpty()) {
						operationResult = OperationServiceHelper.executeOperate("submit",
								pushArgs.getTargetEntityNumber(), successIds.toArray(new Long[0]), operateOption);
						successIds = buildSuccessIdAndErrorMsg(errorMsg, needDeleteIds, operationResult, "removeAll");
					}
					if (!successIds.isEmpty()) {
						// Submitted ids are recorded before the audit, and audited ids are removed
						// afterwards. Bills submitted but not audited are therefore unsubmitted in
						// finally and then deleted.
						unSubmitIds.addAll(successIds);
						operationResult = OperationServiceHelper.executeOperate("audit",
								pushArgs.getTargetEntityNumber(), successIds.toArray(new Long[0]), operateOption);
						successIds = buildSuccessIdAndErrorMsg(errorMsg, unSubmitIds, operationResult, "removeAll");
					}
				}
				// 全部单据达到目标状态才算成功，否则返回收集到的错误信息
				boolean allSucceed = successIds.size() == targetData.size();
				returnMap.put("message", allSucceed ? "ok" : errorMsg.toString());
				returnMap.put("succed", allSucceed);
			} catch (Throwable throwable) {
				log.error(throwable);
				returnMap.put("succed", Boolean.FALSE);
				returnMap.put("message", ExceptionUtil.getStackTrace(throwable));
			} finally {
				// 有可能存在异常，事务未回滚，需要反提交单据
				if (CollectionUtils.isNotEmpty(unSubmitIds)) {
					// Only ids that unsubmit successfully join the delete set, so a bill whose
					// unsubmit fails is not deleted.
					OperationResult operationResult = OperationServiceHelper.executeOperate("unsubmit",
							pushArgs.getTargetEntityNumber(), unSubmitIds.toArray(new Long[0]), operateOption);
					needDeleteIds.addAll(operationResult.getSuccessPkIds().stream()
							.map(v -> Long.parseLong(v.toString())).collect(Collectors.toSet()));
				}
				// 有可能存在失败事务未回滚，需要删除未提交单据
				if (CollectionUtils.isNotEmpty(needDeleteIds)) {
					OperationServiceHelper.executeOperate("delete", pushArgs.getTargetEntityNumber(),
							needDeleteIds.toArray(new Long[0]), operateOption);
				}
			}
			// "data" carries only the ids of the last stage, while "targetData" lists every
			// created object, including any deleted above.
			returnMap.put("data", successIds);
			returnMap.put("targetData", targetData);
		} else {
			// The push failed and no bill was saved. The message joins a fixed headline, the
			// result message and each bill report's fail message.
			returnMap.put("succed", Boolean.FALSE);
			StringBuilder message = new StringBuilder();
			message.append(ResManager.loadKDString("采购订单下推单据异常。",
					"ScpSalOutAuditAutoModuleConsumeService_2", "scm-scp-mservice")).append("\t\n");
			message.append(result.getMessage());
			// 拼接明细层面的错误信息
			result.getBillReports().forEach(row -> message.append(row.getFailMessage()));
			returnMap.put("message", message.toString());
			log.info("@@@采购订单下推组件消耗异常：" + result.getMessage());
		}
		return returnMap;
	}

	/**
	 * Returns the success ids only when the operation succeeded with at least one id. "addAll"
	 * adds them to the given set and any other operator removes them. On failure it returns an
	 * empty set and appends the result message and each info line to errorMsg.
	 */
	private static Set<Long> buildSuccessIdAndErrorMsg(StringBuilder errorMsg, Set<Long> needDeleteIds,
			OperationResult operationResult, String coloperator) {
		Set<Long> successIds = new HashSet<>(8);
		if (operationResult.isSuccess() && operationResult.getSuccessPkIds().size() > 0) {
			successIds = operationResult.getSuccessPkIds().stream().map(v -> Long.parseLong(v.toString()))
					.collect(Collectors.toSet());
			if ("addAll".equals(coloperator)) {
				needDeleteIds.addAll(successIds);
			} else {
				needDeleteIds.removeAll(successIds);
			}
			// On success, error or validation messages are still appended, joined by line
			// separators, so partial failures appear in the final message.
			if (!operationResult.getAllErrorOrValidateInfo().isEmpty()) {
				String errMsg = operationResult.getAllErrorOrValidateInfo().stream().map(IOperateInfo::getMessage)
						.collect(Collectors.joining(System.lineSeparator()));
				errorMsg.append(';').append(errMsg);
			}
		} else {
			errorMsg.append(';').append(operationResult.getMessage()).append(System.lineSeparator());
			operationResult.getAllErrorOrValidateInfo()
					.forEach(row -> errorMsg.append(row.getMessage()).append(System.lineSeparator()));
		}
		return successIds;
	}
}
