/*
 * Holds a client's IP address and equipment id as a serializable value object with plain
 * accessors; nothing is validated, so null or empty values are stored and returned unchanged.
 */
package com.velnezo.newversion.account.entity;

import java.io.Serializable;

/**
 * Client Information Object
 * 
 */
public class ClientInfo implements Serializable {

    /**
     * Fixed serialization version: changing it makes instances serialized earlier fail to
     * deserialize.
     */
    private static final long serialVersionUID = -4338702775703014717L;

    private String clientIp;

    private String equipmentId;

    /**
     * @return the clientIp
     */
    public String getClientIp() {
        return clientIp;
    }

    /**
     * @param clientIp the clientIp to set
     */
    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getEquipmentId() {
        return equipmentId;
    }

    public void setEquipmentId(String equipmentId) {
        this.equipmentId = equipmentId;
    }
}
