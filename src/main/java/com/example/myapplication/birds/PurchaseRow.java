/*
 * Holds one purchase-history row, the purchase date and days-left text as received from the
 * server, for the PurchaseAdapter.
 */
package com.example.myapplication.birds;

public final class PurchaseRow {

   private String daysLeft;
   private String purchaseDate;

   public PurchaseRow(String purchaseDate, String daysLeft) {
      this.purchaseDate = purchaseDate;
      this.daysLeft = daysLeft;
   }

   public final String getDaysLeft() {
      return this.daysLeft;
   }

   public final String getPurchaseDate() {
      return this.purchaseDate;
   }
}
