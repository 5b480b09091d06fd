/*
 * Adds to the code and message a data object that holds the card number as text.
 */
package cn.branonex.financial_v2.model.face;

import cn.branonex.financial_v2.model.ApiResponse;

/**
 * Answer of the bank card recognition: code 0 carries the number read from the photo.
 */
public class BankCardResponse extends ApiResponse {

    public Data data;

    public static class Data {
        public String number;
    }
}
