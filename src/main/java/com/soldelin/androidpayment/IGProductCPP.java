package com.soldelin.androidpayment;

import com.soldelin.androidpayment.controller.IGLocalProduct;

/**
 * Local product carrying only an id, used when requesting purchasable products.
 */
public class IGProductCPP implements IGLocalProduct {

    private String productID;

    public void setProductId(String productIDold){
         productID = productIDold;
    }


    @Override
    public String getProductId(){
        return productID;
    }
}
