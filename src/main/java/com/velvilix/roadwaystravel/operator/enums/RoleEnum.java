/*
 * Maps the three operator roles to the integer ids used in role arrays.
 */
package com.velvilix.roadwaystravel.operator.enums;

/**
 * Roles an operator's user may hold. The values are the role ids the server lists in each
 * operator's "role" array.
 */
public enum RoleEnum {
    EDIT_CHALANI(1),
    SUMMARY_REPORT(2),
    OFFLINE_TICKETING(3);

    /**
     * The id compared by AppUtils.checkRoleExists against the saved "roleArray".
     */
    private final int roleVal;

    RoleEnum(int roleVal) {
        this.roleVal = roleVal;
    }

    public int getRoleVal() {
        return roleVal;
    }
}
