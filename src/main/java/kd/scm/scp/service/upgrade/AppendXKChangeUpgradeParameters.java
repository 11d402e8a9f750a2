/*
 * Upgrade step that stores the isNewChangeLogic parameter in t_pur_updateparamconfig, with its
 * value set by whether any purchase orders already exist. It checks t_pur_order on the pur route:
 * with no rows the parameter is written as Y, otherwise as N. Both branches delete the fixed FID
 * before inserting, so rerunning the step replaces the row instead of failing on a duplicate key.
 */
package kd.scm.scp.service.upgrade;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

public class AppendXKChangeUpgradeParameters implements IUpgradeService {

	@Override
	public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
		UpgradeResult upgradeResult = new UpgradeResult();		
		// Only the existence of a row matters, because hasNext on the result set is the whole
		// test, so a single existing order is enough to choose N.
		String querySql="select 1 fid from t_pur_order ;";
		try {
			try(DataSet dataSet = DB.queryDataSet(getClass().getName(), DBRoute.of("pur"), querySql)){
				//判断是否存在采购订单
				if(!dataSet.hasNext()) {
					//清理原有数据
					String sql1="DELETE FROM t_pur_updateparamconfig WHERE FID = 1934864984400048128;";
					// This insert matches the one in the other branch except for FPARAMVALUE,
					// which is Y here because no orders exist.
					String sql2="INSERT INTO t_pur_updateparamconfig(FID,FPARAMMSG,FPARAMKEY,FPARAMVALUE,FAPPTYPE,FPARAMNAME) VALUES (1934864984400048128,'【功能优化】 优化了协同变更单功能：1、支持集成星空新变更单的行新增/删除/终止/反终止/冻结/反冻结场景；2、若为协同供应商，需要供应商确认后星空新变更单才能生效。丰富了采购订单变更协同的场景。 【系统处理】 如果要启用以上新变更逻辑，SRM需要设置协同升级参数“是否启用新变更逻辑（集成星空）”（参数标识设置为isNewChangeLogic，参数值设置为Y）。同时星空需要补丁升级： 1.当协同采购订单没有历史数据时，系统自动新增此参数，并且参数值为Y； 2.当协同采购订单有历史数据时，系统自动新增此参','isNewChangeLogic','Y','pur','对接星空，是否走新变更逻辑'); ";
					DB.execute(DBRoute.of("pur"), sql1);
					DB.execute(DBRoute.of("pur"), sql2);
				}else {
					String sql1="DELETE FROM t_pur_updateparamconfig WHERE FID = 1934864984400048128;";
					String sql2="INSERT INTO t_pur_updateparamconfig(FID,FPARAMMSG,FPARAMKEY,FPARAMVALUE,FAPPTYPE,FPARAMNAME) VALUES (1934864984400048128,'【功能优化】 优化了协同变更单功能：1、支持集成星空新变更单的行新增/删除/终止/反终止/冻结/反冻结场景；2、若为协同供应商，需要供应商确认后星空新变更单才能生效。丰富了采购订单变更协同的场景。 【系统处理】 如果要启用以上新变更逻辑，SRM需要设置协同升级参数“是否启用新变更逻辑（集成星空）”（参数标识设置为isNewChangeLogic，参数值设置为Y）。同时星空需要补丁升级： 1.当协同采购订单没有历史数据时，系统自动新增此参数，并且参数值为Y； 2.当协同采购订单有历史数据时，系统自动新增此参','isNewChangeLogic','N','pur','对接星空，是否走新变更逻辑'); ";
					DB.execute(DBRoute.of("pur"), sql1);
					DB.execute(DBRoute.of("pur"), sql2);
				}
			}	
		} catch (Exception e) {
			upgradeResult.setSuccess(false);
            upgradeResult.setErrorInfo(e.getMessage());
            // Only the message is carried into the new exception; the original cause and its stack
            // trace are not attached.
            throw new KDBizException(e.getMessage());
		}
		upgradeResult.setSuccess(true);
		return upgradeResult;
	}

}
