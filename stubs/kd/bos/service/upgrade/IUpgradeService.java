// Stand-in for the platform's IUpgradeService: what the upgrade tool calls after it ran an SQL script.
package kd.bos.service.upgrade;

public interface IUpgradeService {

    UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName);
}
