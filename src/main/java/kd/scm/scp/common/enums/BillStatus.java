/*
 * Gives each bill state its stored one-letter code: save A, submit B, audit C.
 */
package kd.scm.scp.common.enums;

/**
 * 单据状态：暂存、已提交、已审核
 */
public enum BillStatus {

    SAVE("A"), SUBMIT("B"), AUDIT("C");

    private final String val;

    BillStatus(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
