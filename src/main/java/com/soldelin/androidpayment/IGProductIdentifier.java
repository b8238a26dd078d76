package com.soldelin.androidpayment;

/**
 * This class helps to separate the identifier for premium purchase needs.
 * {@link #getGameIdentifier()} would get the gameName from a `\w+_\d+_*` identifier.
 */
@Api
public class IGProductIdentifier {

   private final String TAG = IGProductIdentifier.class.getSimpleName();

   private String productIdentifier;
   private String suffix;

   @Api
   public IGProductIdentifier(String productIdentifier){
      PaymentLog.v(TAG, "instantiating product identifier with %s", productIdentifier);
      this.productIdentifier = productIdentifier;
      // At least one "_" is required: "game_100" passes, "game" throws IllegalArgumentException.
      if(productIdentifier.split("_").length < 2){
         throw new IllegalArgumentException(
             "The productIdentifier needs to match {game}_{amounOfPremium}_*");
      }

      // "game_100;abc" becomes identifier "game_100" with suffix "abc"; text after a second ";" is
      // dropped.
      if(productIdentifier.contains(";")){
         String[] data = this.productIdentifier.split(";");
         this.productIdentifier = data[0];

         if(data.length > 1){
            suffix = data[1];
         }
      }

   }

   @Api
   public String getGameIdentifier() {
      return productIdentifier.split("_")[0];
   }

   @Api
   public int getNumberOfPremiumToPurchase() {
      // "game_100_x" gives 100; a non-numeric second part throws NumberFormatException.
      return Integer.valueOf(productIdentifier.split("_")[1]);
   }

   @Api
   public void setSuffix(String suffix) { this.suffix = suffix; }

   @Api
   @Override
   public String toString(){
      return productIdentifier;
   }

   /**
    * @return the identifier, followed by ";" and the suffix if a non-empty suffix is set.
    */
   @Api
   public String toStringIncludingSuffix() {
      String prodID = toString();

      if(suffix != null && !suffix.isEmpty()) {
         return String.format("%s;%s", prodID, suffix);
      }

      return prodID;
   }

   @Deprecated
   public String toStringExcludingSuffix() {
      return this.toString();
   }

}
