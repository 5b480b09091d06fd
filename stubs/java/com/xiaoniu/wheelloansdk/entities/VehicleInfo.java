/*
 * Stand-in for the Xiaoniu SDK's vehicle entry (com.xiaoniu.wheelloansdk.entities.VehicleInfo),
 * which no registry serves.
 */
package com.xiaoniu.wheelloansdk.entities;

public class VehicleInfo {

    private String carLicenseNo;
    private String engine_number6;

    public String getCarLicenseNo() {
        return carLicenseNo;
    }

    public void setCarLicenseNo(String carLicenseNo) {
        this.carLicenseNo = carLicenseNo;
    }

    public String getEngine_number6() {
        return engine_number6;
    }

    public void setEngine_number6(String engine_number6) {
        this.engine_number6 = engine_number6;
    }
}
