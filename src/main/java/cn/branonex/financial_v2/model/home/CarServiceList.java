/*
 * Wraps a list of CarServiceModel entries, which stays null until assigned.
 */
package cn.branonex.financial_v2.model.home;

import cn.branonex.financial_v2.model.CarServiceModel;

import java.util.List;

public class CarServiceList {
    public List<CarServiceModel> mCarServiceModels;
}
