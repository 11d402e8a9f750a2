// Stand-in for the shared SCM library's MServiceParamType: how a joint request's param map is handed
// to the service: GATHERMAP, the map is the one argument; PARAMLIST, its values are the arguments.
package kd.scm.common.helper.multisystemjoint.constant;

public enum MServiceParamType {

    GATHERMAP, PARAMLIST
}
