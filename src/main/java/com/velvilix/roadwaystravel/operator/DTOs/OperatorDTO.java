/*
 * Holds the startup reply: a status with an error sub-code and message, the user, and the
 * operators that user can act for. Nothing here sets the fields, so they only change when the
 * whole object is filled in at once.
 */
package com.velvilix.roadwaystravel.operator.DTOs;

import java.io.Serializable;
import java.util.List;

/**
 * The startup reply: the device's user and the operators it works for.
 */
public class OperatorDTO {
    private int status;
    private int errorSubCode;
    private String message;
    private String user;
    private List<OperatorsBean> operators;

    public int getStatus() {
        return status;
    }

    public int getErrorSubCode() {
        return errorSubCode;
    }

    public String getMessage() {
        return message;
    }

    public String getUser() {
        return user;
    }

    public List<OperatorsBean> getOperators() {
        return operators;
    }

    /**
     * Serializable, so an operator can travel in an Intent or Bundle extra.
     */
    public static class OperatorsBean implements Serializable {
        private int id;
        private String name;
        private boolean admin;
        private boolean smsAuthorization;
        /**
         * Role ids; per RoleEnum, 1 to 3 name the roles the user holds for this operator.
         */
        private List<Integer> role;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public boolean isAdmin() {
            return admin;
        }

        public boolean isSmsAuthorization() {
            return smsAuthorization;
        }

        public List<Integer> getRole() {
            return role;
        }

        @Override
        public String toString() {
            // Returns just the name, so list widgets that call toString show the operator by name.
            return name;
        }
    }
}
