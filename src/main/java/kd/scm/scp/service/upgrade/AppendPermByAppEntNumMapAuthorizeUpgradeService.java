/*
 * Upgrade step that runs after the SQL scripts and asks the permission service to append
 * permission-item authorizations from a fixed list of mapping rows. The static list goes straight
 * to PermissionServiceHelper.appendPermItemAuthUpgrade, which writes its progress text into a
 * StringBuilder. The returned PermResult decides success, and on failure that text becomes the
 * error info. Any exception is logged and rethrown as a KDBizException.
 */
package kd.scm.scp.service.upgrade;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.model.PermResult;
import kd.bos.permission.servicehelper.PermUpgradeService;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * <p>
 * 应用表单映射关系追加授权升级程序
 */
public class AppendPermByAppEntNumMapAuthorizeUpgradeService extends PermUpgradeService implements IUpgradeService {

    private static Log logger = LogFactory.getLog(AppendPermByAppEntNumMapAuthorizeUpgradeService.class);

    /**
     * Each row holds five values: the first three are the same in every row and the last is null,
     * so the four rows differ only in their fourth value.
     */
    private static List<Object[]> appIdEntNumMapObjList = Arrays.asList(
        new Object[] {
            "scp_order", "47150e89000000ac", "scp_xorder", "47150e89000000ac", null
        },
        new Object[] {
            "scp_order", "47150e89000000ac", "scp_xorder", "4730fc9f000000ae", null
        },
        new Object[] {
            "scp_order", "47150e89000000ac", "scp_xorder", "4730fc9f000000ad", null
        },
        new Object[] {
            "scp_order", "47150e89000000ac", "scp_xorder", "41QR/CNJAHHA", null
        });

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        String SYSTEM_TYPE = "bos-mservice-permission";
        UpgradeResult result = new UpgradeResult();
        // The level starts at warning and is not changed later, even when the upgrade succeeds.
        result.setEl("warning");
        try {
            result.setLog(ResManager.loadKDString("【根据应用表单映射关系追加授权-升级程序】升级开始", "AppendPermByAppEntNumMapAuthorizeUpgradeService_0", SYSTEM_TYPE));
            // 追加授权
            StringBuilder pProcessInfo = new StringBuilder();
            PermResult upgradeResult = PermissionServiceHelper.appendPermItemAuthUpgrade(appIdEntNumMapObjList, pProcessInfo);
            if (upgradeResult.isOk()) {
                result.setSuccess(true);
            } else {
                result.setSuccess(false);
                // pProcessInfo is read only on failure; on success whatever the helper wrote into
                // it is dropped.
                result.setErrorInfo(pProcessInfo.toString());
            }
            result.setLog(ResManager.loadKDString("【根据应用表单映射关系追加授权-升级程序】升级执行完毕", "AppendPermByAppEntNumMapAuthorizeUpgradeService_1", SYSTEM_TYPE));
            return result;
        } catch (Exception e) {
            result.setErrorInfo(e.getMessage());
            result.setSuccess(false);
            String errorInfo = ResManager.loadKDString("【根据应用表单映射关系追加授权-升级程序】升级执行异常", "AppendPermByAppEntNumMapAuthorizeUpgradeService_2", SYSTEM_TYPE);
            logger.error(errorInfo, e);
            // The thrown message joins the localized text with the printMyStatckTrace output
            // inherited from PermUpgradeService.
            throw new KDBizException(errorInfo + printMyStatckTrace(e));
        }
    }
}
