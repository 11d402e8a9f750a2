// Stand-in for the shared SCM library's BussinessTypeUtils: the business types of outsourcing
// (PM OM) orders, by number.
package kd.scm.common.util;

import java.util.Arrays;
import java.util.List;

public final class BussinessTypeUtils {

    private static final List<String> PM_OM_BUSSINESS_TYPES = Arrays.asList("OM01", "OM02");

    private BussinessTypeUtils() {
    }

    public static boolean isPmOmBussinessType(String bussinessTypeNumber) {
        return PM_OM_BUSSINESS_TYPES.contains(bussinessTypeNumber);
    }
}
