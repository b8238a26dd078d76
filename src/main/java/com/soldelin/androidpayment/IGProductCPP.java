/*
 * Minimal IGLocalProduct holding a settable product id; the wrapper builds one per requested id
 * string.
 */
package com.soldelin.androidpayment;

import com.soldelin.androidpayment.controller.IGLocalProduct;

public class IGProductCPP implements IGLocalProduct {

    private String productID;

    public void setProductId(String productId){
         productID = productId;
    }


    @Override
    public String getProductId(){
        return productID;
    }
}
