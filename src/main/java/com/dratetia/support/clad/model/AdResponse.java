/*
 * Response model whose data maps each requested slot id to its advert; nothing here keeps data
 * from being null.
 */
package com.dratetia.support.clad.model;

import java.util.Map;

/**
 * The ad server's answer: the adverts by slot id.
 */
public class AdResponse {

    private Map<String, Advert> data;

    public Map<String, Advert> getData() {
        return data;
    }
}
